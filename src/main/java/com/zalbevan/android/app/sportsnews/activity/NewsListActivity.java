/*
 * Shows stored news items in a list fed by a CursorLoader over the news content provider,
 * optionally limited to unread items, and starts a background grabber service. Both onCreate and
 * onResume go through updateCursorAdapter, which wires the list view and adapter once and restarts
 * loader 0. onCreateLoader then builds the query from mShouldHideReadItems and the thread-count
 * preference, and onLoadFinished hands the cursor to the adapter, whose binder styles each row.
 * The service's progress arrives as local broadcasts received between onStart and onStop. Read
 * flags are written through the content resolver from clicks and menus, and the auto-update
 * preference decides whether destroy or exit stops the service.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.helper.DialogHelper;
import com.zalbevan.android.app.sportsnews.helper.NewsItemHelper;
import com.zalbevan.android.app.sportsnews.helper.RateHelper;
import com.zalbevan.android.app.sportsnews.manager.AdManager;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;
import com.zalbevan.android.app.sportsnews.service.ZenNewsGrabberService;

/**
 * Main view of sports news. Starts the background grabber service and
 * displays the stored RSS items in a list view.
 */
public class NewsListActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Log tag, used only when the Config debug or error switches are on.
     */
    private static final String TAG = NewsListActivity.class.getSimpleName();

    /**
     * A result with this code from a REQUEST_CODE_VIEW_ITEM launch makes onActivityResult finish
     * this activity.
     */
    public static final int RESULT_CODE_APP_UPDATE = 1;
    /**
     * Request code passed to startActivityForResult by showRssItem and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_VIEW_ITEM = 0;
    /**
     * Selection that onCreateLoader applies only while read items are hidden.
     */
    private static final String WHERE_CLAUSE_UNREAD_ONLY = "IS_READ = 0";
    /**
     * Line cap the view binder puts on each title view.
     */
    private static final byte MAX_LINES_TITLE = 2;

    /*
     * Used to receive broadcasts to update progress bar/icon visibility from the service.
     */
    private static IntentFilter PROGRESS_VISIBILITY_FILTER = new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY);

    // Adapter for the list view to display news items.
    private SimpleCursorAdapter mAdapter;
    // ListView containing the news list.
    private ListView mListView;
    // Whether only unread items should be displayed.
    private boolean mShouldHideReadItems = false;
    // Last list item visible at top of list.
    private int mLastTopItemPosition = 0;

    // Refresh menu item, shows a progress view while grabbing.
    private MenuItem mRefreshMenuItem;
    // Progress intent receiver.
    private ProgressIntentReceiver mProgressReceiver;
    // Notification manager used to cancel outstanding notifications.
    private NotificationManagerCompat notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.DEBUG) {
            Log.d(TAG, "[onCreate] invoked");
        }

        // The layout must be set before updateCursorAdapter runs, because it looks up
        // android.R.id.list and android.R.id.empty from this content view.
        setContentView(R.layout.main);
        ActionBar actionBar = getSupportActionBar();
        // The title is drawn in a custom action bar view, and its tv_title text view gets the app
        // name as spannable text so the styling is kept.
        actionBar.setCustomView(R.layout.action_bar_logo_view);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
        title.setText(App.getAppNameSpan(this), TextView.BufferType.SPANNABLE);

        // Runs before the list loads, so the what's-new dialog can appear over the first screen of
        // a new version.
        checkFirstLaunchNewVersion();
        updateCursorAdapter();
        // The service is started on every create; onDestroy stops it again only when auto-update
        // is off.
        startRssGrabberService();

        // Created here, so the cancelAll calls in onResume and onUserInteraction depend on
        // onCreate having run first, which the lifecycle ensures.
        notificationManager = NotificationManagerCompat.from(this);

        RateHelper.initAppRateDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get ready to listen for progress bar updates.
        if (mProgressReceiver == null) {
            // A fresh receiver is made after each onStop, which sets this field to null.
            mProgressReceiver = new ProgressIntentReceiver();
        }
        // Registered here and unregistered in onStop, so progress broadcasts change the refresh
        // icon only while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, PROGRESS_VISIBILITY_FILTER);

        // Track this activity with Analytics.
        AnalyticsManager.getInstance(this).trackPageView(this, "/NewsList");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config.DEBUG) {
            Log.d(TAG, "[onResume] invoked");
        }

        // Broadcasts sent while the activity was stopped are missed, so the icon is synced from
        // the service's static flag on every resume.
        setProgressIconVisibility(ZenNewsGrabberService.IsServiceGrabbing);

        // Cancel any outstanding notifications.
        try {
            // A SecurityException here is sent to Crashlytics instead of crashing the activity.
            notificationManager.cancelAll();
        } catch (SecurityException e) {
            Crashlytics.logException(e);
        }
        // Reloads the list on every resume, so read flags changed in the item view appear when the
        // user comes back.
        updateCursorAdapter();
        // Restores the scroll position recorded by onItemClick before the item view opened.
        mListView.setSelection(mLastTopItemPosition);

        // Setup ads on top of list.
        AdManager.getInstance().setupAd(this, findViewById(android.R.id.list));
    }

    @Override
    protected void onPause() {
        // Ads stop refreshing while the list isn't shown; onResume turns them on again.
        AdManager.getInstance().pauseAd();
        super.onPause();
    }

    /**
     * Any touch or key press in this activity clears the app's pending notifications.
     */
    public void onUserInteraction() {
        super.onUserInteraction();

        // Cancel any notifications.
        try {
            notificationManager.cancelAll();
        } catch (SecurityException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop() {
        if (Config.DEBUG) {
            Log.d(TAG, "[onStop] invoked.  Unregistering progress receiver.");
        }

        // Must pair with the register in onStart; the null lets onStart build a new receiver next
        // time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
        mProgressReceiver = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Config.DEBUG) {
            Log.d(TAG, "[onDestroy] invoked");
        }

        // An unset preference counts as auto-update on, so the service is kept running by default.
        boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);
        if (isAutoUpdateOn) {
            if (Config.DEBUG) {
                Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is true, leaving service on.");
            }
        } else {
            if (Config.DEBUG) {
                Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is false, turning service off.");
            }
            // Only reached when auto-update is off; otherwise the service keeps grabbing after the
            // activity is gone.
            stopRssGrabberService();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is ignored and the list stays open.
        if (requestCode == REQUEST_CODE_VIEW_ITEM && resultCode == RESULT_CODE_APP_UPDATE) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Saves the scroll position for onResume: a first visible row of 0 stays 0, while a first
        // visible row of 5 is stored as 6.
        int topVisible = mListView.getFirstVisiblePosition();
        mLastTopItemPosition = topVisible == 0 ? 0 : topVisible + 1;

        // id is the row's _id, which the adapter has because the projection includes that column.
        showRssItem(id);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Menu/Context Menu Methods
    ///////////////////////////////////////////////////////////////////////////

    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();  // Remove previously inflated items before inflating again.
        // The menu resource depends on the unread-only state, so the menu is rebuilt each time it
        // is prepared.
        if (mShouldHideReadItems) {
            getMenuInflater().inflate(R.menu.main_menu_alt, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }

        // Kept so setProgressIconVisibility can swap its action view; the new item then gets the
        // current grabbing state.
        mRefreshMenuItem = menu.findItem(R.id.refresh_menu_item);
        setProgressIconVisibility(ZenNewsGrabberService.IsServiceGrabbing);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so matched cases need no assignment; only the default case clears it, and a
        // null item also returns true.
        boolean wasHandled = true;

        // Check for null.
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.mark_all_read_menu_item:
                    markAllRssItemsAsRead();
                    if (Config.DEBUG) {
                        Log.d(TAG, "marked all item items read.");
                    }
                    toggleEmptyListText();
                    break;

                case R.id.toggle_read_menu_item:
                    toggleUnreadOnly();
                    break;

                case R.id.preferences_menu_item:
                    Intent intent = new Intent(NewsListActivity.this, PreferencesActivity.class);
                    startActivity(intent);
                    break;

                case R.id.preferences_menu_about:
                    DialogHelper.showAboutDialog(this);
                    break;

                case R.id.refresh_menu_item:
                    // Refresh is requested by a local broadcast, not by a direct service call;
                    // this activity registers only for progress broadcasts.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(App.ACTION_REFRESH_RSS_FEED));
                    break;

                case R.id.exit_menu_item: {
                    // With auto-update on, the user is asked whether updates should go on after
                    // exit; otherwise the service is stopped and the activity finishes at once.
                    boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_AUTO_UPDATE, true);
                    if (isAutoUpdateOn) {
                        showExitDialog();
                    } else {
                        stopRssGrabberService();
                        finish();
                    }
                }
                break;

                default:
                    wasHandled = false;
                    break;
            }

            // Track this action with Analytics
            CharSequence label = item.getTitle();
            // Every selected item, handled or not, is sent to analytics under its menu title,
            // unless the title is null.
            if (label != null) {
                AnalyticsManager.getInstance(this).trackButtonClick(this, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, label.toString());
            }
        }

        // Only items left unmatched by the switch reach the superclass.
        return wasHandled ? wasHandled : super.onOptionsItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows without a positive id get no context menu at all.
        if (menuInfo == null || acmi.id <= 0) {
            return;
        }

        getMenuInflater().inflate(R.menu.list_item_menu, menu);
        // For an item already read, the mark entry is relabelled "mark unread", and
        // onContextItemSelected flips the flag either way.
        if (isRssItemRead(acmi.id)) {
            MenuItem item = menu.findItem(R.id.mark_read_menu_item);
            item.setTitle(R.string.mnu_mark_unread);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean wasHandled = false;

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.read_menu_item:
                // Rows without a positive id do nothing but still count as handled.
                if (menuInfo != null && menuInfo.id > 0) {
                    showRssItem(menuInfo.id);
                }
                wasHandled = true;
                break;

            case R.id.mark_read_menu_item:
                if (menuInfo != null && menuInfo.id > 0) {
                    // Inverts the stored flag, so a read item becomes unread and an unread one
                    // becomes read.
                    setRssItemReadFlag(menuInfo.id, !isRssItemRead(menuInfo.id));
                    if (Config.DEBUG) {
                        Log.d(TAG, "marked item #" + menuInfo.id + " read.");
                    }
                    // The empty-list text is recomputed after the flag changes.
                    toggleEmptyListText();
                }
                wasHandled = true;
                break;
        }

        // Only item ids other than the two cases fall through to the superclass.
        return wasHandled ? true : super.onContextItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Updates the cursor adapter after the db contents have been changed.
     */
    private void updateCursorAdapter() {
        // Create adapter if necessary.
        if (mListView == null) {
            // List wiring is done once; the context menu listener routes long presses to
            // onCreateContextMenu.
            mListView = (ListView) findViewById(android.R.id.list);
            mListView.setEmptyView(findViewById(android.R.id.empty));
            mListView.setOnItemClickListener(this);
            mListView.setOnCreateContextMenuListener(this);
        }

        if (mAdapter == null) {
            // create a simple cursor adapter and set it to display
            // NOTE: must include _id for simple cursor adapter
            String[] from = new String[]{"_id", "TITLE", "CREATOR", "PUB_DATE", "IS_READ"};
            // Made with no cursor, which the loader later supplies through swapCursor. IS_READ has
            // no matching view id in the to array; the binder reads it straight from the cursor to
            // style the title.
            mAdapter = new SimpleCursorAdapter(getApplicationContext(),
                    R.layout.list_item, null, from, new int[]{R.id.txtRowId, R.id.txtTitle, R.id.txtSource, R.id.txtPubDate}, 0);
            // The binder takes over title, source and date binding; other columns get the
            // adapter's default binding.
            mAdapter.setViewBinder(new NewsDataViewBinder());
            mListView.setAdapter(mAdapter);
        }

        // Use the loader manager to do all DB interactions.
        getSupportLoaderManager().restartLoader(0, null, this);
        // Kept in step with the filter, since the empty view text depends on mShouldHideReadItems.
        toggleEmptyListText();
    }

    /**
     * Turns the READ_ONLY flag on or off.  Items marked as read will or won't be displayed.
     */
    private void toggleUnreadOnly() {
        // Flipping the flag alone changes nothing on screen; the loader restart in
        // updateCursorAdapter applies the new selection.
        mShouldHideReadItems = !mShouldHideReadItems;
        // Refresh view to reflect new-value.
        updateCursorAdapter();
    }

    /**
     * Calls the service to read all RSS items.
     */
    private void startRssGrabberService() {
        try {
            Intent svc = new Intent(this, ZenNewsGrabberService.class);
            startService(svc);
            if (Config.DEBUG) {
                Log.d(TAG, "[startRssGrabberService] service started.");
            }
        } catch (Exception e) {
            if (Config.ERROR) {
                // Failures to start the service are only logged, never rethrown, so the list still
                // opens.
                Log.e(TAG, "[startRssGrabberService] problem starting service: " + e);
            }
        }
    }

    private void stopRssGrabberService() {
        Intent svc = new Intent(this, ZenNewsGrabberService.class);
        // stopService returns false when no such service was running, and that case is logged as
        // an error.
        if (stopService(svc)) {
            if (Config.DEBUG) {
                Log.d(TAG, "[stopRssGrabberService] service stopped.");
            }
        } else {
            if (Config.ERROR) {
                Log.e(TAG, "[stopRssGrabberService] problem stopping service.");
            }
        }

    }

    /**
     * Determines if an item has already been read.
     */
    private boolean isRssItemRead(long id) {
        boolean isRead = false;

        // Single-row URI made by appending the item id to the table URI.
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id);
        // A missing row or a null cursor leaves the result false.
        Cursor c = managedQuery(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            // Only a stored value of exactly 1 counts as read here.
            isRead = (c.getInt(c.getColumnIndex("IS_READ")) == 1);
        }
        return isRead;
    }

    /**
     * Update's an RssItem's IS_READ flag to newReadFlag (true or false).
     */
    private void setRssItemReadFlag(long id, boolean newReadFlag) {
        ContentValues values = new ContentValues(1);
        values.put("IS_READ", (newReadFlag) ? Boolean.TRUE : Boolean.FALSE);

        // Updates only the row addressed by the appended id, with no extra selection.
        getContentResolver().update(ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id), values, null, null);
    }

    private void markAllRssItemsAsRead() {
        ContentValues values = new ContentValues(1);
        values.put("IS_READ", Boolean.TRUE);

        // No id and no selection, so every row in the table is marked read.
        getContentResolver().update(ZenNewsDb.RssItemTable.CONTENT_URI, values, null, null);
    }

    /**
     * Marks the specified news item as read and shows it in the ViewItemActivity.
     */
    private void showRssItem(long id) {
        // The item is marked read before the viewer opens, so the list shows it as read on return.
        setRssItemReadFlag(id, true);

        Intent intent = new Intent(this, ViewItemActivity.class);
        intent.putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, id);
        // Started for a result so an app-update result can close this list too.
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEM);
    }

    /**
     * Checks to see if current version is being run for the first time.
     */
    private void checkFirstLaunchNewVersion() {
        SharedPreferences prefsMain = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means a first-ever launch also counts as a new version.
        String lastRunVersion = prefsMain.getString(App.PREFERENCE_LAST_RUN_VERSION, "");

        // Compare current version with the one last run.
        boolean isFirstLaunchThisVersion;
        String thisVersion = BuildConfig.VERSION_NAME;
        // Case-insensitive compare: last run "1.2" and current "1.3" give true, while the same
        // name in other letter case gives false.
        if (TextUtils.isEmpty(lastRunVersion) || !thisVersion.equalsIgnoreCase(lastRunVersion)) {
            isFirstLaunchThisVersion = true;

        } else {
            isFirstLaunchThisVersion = false;
        }

        // Launched this version for first time, show what's new dialog.
        if (isFirstLaunchThisVersion) {
            if (Config.DEBUG) {
                Log.d(TAG, "New version run for first time: " + thisVersion + " [was: " + lastRunVersion + "]");
            }

            DialogHelper.showWhatsNewDialog(this);

            // Update preference so we don't do this again for the current version.
            SharedPreferences.Editor editor = prefsMain.edit();
            // Saving the version name ensures the dialog appears once per version.
            editor.putString(App.PREFERENCE_LAST_RUN_VERSION, thisVersion);

            // Clear the last update check time.
            editor.remove(App.PREFERENCE_LAST_UPDATE_CHECK_TIME);
            // commit writes synchronously, so the new version is saved before the activity goes
            // on.
            editor.commit();
        }
    }

    /**
     * Gets the numThreads preference.
     *
     * @return The numThreads number, or the default if an error occurred.
     */
    private int getNumberThreadsPreference() {
        // The default is returned only when parsing fails; an unset preference yields the string
        // "30", which parses to 30, while "abc" falls back to this default.
        int numThreads = App.DEFAULT_NUMBER_THREADS;
        String val = App.getPrefAsString(getApplicationContext(), App.PREFERENCE_NUMBER_THREADS, "30");
        try {
            numThreads = Integer.parseInt(val);
        } catch (NumberFormatException ex) {
            if (Config.ERROR) {
                Log.e(TAG, "[getNumberThreadsPreference] Exception: " + ex);
            }
        }
        return numThreads;
    }

    /**
     * Sets the empty list message according to the unread-only state.
     */
    private void toggleEmptyListText() {
        // Get the message text to display.
        String text = getString((mShouldHideReadItems) ? R.string.empty_list_read : R.string.empty_list_new);

        // Insert team name if necessary
        if (!mShouldHideReadItems) {
            // Only the message for the full list is a format string, filled with the team name.
            text = String.format(text, getString(R.string.team_name));
        }
        // Update the empty view text.
        TextView tv = (TextView) findViewById(android.R.id.empty);
        // Shown by the list view whenever the adapter is empty, through the view set in
        // updateCursorAdapter.
        tv.setText(text);
    }

    /**
     * Updates the progress bar or icon to show whether an active refresh is happening, and it's status.
     */
    private void setProgressIconVisibility(boolean showProgress) {
        // Null until onPrepareOptionsMenu has run, so earlier calls do nothing.
        if (mRefreshMenuItem != null) {
            if (showProgress) {
                // While grabbing, the refresh item shows this layout in place of its icon; a null
                // action view brings the icon back.
                mRefreshMenuItem.setActionView(R.layout.action_bar_refresh_menu_item);
            } else {
                mRefreshMenuItem.setActionView(null);
            }
        }
    }

    private void showExitDialog() {
        // Yes finishes and leaves the service running; No sends the service a cancel-updates
        // action, then stops it and finishes.
        new AlertDialog.Builder(NewsListActivity.this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.update_after_exit))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(NewsListActivity.this, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, getString(R.string.yes));
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(NewsListActivity.this, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, getString(R.string.no));
                        Intent svc = new Intent(NewsListActivity.this, ZenNewsGrabberService.class);
                        svc.setAction(App.ACTION_CANCEL_UPDATES);
                        // Sent through startService before the stop, so the service first gets the
                        // cancel action.
                        startService(svc);

                        stopRssGrabberService();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Formats the title, source and date columns of each row; returning false leaves a column to
     * the adapter's default binding.
     */
    class NewsDataViewBinder implements SimpleCursorAdapter.ViewBinder {

        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean wasHandled = true;
            // Column indexes are looked up on every call instead of being cached.
            int titleColumnIndex = cursor.getColumnIndex("TITLE");
            int creatorColumnIndex = cursor.getColumnIndex("CREATOR");
            int pubDateColumnIndex = cursor.getColumnIndex("PUB_DATE");
            int isReadColumnIndex = cursor.getColumnIndex("IS_READ");

            // Any nonzero stored value counts as read here, unlike isRssItemRead, which needs
            // exactly 1.
            boolean isRead = (cursor.getInt(isReadColumnIndex) != 0);

            if (columnIndex == titleColumnIndex) {
                TextView tv = (TextView) view;
                tv.setMaxLines(MAX_LINES_TITLE);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setText(Html.fromHtml(cursor.getString(titleColumnIndex)));

                ViewParent parent = tv.getParent();
                // The row background belongs to the title's grandparent; it changes only when the
                // title's direct parent is a LinearLayout.
                RelativeLayout layout = (RelativeLayout) parent.getParent();
                if (isRead) {
                    tv.setTypeface(Typeface.DEFAULT);
                    if (parent instanceof LinearLayout) {
                        layout.setBackgroundResource(R.color.bg_read_item);
                    }
                } else {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    if (parent instanceof LinearLayout) {
                        // Resource 0 removes the read-item background that a recycled row may
                        // still carry.
                        layout.setBackgroundResource(0);
                    }
                }
            } else if (columnIndex == creatorColumnIndex) {
                String author = cursor.getString(creatorColumnIndex);
                // Empty authors and authors that are http or https links are shown as the
                // unknown-source text before NewsItemHelper maps them.
                if (TextUtils.isEmpty(author) || author.startsWith("http:") || author.startsWith("https:")) {
                    author = getString(R.string.rss_source_unknown);
                }

                TextView tv = (TextView) view;
                tv.setText(NewsItemHelper.getSource(getApplicationContext(), author));

            } else if (columnIndex == pubDateColumnIndex) {
                String date = cursor.getString(pubDateColumnIndex);
                TextView tv = (TextView) view;
                // A missing date, or one that fails to format, clears a recycled row's old date.
                tv.setText(null);
                // A null date skips formatting and leaves the view empty.
                if (date != null) {
                    String formattedDate = DateHelper.formatDisplayDate(date);
                    if (formattedDate != null) {
                        tv.setText(formattedDate);
                    }
                }
            } else {
                // Unhandled columns, such as _id bound to txtRowId, get the adapter's default
                // binding.
                wasHandled = false;
            }

            return wasHandled;
        }
    }


    /**
     * Simple broadcast interface that can be used (via an Intent) to set the
     * progress bar or progress icon visibility for an activity.  Registered
     * receivers will be run on the UI Thread, so don't do any long running tasks!
     * <p/>
     * Data is stored in "progressVisibility" (boolean) extra.
     */
    private class ProgressIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false and removes the progress view.
            setProgressIconVisibility(intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, false));
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The number-threads preference value becomes the trailing id of CONTENT_LIMIT_URI.
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, getNumberThreadsPreference());
        String[] projection = null;
        // A null selection returns read and unread items alike.
        String selection = mShouldHideReadItems ? WHERE_CLAUSE_UNREAD_ONLY : null;
        String[] selectionArgs = null;
        // Newest items come first, and items with the same date are ordered by title.
        String sortOrder = "PUB_DATE DESC, TITLE ASC";
        return new CursorLoader(this,
                uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * swapCursor hands over the new cursor without closing the old one, which the loader still
     * owns.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        ((SimpleCursorAdapter) mListView.getAdapter()).swapCursor(cursor);
    }

    /**
     * Clears the adapter's cursor so it no longer uses one the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        ((SimpleCursorAdapter) mListView.getAdapter()).swapCursor(null);
    }
}
