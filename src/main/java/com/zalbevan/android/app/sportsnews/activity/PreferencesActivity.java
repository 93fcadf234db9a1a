/*
 * Shows the settings built from the preferences XML and, while the screen is in front, turns each
 * stored change into one local broadcast of App.ACTION_PREFERENCES_CHANGED. The listener is added
 * in onResume and removed in onPause. Changes stored while the screen is paused therefore send
 * nothing.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.R;

/**
 * Settings screen. Each change is broadcast, so the grabber service re-arms or cancels its alarm.
 */
public class PreferencesActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the listener is registered only while the screen
        // is in front and is never added twice.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, so no broadcast goes out from a screen that is leaving the
        // front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is not sent along, so receivers must re-read whichever settings they
        // need.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(App.ACTION_PREFERENCES_CHANGED));
    }
}
