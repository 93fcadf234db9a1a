/*
 * A Robolectric test with no assertions. It starts the list and its service through AppTestBase
 * and waits until the list has rows. It then prints to standard output the action bar title, any
 * open dialog's What's new texts, each row's title, source and date, and every posted
 * notification.
 */
package com.zalbevan.android.app.sportsnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): launches the list against the stand-in news server, lets the first
 * fetch finish and prints what the screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        NewsListActivity activity = startApp();
        ListView rows = listView();
        // startApp returns after the first finished fetch. This waits further, up to await's
        // ten-second limit, until the adapter holds at least one row.
        await(() -> rows.getAdapter().getCount() > 0);
        System.out.println("== Action bar: " + text(activity.getSupportActionBar().getCustomView(), R.id.tv_title));
        // The What's new dialog shows only on a version's first launch, so it is printed only when
        // one is still open.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== Dialog: " + dialogText(R.id.whats_new_title) + "\n" + dialogText(R.id.whats_new_text));
        }
        System.out.println("== News list, " + rows.getAdapter().getCount() + " rows:");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // row binds a new view for each position, so rows that would be off screen are printed
            // too.
            View row = row(i);
            System.out.println("  " + text(row, R.id.txtTitle) + "\n      " + text(row, R.id.txtSource)
                    + " | " + text(row, R.id.txtPubDate));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications still posted at this point, as recorded by the shadow notification
        // manager.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("== Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
