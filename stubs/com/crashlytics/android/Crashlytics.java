/*
 * Stand-in for the Crashlytics crash-reporting service, which can't be had here: it writes the
 * exception to the log instead of reporting it.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
