/*
 * Gathers constants shared across the app: broadcast action names, an intent extra key, preference
 * keys with their defaults, and LED blink modes. Its static helpers read the default
 * SharedPreferences or resource arrays, and getAppNameSpan builds the styled app title from
 * resources. The class keeps no state, and the private constructor blocks instances.
 */
package com.zalbevan.android.app.sportsnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebSettings;

public final class App {
    private App() {
        // Hide constructor
    }

    public static final String ACTION_CANCEL_UPDATES = "com.zalbevan.android.app.sportsnews.CANCEL_UPDATES";
    public static final String ACTION_PREFERENCES_CHANGED = "com.zalbevan.android.app.sportsnews.ACTION_PREFERENCES_CHANGED";
    public static final String ACTION_REFRESH_RSS_FEED = "com.zalbevan.android.app.sportsnews.REFRESH_RSS_FEED";
    public static final String ACTION_SET_PROGRESS_VISIBILITY = "com.zalbevan.android.app.sportsnews.SET_PROGRESS_VISIBILITY";
    public static final String ACTION_UPDATE = "com.zalbevan.android.app.sportsnews.UPDATE";

    public static final String EXTRA_PROGRESS_VISIBILITY = "progressVisibility";

    public static final String PREFERENCE_SETTINGS = "prefSettings";
    public static final String PREFERENCE_ENABLE_NOTIFICATIONS = "prefNotif";
    public static final String PREFERENCE_UPDATE_FREQUENCY = "prefUpdateFreq";
    public static final String PREFERENCE_AUTO_UPDATE = "prefAutoUpdate";
    public static final String PREFERENCE_LAST_UPDATE_CHECK_TIME = "prefLastUpdateCheckTime";
    /**
     * Stored and read as a string, so it pairs with getPrefAsString rather than getPrefAsInt.
     */
    public static final String DEFAULT_VALUE_UPDATE_FREQ = "2";
    public static final String PREFERENCE_STORE_COOKIES = "prefStoreCookies";
    public static final String PREFERENCE_START_ON_BOOT = "prefStartOnBoot";
    public static final String PREFERENCE_LAST_RUN_VERSION = "prefLastRunVersion";
    public static final String PREFERENCE_DEFAULT_ZOOM = "prefDefaultZoom";
    public static final int DEFAULT_ZOOM_SCALE = 0;
    public static final String PREFERENCE_WEBVIEW_TEXT_ZOOM = "prefWebviewTextZoom";
    /**
     * Holds the enum constant's name, which WebSettings.TextSize.valueOf turns back into the
     * constant.
     */
    public static final String DEFAULT_WEBVIEW_TEXT_ZOOM = WebSettings.TextSize.NORMAL.name();

    public static final String PREFERENCE_NUMBER_THREADS = "prefNumThreads";
    public static final int DEFAULT_NUMBER_THREADS = 20;

    public static final String DEFAULT_LED_COLOR = "ff0000ff"; // Blue
    /**
     * A string, unlike the byte modes below; its "0" equals LED_BLINK_MODE_NO_BLINK.
     */
    public static final String DEFAULT_LED_BLINK_MODE = "0"; // None

    public static final byte LED_BLINK_MODE_NO_BLINK = 0;
    public static final byte LED_BLINK_MODE_BLINK_SLOW = 1;
    public static final byte LED_BLINK_MODE_BLINK_FAST = 2;

    public static Spanned getAppNameSpan(Context ctx) {
        String colorString = ctx.getString(R.color.color_team_title);
        int len = colorString.length();
        // A color such as "#ff0000ff" has nine characters; substring(3) leaves "0000ff", giving
        // "#0000ff". A seven-character "#0000ff" passes through unchanged.
        if (len > 7) {
            // Keep only the last six hex digits, dropping the alpha part
            colorString = "#" + colorString.substring(len - 7 + 1);
        }
        // The color, location and sport strings fill app_name_span's format arguments in that
        // order, and Html.fromHtml turns the resulting markup into a Spanned.
        return Html.fromHtml(ctx.getString(R.string.app_name_span, colorString, ctx.getString(R.string.team_location), ctx.getString(R.string.sport)));
    }

    /**
     * Returns defVal only when the key is absent; SharedPreferences throws ClassCastException if
     * the key holds another type. The bool and int readers behave alike.
     */
    public static String getPrefAsString(Context ctx, String prefKey, String defVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(prefKey, defVal);
    }

    public static boolean getPrefAsBool(Context ctx, String prefKey, boolean defVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(prefKey, defVal);
    }

    public static int getPrefAsInt(Context ctx, String prefKey, int defVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getInt(prefKey, defVal);
    }   
    
    /**
     * Loads the whole array on each call; idx outside its bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getResourceArrayString(Context ctx, int resId, int idx) {
        String[] arr = ctx.getResources().getStringArray(resId);
        return arr[idx];
    }
    
    /**
     * Same bounds rule as the string version, reading an int-array resource.
     */
    public static int getResourceArrayInt(Context ctx, int resId, int idx) {
        int[] arr = ctx.getResources().getIntArray(resId);
        return arr[idx];
    }
}
