/*
 * Stores three app values in the default SharedPreferences under fixed keys: last request time,
 * deprecated version code and deprecated version message. Getters return "" or -1 when nothing has
 * been saved, and the string setters ignore null so a stored value is never cleared by them. Each
 * setter commits right away, and getInstance shares one instance built on the application context.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {
    private final static String PREFERENCE_LAST_REQUEST_TIME = "pref_last_request_time";
    private static final String PREFERENCE_DEPRECATED_VERSION_CODE =
            "pref_depr_version_code";
    private static final String PREFERENCE_DEPRECATED_VERSION_MESSAGE =
            "pref_depr_version_msg";
    private static final String PREFERENCE_DEFAULT_STRING = "";
    private static final int PREFERENCE_DEFAULT_INT = -1;
    private static SharedPreferencesManager sInstance;
    private Context mContext;

    public SharedPreferencesManager(Context context) {
        // The application context is held so the manager does not pin an activity.
        mContext = context.getApplicationContext();
    }

    public static SharedPreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setLastRequestTime(String lastRequestTime) {
        // A null argument leaves the stored value untouched; an empty string is still saved.
        if (lastRequestTime != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFERENCE_LAST_REQUEST_TIME, lastRequestTime);
            // commit writes synchronously; its boolean result is not checked.
            editor.commit();
        }
    }

    public String getLastRequestTime() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).
                getString(PREFERENCE_LAST_REQUEST_TIME, PREFERENCE_DEFAULT_STRING);
    }

    public void setDeprecatedVersionCode(int deprecatedVersionCode) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_DEPRECATED_VERSION_CODE, deprecatedVersionCode);
        editor.commit();
    }

    public int getDeprecatedVersionCode() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).
                getInt(PREFERENCE_DEPRECATED_VERSION_CODE, PREFERENCE_DEFAULT_INT);
    }

    public void setDeprecatedVersionMessage(String deprecatedVersionMessage) {
        // Same null rule as setLastRequestTime.
        if (deprecatedVersionMessage != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFERENCE_DEPRECATED_VERSION_MESSAGE, deprecatedVersionMessage);
            editor.commit();
        }
    }

    public String getDeprecatedVersionMessage() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).
                getString(PREFERENCE_DEPRECATED_VERSION_MESSAGE, PREFERENCE_DEFAULT_STRING);
    }
}
