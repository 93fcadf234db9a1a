/*
 * Stand-in for Google Analytics, which can't be had here: its trackers send nothing and log each
 * hit instead.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private boolean mDryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** Nothing is queued, so there is nothing to dispatch. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * Dry run only prefixes the logged hit; hits are never sent either way.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    boolean isDryRun() {
        return mDryRun;
    }
}
