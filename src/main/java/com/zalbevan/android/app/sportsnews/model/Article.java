package com.zalbevan.android.app.sportsnews.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news article as the news web service sends it.
 */
public class Article {

    /**
     * Gson fills these fields from the JSON keys named here, so renaming a field keeps the
     * mapping. A field whose key is missing stays null.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("uri")
    private String uri;

    @SerializedName("description")
    private String description;

    /** UTC time as "yyyy-MM-dd HH:mm:ss", so that it sorts as text in time order. */
    @SerializedName("created_on")
    private String createdOn;

    @SerializedName("feed_name")
    private String feedName;

    @SerializedName("author")
    private String author;

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getAuthor() {
        return author;
    }
}
