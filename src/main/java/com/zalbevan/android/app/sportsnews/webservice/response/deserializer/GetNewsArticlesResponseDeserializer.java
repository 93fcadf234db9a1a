/*
 * A Gson deserializer for the ISmashResponse interface. It checks that the JSON is an object with
 * an articles member, then hands it to Gson's default mapping of GetNewsArticlesResponse. This
 * lets the service interface declare the interface type as its return type.
 */
package com.zalbevan.android.app.sportsnews.webservice.response.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.sportsnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import java.lang.reflect.Type;

/**
 * Reads a news web service body as a GetNewsArticlesResponse; a body without an articles list is
 * not one.
 */
public class GetNewsArticlesResponseDeserializer implements JsonDeserializer<ISmashResponse> {

    @Override
    public ISmashResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // An array, a primitive or an error body fails here with the whole JSON in the message,
        // instead of becoming a response with null articles.
        if (!json.isJsonObject() || !json.getAsJsonObject().has("articles")) {
            throw new JsonParseException("Not a news articles response: " + json);
        }
        // Deserializing as the concrete class rather than as ISmashResponse keeps Gson from
        // calling this deserializer again.
        return context.deserialize(json, GetNewsArticlesResponse.class);
    }
}
