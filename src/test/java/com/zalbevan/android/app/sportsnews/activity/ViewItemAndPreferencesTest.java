/*
 * Follows two paths out of the news list. The first opens an item: its screen shows the stored
 * title, source, date and description, turns its link into a view intent, and leaves the row
 * unbolded once the list resumes. The second opens settings, where changes to the update
 * frequency, the auto-update switch and prefNumThreads must reach the alarm and the list.
 * Robolectric records started activities without running them, so each target screen is built from
 * the recorded intent and the list's lifecycle is driven by hand around it.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.support.v7.app.ActionBar;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ViewItemAndPreferencesTest extends AppTestBase {

    @Test
    public void tapOpensTheItemAndBackShowsItRead() {
        startApp();
        awaitRows(5);
        listView().performItemClick(listView().getChildAt(0), 0, listView().getItemIdAtPosition(0));
        // The list is paused and stopped here, as it would be when the item screen covers it,
        // since Robolectric does not do this by itself.
        list.pause().stop();
        // Built from the intent the click recorded, so the item screen opens with the tapped row's
        // id.
        ViewItemActivity item = Robolectric.buildActivity(ViewItemActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View screen = item.getWindow().getDecorView();
        // Only the show-title bit is masked out, so other display options can differ without
        // failing the check.
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, item.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals("Five things to watch as the Wizards host the Knicks", text(screen, R.id.view_item_title));
        assertEquals("Capital Hoops Daily", text(screen, R.id.view_item_source));
        assertTrue(text(screen, R.id.view_item_date).startsWith("Fri, Dec 11"));
        assertTrue(text(screen, R.id.view_item_description).startsWith("Rebounding, transition defence"));
        // Open link starts an ACTION_VIEW intent carrying the item's stored link.
        click(screen.findViewById(R.id.view_item_open_link));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example.com/wizards/2026/12/11/knicks-preview", link.getDataString());

        // Back finishes the item screen. The restarted list must then draw row 0 in the plain
        // typeface, because viewing the item marked it read.
        item.onBackPressed();
        assertTrue(item.isFinishing());
        list.restart().start().resume();
        await(() -> ((TextView) row(0).findViewById(R.id.txtTitle)).getTypeface() == Typeface.DEFAULT);
    }

    @Test
    public void settingsChangesReachTheRunningServiceAndTheList() {
        startApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Auto-update starts out as an hourly repeating alarm, which settings show as "Every
        // hour".
        assertEquals(60 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
        chooseMenuItem(R.id.preferences_menu_item);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListPreference frequency = (ListPreference) settings.findPreference("prefUpdateFreq");
        assertEquals("Every hour", frequency.getEntry());
        // The value "0" gives a 15-minute interval. The alarm is rescheduled while settings are
        // still open, so the change reaches the running service directly.
        frequency.setValue("0");
        await(() -> alarms.peekNextScheduledAlarm().getIntervalMs() == 15 * 60 * 1000);
        ((CheckBoxPreference) settings.findPreference("prefAutoUpdate")).setChecked(false);
        // Clearing auto-update removes every alarm, and checking it again schedules one.
        await(() -> alarms.getScheduledAlarms().isEmpty());
        ((CheckBoxPreference) settings.findPreference("prefAutoUpdate")).setChecked(true);
        await(() -> alarms.peekNextScheduledAlarm() != null);

        ((EditTextPreference) settings.findPreference("prefNumThreads")).setText("3");
        // The list reads the prefNumThreads value of 3 set above only when it resumes, hence the
        // pause and resume. Afterwards it shows three of the five rows.
        settings.finish();
        list.pause().resume();
        awaitRows(3);
    }
}
