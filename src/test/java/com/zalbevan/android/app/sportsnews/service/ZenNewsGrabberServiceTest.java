/*
 * Runs the grabber service against the test server. A fetch stores articles, posts a notification
 * and saves a request timestamp, which the next poll sends back as from_ts. Further tests cover
 * skipping articles already stored, purging down to thirty rows, and the progress broadcasts
 * around a manual refresh. The rest cover the repeating update alarm and its cancel intent, a
 * device with no network, and replies that are errors or unreadable. refresh and several awaits
 * read the inherited fetches count, so each test can wait for a given number of fetches.
 */
package com.zalbevan.android.app.sportsnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.sun.net.httpserver.HttpServer;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsProvider;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ZenNewsGrabberServiceTest extends AppTestBase {

    /**
     * Counts every stored row, read or not.
     */
    private int storedCount() {
        try (Cursor c = app.getContentResolver().query(RssItemTable.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Sends the same broadcast the list's refresh uses, then waits until the fetch count exceeds
     * the value passed. Callers therefore pass the count seen before this refresh.
     */
    private void refresh(int fetchesBefore) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(App.ACTION_REFRESH_RSS_FEED));
        await(() -> fetches > fetchesBefore);
    }

    @Test
    public void fetchStoresNotifiesAndNextPollAsksFromTheSavedTimestamp() {
        // Threads alive before the app starts, so timer threads created later can be told apart
        // from them.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        startApp();
        assertEquals(5, storedCount());
        // The first poll sends only league and team, with no from_ts, since no timestamp has been
        // saved yet.
        assertEquals("league_id=1&team_id=27", server.getLastQuery());
        assertEquals("Wizards News", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved request time equals the publication date of the newest article.
        assertEquals("2026-12-11 21:45:00", SharedPreferencesManager.getInstance(app).getLastRequestTime());
        awaitRows(5);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cleared first, so the check below sees only what this refresh posts.
        // refresh(1) waits for the second fetch.
        refresh(1);
        // The saved timestamp goes back form-encoded: the space becomes + and each colon becomes
        // %3A.
        assertEquals("league_id=1&team_id=27&from_ts=2026-12-11+21%3A45%3A00", server.getLastQuery());
        // The second fetch stores nothing new, so the count stays at five and no notification is
        // posted.
        assertEquals(5, storedCount());
        assertTrue("no notification without new rows", notifications().isEmpty());
        // Each single-shot fetch's timer thread ends with its fetch.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !threadsBefore.contains(t)));
    }

    @Test
    public void storedArticlesAreSkippedAndRowsPastTheThirtyNewestDatesPurged() {
        openList();
        storedCount();
        // Thirty old rows, one per day, all older than any fetched article.
        for (int day = 1; day <= 30; day++) {
            ContentValues old = new ContentValues();
            old.put("TITLE", "Old news " + day);
            old.put("LINK", "https://news.example.com/old/" + day);
            old.put("PUB_DATE", String.format("2026-11-%02d 12:00:00", day));
            ZenNewsProvider.mDb.insert("RSS_ITEM", null, old);
        }
        // Stores one article that the fetch also returns, under the same link, so the fetch must
        // skip it rather than add it twice.
        ContentValues stored = new ContentValues();
        stored.put("TITLE", "Five things to watch as the Wizards host the Knicks");
        stored.put("LINK", "https://news.example.com/wizards/2026/12/11/knicks-preview");
        stored.put("PUB_DATE", "2026-12-11 21:45:00");
        ZenNewsProvider.mDb.insert("RSS_ITEM", null, stored);
        // Notifications are switched off, so none may appear even though new rows are stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(App.PREFERENCE_ENABLE_NOTIFICATIONS, false).commit();

        runService();
        // After the first fetch, 30 old rows plus the stored article plus four new ones make 35.
        // The purge then drops the five oldest, leaving 30 and nothing from the first five days.
        await(() -> fetches == 1);
        assertEquals(30, storedCount());
        try (Cursor c = app.getContentResolver().query(RssItemTable.CONTENT_URI, null, "PUB_DATE < ?", new String[]{"2026-11-06"}, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void refreshShowsProgressOnTheRefreshItemWhileGrabbing() {
        startApp();
        // A one-slot array lets the receiver, created before the menu item is known, read the item
        // once chooseMenuItem returns it.
        MenuItem[] refresh = new MenuItem[1];
        List<Boolean> progressShown = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each progress broadcast records whether the refresh item has an action view at
                // that moment.
                progressShown.add(refresh[0].getActionView() != null);
            }
        }, new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY));
        refresh[0] = chooseMenuItem(R.id.refresh_menu_item);
        // This refresh is the second fetch after start. Progress must be turned on and then off,
        // in that order.
        await(() -> fetches == 2);
        assertEquals(Arrays.asList(true, false), progressShown);
    }

    @Test
    public void autoUpdateAlarmFetchesUntilCancelled() {
        startApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent holds an ACTION_UPDATE intent for the service.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(App.ACTION_UPDATE, update.getAction());
        // Delivers that intent as start command 2 with no flags, and it must bring about a fetch.
        service.withIntent(update).startCommand(0, 2);
        await(() -> fetches == 2);

        // The cancel action clears the repeating alarm right away, so no wait is needed.
        service.withIntent(new Intent(App.ACTION_CANCEL_UPDATES)).startCommand(0, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void noNetworkFetchesNothing() {
        openList();
        // The service is only created from the intent the list started, leaving time to cut every
        // network before its timed first fetch.
        service = Robolectric.buildService(ZenNewsGrabberService.class, shadowOf(app).getNextStartedService()).create();
        // The service's first fetch waits for its timer.
        for (NetworkInfo network : ((ConnectivityManager) service.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Every network the service's ConnectivityManager reports is marked unavailable.
            shadowOf(network).setAvailableStatus(false);
        }
        // Waits one second of wall time, then expects that no request reached the server and
        // nothing was stored.
        long waitUntil = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > waitUntil);
        assertEquals(0, fetches);
        assertEquals(0, storedCount());
    }

    @Test
    public void serverErrorsAndBadBodiesStoreNothingAndLaterRefreshesRun() throws Exception {
        // The handler reads this array on each request, so the test can change status and body
        // between fetches without restarting the server.
        String[] reply = {"500", "internal error"};
        // Port 0 lets the system pick a free port, which is read back when the endpoint is set.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = reply[1].getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // ENDPOINT_PROPERTY points the service at this server for the rest of the test.
            System.setProperty(ENDPOINT_PROPERTY, "http://localhost:" + failing.getAddress().getPort() + "/");
            // A known saved timestamp lets the end check show that no failed fetch overwrote it.
            SharedPreferencesManager.getInstance(app).setLastRequestTime("2026-12-01 00:00:00");
            // The fetch on start gets the 500 reply, and the two refreshes that follow get
            // non-JSON and then a JSON error object.
            startApp();
            reply[0] = "200";
            reply[1] = "not json";
            refresh(1);
            reply[1] = "{\"error\": \"unknown team\"}";
            refresh(2);
        } finally {
            // Stopped even if a step above throws, so its port and handler thread are released.
            failing.stop(0);
        }
        assertEquals(0, storedCount());
        assertEquals("2026-12-01 00:00:00", SharedPreferencesManager.getInstance(app).getLastRequestTime());
        // After all three failures the grabbing flag is cleared, and the refreshes that followed
        // the failures still ran.
        assertFalse(ZenNewsGrabberService.IsServiceGrabbing);
    }
}
