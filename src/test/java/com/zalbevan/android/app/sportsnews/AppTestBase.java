package com.zalbevan.android.app.sportsnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.manager.AdManager;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.service.ZenNewsGrabberService;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a phone does, against the stand-in news server, and waits for its fetches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ENDPOINT_PROPERTY = "sportsnews.newsServiceUri";
    protected static NewsServer server;

    protected Application app;
    protected ActivityController<NewsListActivity> list;
    protected ServiceController<ZenNewsGrabberService> service;
    /** Fetches that the service has finished. */
    protected int fetches;

    @Before
    public void setUpApp() throws Exception {
        // The app keeps singletons of the last test's context; a new test is a new app process.
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "adView", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Static, so it outlives the previous test's app. It is reset along with the singletons
        // above.
        ZenNewsGrabberService.IsServiceGrabbing = false;
        // Dates show in the phone's zone; the expected ones are in UTC, as the server sends them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // One server serves every test in this JVM. Port 0 lets the system pick a free port.
        if (server == null) {
            server = NewsServer.start(0);
        }
        System.setProperty(ENDPOINT_PROPERTY, server.getEndpoint());
        app = RuntimeEnvironment.getApplication();
        // A broadcast that hides the progress bar marks the end of a fetch. A missing extra reads
        // as "show", so it is not counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, true)) {
                    fetches++;
                }
            }
        }, new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY));
    }

    /** Opens the list, then runs the service that it started as the system would, up to its first fetch. */
    protected NewsListActivity startApp() {
        openList();
        runService();
        await(() -> fetches >= 1);
        return list.get();
    }

    protected NewsListActivity openList() {
        list = Robolectric.buildActivity(NewsListActivity.class).setup();
        return list.get();
    }

    /** Creates the service that the list started, and hands it its start intent. */
    protected void runService() {
        // getNextStartedService returns the start intent that openList queued. startCommand(0, 1)
        // passes flags 0 and start id 1.
        service = Robolectric.buildService(ZenNewsGrabberService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The list's options menu as the action bar prepares it, with the item of that id chosen. */
    protected MenuItem chooseMenuItem(int id) {
        Menu menu = new MenuBuilder(list.get());
        list.get().onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        list.get().onOptionsItemSelected(item);
        // Runs the work that the menu action posted to the main looper, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    /** Clicks as a finger does; dialog buttons hand the click on through the main looper. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row views as the list binds them. */
    protected View row(int position) {
        // Binds a fresh view on each call, with no recycled view to reuse.
        return listView().getAdapter().getView(position, null, listView());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    protected ListView listView() {
        return list.get().findViewById(android.R.id.list);
    }

    protected void awaitRows(int count) {
        await(() -> listView().getAdapter().getCount() == count);
    }

    /** Runs the main looper until done, while loaders, tasks and the service's timer work on their threads. */
    protected static void await(BooleanSupplier done) {
        // Ten seconds in all. Each pass runs the posted main-thread work, then sleeps 10 ms so the
        // other threads can progress.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass, so work posted by the step that met the condition runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
