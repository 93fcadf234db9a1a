/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): it logs each hit that it is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    /**
     * Empty here, so crashes go unreported; Google Analytics installs a handler that reports them.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> logged = new TreeMap<>(hit);
        logged.put("screen", mScreenName);
        mAnalytics.getLogger().info((mAnalytics.isDryRun() ? "dry run " : "") + mTrackingId + " hit " + logged);
    }
}
