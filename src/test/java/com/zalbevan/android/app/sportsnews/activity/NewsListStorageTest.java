/*
 * Drives the news list through Robolectric and checks what it shows: row order, the fallback
 * source text, and bold titles for unread items. It then marks items read in three ways and checks
 * that the list redraws each time. The three ways are a direct content-resolver update, the row's
 * long-press context menu, and the options menu. isBold reads the screen and readCount reads the
 * provider, so a test can compare what is drawn with what is stored. Each test starts the app and
 * waits for five rows before acting.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsListStorageTest extends AppTestBase {

    /**
     * A title counts as bold only when its typeface is the Typeface.DEFAULT_BOLD instance itself,
     * because the comparison is by reference.
     */
    private boolean isBold(int position) {
        return ((TextView) row(position).findViewById(R.id.txtTitle)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    /**
     * Counts read items in the provider rather than on screen, so it still sees rows that the
     * unread-only filter hides. The cursor is closed by try-with-resources.
     */
    private int readCount() {
        try (Cursor c = app.getContentResolver().query(RssItemTable.CONTENT_URI, null, "IS_READ = 1", null, null)) {
            return c.getCount();
        }
    }

    /** Long-presses a row and picks a context menu entry by its title; returns the titles offered. */
    private String longPress(int position, String choice) {
        // Opens the context menu of the visible child at this position. The menu is then read back
        // as the latest alert dialog.
        listView().getChildAt(position).showContextMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder titles = new StringBuilder();
        // Records every entry in order, each followed by a semicolon, so two entries give
        // "Read;Mark read;". The matching entry is clicked, but the loop goes on and records the
        // rest.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.append(menu.getListView().getAdapter().getItem(i)).append(';');
            if (menu.getListView().getAdapter().getItem(i).toString().equals(choice)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        await(() -> true);
        return titles.toString();
    }

    @Test
    public void listShowsStoredItemsNewestFirstAndReloadsOnChange() {
        startApp();
        awaitRows(5);
        // Rows come newest first. Row 1 shows its feed's name, while rows 2 and 3 have none and
        // fall back to "Unknown source".
        assertEquals("Five things to watch as the Wizards host the Knicks", text(row(0), R.id.txtTitle));
        assertEquals("Film study: how the second unit changed the game", text(row(1), R.id.txtTitle));
        assertEquals("Bullets & Wizards Review", text(row(1), R.id.txtSource));
        assertEquals("Unknown source", text(row(2), R.id.txtSource));
        assertEquals("Unknown source", text(row(3), R.id.txtSource));
        assertEquals("Wizards fall to Celtics despite 31 from their point guard", text(row(4), R.id.txtTitle));
        assertTrue(text(row(0), R.id.txtPubDate).startsWith("Fri, Dec 11"));
        // A freshly stored item is unread, and unread titles are drawn bold.
        assertTrue(isBold(0));

        ContentValues read = new ContentValues();
        read.put("IS_READ", true);
        // Marks the top row read straight through the provider, bypassing the UI, to show that the
        // list reloads when stored data changes.
        app.getContentResolver().update(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, listView().getItemIdAtPosition(0)), read, null, null);
        // The reload does not happen at once, so the test polls until the title loses bold.
        await(() -> !isBold(0));
        // The read colour sits on the view two parents above the title. Read rows get
        // bg_read_item, while the unread row 1 has no background at all.
        View background = (View) row(0).findViewById(R.id.txtTitle).getParent().getParent();
        assertEquals(app.getColor(R.color.bg_read_item), ((ColorDrawable) background.getBackground()).getColor());
        assertNull(row(1).getBackground());
    }

    @Test
    public void longPressReadsOrFlipsTheReadMark() {
        startApp();
        awaitRows(5);
        long id = listView().getItemIdAtPosition(1);
        // The second entry depends on the row's current state, so its title flips after each
        // choice.
        assertEquals("Read;Mark read;", longPress(1, "Mark read"));
        await(() -> !isBold(1));
        assertEquals("Read;Mark unread;", longPress(1, "Mark unread"));
        await(() -> isBold(1));

        // Choosing Read starts the item screen with the row id as its extra. It also marks row 1
        // read again after the toggles left it unread, so exactly one item is read.
        longPress(1, "Read");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewItemActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(id, view.getLongExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, 0));
        assertEquals(1, readCount());
    }

    @Test
    public void menuMarksAllReadAndTogglesUnreadOnly() {
        NewsListActivity activity = startApp();
        awaitRows(5);
        // Clicking row 0 opens it and marks it read, which is why the unread-only view below shows
        // four rows.
        listView().performItemClick(row(0), 0, listView().getItemIdAtPosition(0));
        // After each choice the item's title names the mode now in force: first unread only, later
        // all.
        assertEquals("Show unread only", chooseMenuItem(R.id.toggle_read_menu_item).getTitle().toString());
        awaitRows(4);
        chooseMenuItem(R.id.mark_all_read_menu_item);
        // Mark all read sets IS_READ on all five stored rows, so the unread-only list empties.
        assertEquals(5, readCount());
        awaitRows(0);
        // The empty text depends on the mode: with unread-only on it points to Show all, and with
        // all shown it suggests Refresh.
        assertEquals("No unread news. Choose Show all to see read items.", text(activity.getWindow().getDecorView(), android.R.id.empty));
        assertEquals("Show all", chooseMenuItem(R.id.toggle_read_menu_item).getTitle().toString());
        awaitRows(5);
        assertEquals("No Wizards news yet. Choose Refresh to check now.", text(activity.getWindow().getDecorView(), android.R.id.empty));
    }
}
