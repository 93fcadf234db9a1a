/*
 * Checks the pieces around the news itself. One MoPub banner moves into each new list screen's
 * container, and it refreshes only while shown. Analytics hits carry the league as dimension1 and
 * are read back from the log under the Analytics tag. A rating prompt appears on the fifth launch
 * and not again once accepted. A dialog is shown for a retired version, with a stored or default
 * message.
 */
package com.zalbevan.android.app.sportsnews.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.helper.DialogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsAnalyticsRateTest extends AppTestBase {

    @Test
    public void bannerMovesIntoEachListAndPadsItWhileRefreshingOnlyWhenShown() {
        // The first list's container holds the banner as its first child.
        ViewGroup container = openList().findViewById(R.id.adview_container);
        MoPubView banner = (MoPubView) container.getChildAt(0);
        await(() -> true);
        // The list's bottom padding equals the banner's 50dp converted to pixels. At density 1,
        // for example, that is 50 px, and the int cast drops any fraction.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, app.getResources().getDisplayMetrics());
        assertEquals((int) height, listView().getPaddingBottom());
        assertTrue(banner.getAutorefreshEnabled());
        // Pausing the list turns banner auto-refresh off.
        list.pause();
        assertFalse(banner.getAutorefreshEnabled());

        // A second list takes the same banner object out of the first container into its own, and
        // turns refreshing back on.
        NewsListActivity second = openList();
        assertEquals(0, container.getChildCount());
        assertSame(banner, ((ViewGroup) second.findViewById(R.id.adview_container)).getChildAt(0));
        assertTrue(banner.getAutorefreshEnabled());
    }

    @Test
    public void screenViewAndMenuChoicesAreTrackedWithTheLeague() {
        openList();
        // Choosing About sends an event hit in addition to the screen view already sent on
        // opening.
        chooseMenuItem(R.id.preferences_menu_about);
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.append(item.msg).append('\n');
        }
        // Logged hit maps list their keys in sorted order, since the tracker copies each hit into
        // a TreeMap, so the expected text is alphabetical. The event is matched only up to label
        // because further keys follow it.
        assertTrue(hits.toString(), hits.toString().contains("{dimension1=NBA, screen=/NewsList, type=screenview}"));
        assertTrue(hits.toString(), hits.toString().contains("{action=button_click, category=NewsList, dimension1=NBA, label=About,"));
    }

    @Test
    public void ratePromptFromTheFifthLaunchOpensTheStorePage() {
        for (int launch = 1; launch <= 3; launch++) {
            openList();
        }
        // The dialog record is cleared so that a dialog from the first three launches cannot pass
        // for a prompt on the fourth.
        ShadowDialog.reset();
        openList();
        assertNull(ShadowDialog.getLatestDialog());
        // The fifth launch is the first to show the prompt.
        openList();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Wizards News?", text(prompt.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // Accepting opens the app's store page, and the launch after that shows no prompt.
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.zalbevan.android.app.nba.wizardsnews", shadowOf(app).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        openList();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deprecatedVersionDialogShowsTheStoredOrDefaultMessage() {
        NewsListActivity activity = openList();
        // With no message stored, the built-in text is shown. Null is passed for the other two
        // arguments.
        DialogHelper.showVersionDeprecatedDialog(activity, null, null);
        assertEquals("This version no longer receives news. Please update the app.", dialogText(android.R.id.message));
        // A message stored through SharedPreferencesManager replaces the default the next time the
        // dialog is shown.
        SharedPreferencesManager.getInstance(activity).setDeprecatedVersionMessage("Version 4.1.0 is retired.");
        DialogHelper.showVersionDeprecatedDialog(activity, null, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 4.1.0 is retired.", dialogText(android.R.id.message));
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be dismissed without choosing Update or Exit.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
