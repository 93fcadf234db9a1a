/*
 * Wraps one Google Analytics Tracker, set up once on the first getInstance call. trackPageView
 * sends a screen view and trackButtonClick sends an event; both tag the hit with the league custom
 * dimension read from R.string.league. Screen name set on the tracker carries into later hits, so
 * events are attributed to the last tracked page.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalbevan.android.app.sportsnews.R;

public class AnalyticsManager {

    /**
     * Custom dimension "League", to distinguish different leagues setups. This dimension is set on
     * every screen and in every event.
     */
    public static final int GOOGLE_ANALYTICS_DIMENSION_LEAGUE = 1;

    /**
     * Category values callers pass to trackButtonClick.
     */
    public static final String ANALYTICS_EVENT_CATEGORY_NEWS_LIST = "NewsList";
    public static final String ANALYTICS_EVENT_CATEGORY_VIEW_ITEM = "ViewItem";

    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";
    /**
     * With dry run false, hits are dispatched; true would log them without sending.
     */
    private static final boolean GOOGLE_ANALYTICS_DRY_RUN = false;

    private static final boolean GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING = false;
    private static final boolean GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING = false;

    /**
     * 5 * 60 gives 300 seconds, used for both session timeout and dispatch period.
     */
    private static final int GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS = 5 * 60;
    private static final int GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS = 5 * 60;

    private static final int GOOGLE_ANALYTICS_LOG_LEVEL = 3;

    private static final String ANALYTICS_ACTION_BUTTON_CLICK = "button_click";

    /**
     * Only the context given on the first call configures the tracker; later contexts are ignored
     * by getInstance.
     */
    private static AnalyticsManager mInstance;

    private Tracker mTracker;

    private AnalyticsManager() {
    }

    private AnalyticsManager(final Context context) {
        init(context);
    }

    public static AnalyticsManager getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager(context);
        }
        return mInstance;
    }

    private void init(final Context context) {
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // The tracker is created once here and reused for every hit.
        mTracker = analytics.newTracker(GOOGLE_ANALYTICS_TRACKING_ID);

        mTracker.enableAutoActivityTracking(GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING);
        mTracker.enableExceptionReporting(GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING);
        mTracker.setSessionTimeout(GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS);

        analytics.getLogger().setLogLevel(GOOGLE_ANALYTICS_LOG_LEVEL);

        // Hits are queued locally and sent in batches every 300 seconds.
        analytics.setLocalDispatchPeriod(GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS);

        analytics.setDryRun(GOOGLE_ANALYTICS_DRY_RUN);
    }

    public void trackPageView(final Context context, final String page) {
        // The screen name stays on the tracker, so it applies to this hit and to any later event
        // hits too.
        mTracker.setScreenName(page);
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE,
                        context.getString(R.string.league))
                .build());
    }

    /**
     * Action is always button_click and value always 0; only category and label vary per call.
     */
    public void trackButtonClick(final Context context, final String category, final String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(ANALYTICS_ACTION_BUTTON_CLICK)
                .setLabel(label)
                .setValue(0)
                .setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE,
                        context.getString(R.string.league))
                .build());
    }
}
