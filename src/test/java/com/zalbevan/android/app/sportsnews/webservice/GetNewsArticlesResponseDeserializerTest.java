/*
 * Checks the Gson deserializer registered for ISmashResponse. A body with articles becomes a
 * GetNewsArticlesResponse whose sort puts the articles oldest first and keeps optional fields such
 * as feed_name. Any body without articles fails to parse.
 */
package com.zalbevan.android.app.sportsnews.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.sportsnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.deserializer.GetNewsArticlesResponseDeserializer;

import org.junit.Test;

public class GetNewsArticlesResponseDeserializerTest {

    /**
     * Registered for the ISmashResponse interface, so fromJson with that type goes through this
     * deserializer and the result has to be cast.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer()).create();

    @Test
    public void readsArticlesAndSortsThemOldestFirst() {
        GetNewsArticlesResponse response = (GetNewsArticlesResponse) gson.fromJson("{\"next_poll_ts\": \"2026-12-02 08:00:00\", \"articles\": ["
                + "{\"title\": \"new\", \"uri\": \"u2\", \"created_on\": \"2026-12-02 08:00:00\", \"feed_name\": \"f\", \"author\": \"a\"},"
                + "{\"title\": \"old\", \"uri\": \"u1\", \"created_on\": \"2026-12-01 23:00:00\"}]}", ISmashResponse.class);
        // The JSON lists the newer article first; sort orders by created_on, so "old" moves to
        // index 0.
        response.sort();
        assertEquals("old", response.getArticles().get(0).getTitle());
        // created_on and next_poll_ts come back as the text given, not as parsed dates.
        assertEquals("2026-12-02 08:00:00", response.getArticles().get(1).getCreatedOn());
        assertEquals("f", response.getArticles().get(1).getFeedName());
        assertEquals("2026-12-02 08:00:00", response.getNextPollTimestamp());
    }

    @Test
    public void rejectsBodiesThatAreNoArticlesResponse() {
        // Both an error object and an empty array throw JsonParseException rather than giving an
        // empty response.
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"error\": \"unknown team\"}", ISmashResponse.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("[]", ISmashResponse.class));
    }
}
