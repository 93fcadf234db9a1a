/*
 * Robolectric tests of the news list screen, each starting from the reset app state that
 * AppTestBase prepares. They check the action bar title and its coloured span, the empty-list
 * text, and the What's new dialog that appears only on a version's first launch. They also check
 * the About dialog's fields and the exit menu. Depending on the answer, exit lets the grabber
 * service keep running or sends it a cancel intent and stops it; with auto update off, exit stops
 * it at once without asking.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.service.ZenNewsGrabberService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NewsListActivityTest extends AppTestBase {

    @Test
    public void opensWithTeamTitleAndEmptyListText() {
        NewsListActivity activity = openList();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        assertEquals("Washington Basketball News", title.getText().toString());
        // Only the first ten characters are searched for a ForegroundColorSpan. The first one
        // found must carry the expected ARGB colour.
        ForegroundColorSpan[] colour = ((Spanned) title.getText()).getSpans(0, 10, ForegroundColorSpan.class);
        assertEquals(0xFFE31837, colour[0].getForegroundColor());
        // openList does not run the service, so no fetch happens and the list stays empty.
        assertEquals(0, listView().getCount());
        assertEquals("No Wizards news yet. Choose Refresh to check now.", text(activity.getWindow().getDecorView(), android.R.id.empty));
    }

    @Test
    public void whatsNewShowsOnFirstLaunchOfTheVersionOnly() {
        openList();
        // On the first launch from a reset state, the dialog opens by itself during setup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("What's new in version 4.1.0", dialogText(R.id.whats_new_title));
        assertTrue(dialogText(R.id.whats_new_text).startsWith("- Settings now sends"));
        assertTrue(dialogText(R.id.whats_new_disclaimer_text).startsWith("This app is an independent news reader."));
        // reset forgets earlier dialogs, so the null check below sees only what the second launch
        // opens.
        ShadowDialog.reset();
        // The second launch in the same test keeps the stored preferences and must open no dialog.
        openList();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutShowsVersionLinkContactAndDisclaimer() {
        openList();
        // chooseMenuItem idles the main looper, so the dialog is showing before its texts are
        // read.
        chooseMenuItem(R.id.preferences_menu_about);
        assertEquals("Version 4.1.0", dialogText(R.id.about_version));
        assertEquals("https://www.example.com/wizards-news", dialogText(R.id.about_web_url));
        assertEquals("wizardsnews@example.com", dialogText(R.id.about_contact_email));
        assertTrue(dialogText(R.id.about_disclaimer_text).contains("not affiliated"));
    }

    @Test
    public void exitAsksWhetherToKeepUpdating() {
        NewsListActivity activity = openList();
        chooseMenuItem(R.id.exit_menu_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Keep checking for news after exit?", shadowOf(dialog).getMessage().toString());
        // Cleared so that the check below sees only intents sent by the click. The positive answer
        // must start none.
        shadowOf(app).clearStartedServices();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // A second list in the same test checks the negative answer.
        activity = openList();
        shadowOf(app).clearStartedServices();
        chooseMenuItem(R.id.exit_menu_item);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // The negative answer sends ACTION_CANCEL_UPDATES to the service, then stops it, and the
        // list finishes.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(App.ACTION_CANCEL_UPDATES, cancel.getAction());
        assertEquals(ZenNewsGrabberService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutAutoUpdateStopsTheService() {
        // commit writes before openList, so the list reads auto update as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(App.PREFERENCE_AUTO_UPDATE, false).commit();
        NewsListActivity activity = openList();
        // Clears alert dialogs shown during setup, so the null check below refers only to the exit
        // action.
        ShadowAlertDialog.reset();
        chooseMenuItem(R.id.exit_menu_item);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ZenNewsGrabberService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Setup resets this flag to false, and it must still be false after exit.
        assertFalse(ZenNewsGrabberService.IsServiceGrabbing);
    }
}
