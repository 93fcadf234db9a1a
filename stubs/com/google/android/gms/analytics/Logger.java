/*
 * Stand-in for Google Analytics' logger (see GoogleAnalytics). The hits are the stand-in's only
 * output, so they are logged whatever the level.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    static final String TAG = "Analytics";

    public void setLogLevel(int level) {
    }

    void info(String message) {
        Log.i(TAG, message);
    }
}
