package com.zalbevan.android.app.sportsnews.webservice.request;

import retrofit.RequestInterceptor;

/**
 * Asks the news web service for JSON on every request.
 */
public class SmashRequestNewsInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        // Called for every request, so no endpoint is sent without the header.
        request.addHeader("Accept", "application/json");
    }
}
