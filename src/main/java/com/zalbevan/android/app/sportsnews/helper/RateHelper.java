/*
 * Keeps two default-preference values, a launch counter and a stop flag. Each call to
 * initAppRateDialog either returns early or shows a three-button dialog whose buttons set them.
 * Rate now and Never set the stop flag, after which calls return at once without counting. Later
 * resets the counter to zero, so the prompt returns after LAUNCHES_UNTIL_PROMPT more launches.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.zalbevan.android.app.sportsnews.R;

/**
 * Asks for a rating in the app store once the app has been launched often enough.
 */
public final class RateHelper {

    private static final String PREFERENCE_LAUNCH_COUNT = "prefRateLaunchCount";
    private static final String PREFERENCE_DONT_SHOW_AGAIN = "prefRateDontShowAgain";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    private RateHelper() {
    }

    /**
     * Counts this launch; from the LAUNCHES_UNTIL_PROMPT-th one on, shows the prompt until the user
     * rates or declines. "Later" starts the count again.
     */
    public static void initAppRateDialog(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(PREFERENCE_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Example: stored counts 0 to 3 give launches 1 to 4, which return below. The fifth call
        // stores 5 and shows the dialog. Dismissing it without a button leaves the count at or
        // above the limit, so the next launch prompts again.
        final int launchCount = prefs.getInt(PREFERENCE_LAUNCH_COUNT, 0) + 1;
        // commit writes before returning, so this launch is counted even if the process ends right
        // after.
        prefs.edit().putInt(PREFERENCE_LAUNCH_COUNT, launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the store is opened, so it holds even when no app can handle
                        // the market URI.
                        prefs.edit().putBoolean(PREFERENCE_DONT_SHOW_AGAIN, true).commit();
                        try {
                            // Only an installed app store handles the market scheme. Without one,
                            // ActivityNotFoundException is thrown and ignored below.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No app store on this device.
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarting at 0 means the next prompt comes on the fifth launch after
                        // this one.
                        prefs.edit().putInt(PREFERENCE_LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREFERENCE_DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
