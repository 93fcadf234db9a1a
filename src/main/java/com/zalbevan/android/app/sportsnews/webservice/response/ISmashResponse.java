package com.zalbevan.android.app.sportsnews.webservice.response;

/**
 * A response of the news web service.
 */
public interface ISmashResponse {
}
