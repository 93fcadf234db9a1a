/*
 * Keeps a local article table filled from a remote news web service. A background service
 * downloads articles, inserts them into the provider's SQLite database, trims old rows and posts a
 * notification when the highest row id grows. Fetches start in two ways. A one-shot Timer runs
 * when the service is created with no alarm pending, or when a local refresh broadcast arrives. A
 * repeating AlarmManager alarm restarts this service with the update action. Every path ends in
 * UpdateTask, whose background work calls loadAndStoreFeed; that method guards itself with the
 * shared grabbing flag and stores a poll timestamp so later requests ask only for newer articles.
 */
package com.zalbevan.android.app.sportsnews.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.helper.ConnectivityHelper;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.model.Article;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsProvider;
import com.zalbevan.android.app.sportsnews.webservice.request.SmashRequestNewsInterceptor;
import com.zalbevan.android.app.sportsnews.webservice.request.SportsMashNewsService;
import com.zalbevan.android.app.sportsnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.deserializer.GetNewsArticlesResponseDeserializer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class ZenNewsGrabberService extends Service {
    private static final String TAG = ZenNewsGrabberService.class.getSimpleName();

    /**
     * Default endpoint; getNewsArticles uses it only when the system property it reads is unset.
     */
    private static final String SPORTS_MASH_NEWS_SERVICE_URI = "https://services.newsfeed.example/v1/news/";
    public static final String SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES = "/get_news_articles.json";

    /**
     * Static, so it reflects the most recent instance: set true in onCreate and false in
     * onDestroy.
     */
    public static boolean IsServiceRunning = false;
    /**
     * Written only through setIsCurrentlyGrabbing, which also broadcasts the new value; true while
     * loadAndStoreFeed is fetching and storing.
     */
    public static boolean IsServiceGrabbing = false;

    // max number of cached items
    // when exceeding this, old items get
    // purged when new items are loaded
    private static final int MAX_NUMBER_OF_THREADS = 30;

    // delay (in milliseconds) before the
    // single-shot retrieval of rss items
    private static final int TIMER_SINGLESHOT_DELAY = 100;

    private AlarmManager mAlarmManager; // scheduler to fire refresh event

    private Intent mUpdateIntent;   // used when creating pending intent
    private PreferenceChangedReceiver mPreferenceChangedReceiver; // preference change receiver
    private RefreshFeedReceiver mRefreshFeedReceiver;   // refresh rss feed receiver

    private Timer mTimer = null;


    /**
     * Built in onCreate from the package name plus ".notif"; the same id names the channel and is
     * passed to every notification builder.
     */
    private String notifChannelId;
    private NotificationManagerCompat notificationManager;


    @Override
    public IBinder onBind(Intent intent) {
        // Can't bind, this is a dumb timer
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel is set up before the timer or receivers can start a fetch, because on API
        // 26+ a notification posted to a missing channel is not shown.
        notificationManager = NotificationManagerCompat.from(this);
        notifChannelId = getApplicationContext().getPackageName() + ".notif";
        initNotificationChannel();

        mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // This component and action identify the alarm's PendingIntent; the FLAG_NO_CREATE lookups
        // in startService, onStart and handlePreferenceChange find the alarm only because they
        // rebuild it from this same intent.
        mUpdateIntent = new Intent(this, ZenNewsGrabberService.class);
        mUpdateIntent.setAction(App.ACTION_UPDATE);

        IsServiceRunning = true;

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // register refresh feed receiver
        mRefreshFeedReceiver = new RefreshFeedReceiver();
        // Local broadcasts stay inside the app process, so only the app itself can send refresh or
        // preference-change events here.
        IntentFilter intentFilter = new IntentFilter(App.ACTION_REFRESH_RSS_FEED);
        localBroadcastManager.registerReceiver(mRefreshFeedReceiver, intentFilter);

        // register preference changed receiver
        mPreferenceChangedReceiver = new PreferenceChangedReceiver();
        intentFilter = new IntentFilter(App.ACTION_PREFERENCES_CHANGED);
        localBroadcastManager.registerReceiver(mPreferenceChangedReceiver, intentFilter);

        if (Config.INFO) {
            Log.i(TAG, "[onCreate] starting service");
        }

        // This is the private timer setup below, not Context.startService.
        startService(); // initialize timer
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

        // The intent can be null when the system restarts the service after killing it; such a
        // start does nothing beyond onCreate.
        if (intent != null) {

            String action = intent.getAction();
            if (action != null) {
                // Alarm firings arrive here; this task gets no looper, so its onPostExecute has
                // nothing to quit.
                if (action.equals(App.ACTION_UPDATE)) {
                    UpdateTask task = new UpdateTask(this);
                    task.execute();
                } else if (action.equals(App.ACTION_CANCEL_UPDATES)) {
                    // FLAG_NO_CREATE returns the existing intent or null and never creates one.
                    // Both cancels are needed: cancel() makes later lookups return null, and
                    // AlarmManager.cancel removes the scheduled alarm.
                    final PendingIntent pendingIntent =
                            PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);
                    if (pendingIntent != null) {
                        pendingIntent.cancel();
                        mAlarmManager.cancel(pendingIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (Config.INFO) {
            Log.i(TAG, "[onDestroy] stopping service");
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers were registered in onCreate; unregistering them stops the
        // LocalBroadcastManager from holding this destroyed instance.
        localBroadcastManager.unregisterReceiver(mRefreshFeedReceiver);
        localBroadcastManager.unregisterReceiver(mPreferenceChangedReceiver);
        stopService();

        IsServiceRunning = false;
    }

    /**
     * Start the timer
     */
    private void startService() {

        // A non-null result means an alarm already exists, so creation then starts no immediate
        // fetch and leaves that alarm as scheduled.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);

        // no updates are currently pending, execute one immediately
        if (pendingIntent == null) {
            startSingleRunTimer();

            // Auto update counts as on when the preference has never been set.
            boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(),
                    App.PREFERENCE_AUTO_UPDATE, true);
            if (isAutoUpdateOn)
                startAutoRunAlarm();

        }
    }

    /**
     * Stop the timer
     */
    private void stopService() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Called when preference has changed, resets the timer
     */
    private void handlePreferenceChange() {

        boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(),
                App.PREFERENCE_AUTO_UPDATE, true);
        // Scheduling again with an equal PendingIntent replaces the old alarm, so a new frequency
        // counts from now rather than from the last firing.
        if (isAutoUpdateOn)
            startAutoRunAlarm();
        else {
            final PendingIntent pendingIntent =
                    PendingIntent.getService(this, 0, mUpdateIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                pendingIntent.cancel();
                mAlarmManager.cancel(pendingIntent);
            }
        }

        // Creating a channel with an id that already exists does not make a second channel, so
        // this repeat call is harmless.
        initNotificationChannel();
    }

    /**
     * Called to start a timer that fires only once
     * for when user refreshes the view
     */
    private void startSingleRunTimer() {

        if (Config.DEBUG) {
            Log.d(TAG, "[startSingleRunTimer] starting single-shot timer.");
        }

        // Each Timer owns its own thread; the task runs on it after TIMER_SINGLESHOT_DELAY, 100
        // ms.
        Timer timer = new Timer();

        // Each call makes a new Timer that is not stored in mTimer, so stopService does not cancel
        // it; its task cancels it once the fetch is done.
        timer.schedule(createTimerTask(this, timer), TIMER_SINGLESHOT_DELAY);
    }

    /**
     * Called to start a timer that fires based on user preference
     */
    private void startAutoRunAlarm() {
        // The preference holds an index into a minutes array. For example, index "2" with a 60 at
        // that position gives 60 × 60,000 = 3,600,000 ms. A value that is not a decimal integer
        // makes Integer.parseInt throw.
        long autoRunFrequency = this.getUpdateFrequencyPreference();

        // RTC_WAKEUP fires even while the device sleeps. The first firing is one full interval
        // from now; immediate fetches come from the single-shot timer. Flags 0 reuse or create the
        // PendingIntent for mUpdateIntent, which is the one the FLAG_NO_CREATE lookups later find.
        mAlarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + autoRunFrequency, autoRunFrequency,
                PendingIntent.getService(this, 0, mUpdateIntent, 0)
        );
    }

    private synchronized boolean getIsCurrentlyGrabbing() {
        return IsServiceGrabbing;
    }

    /**
     * Both accessors lock this instance. Each change is broadcast so the activity can show or hide
     * its progress indicator; it is set true before a fetch and false after it.
     */
    private synchronized void setIsCurrentlyGrabbing(boolean value) {
        IsServiceGrabbing = value;

        // communicate the progress visibility to activity
        Intent intent = new Intent(App.ACTION_SET_PROGRESS_VISIBILITY);
        intent.putExtra(App.EXTRA_PROGRESS_VISIBILITY, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void loadAndStoreFeed() {

        // A fetch already in progress makes this call return without touching the network or
        // database.
        if (getIsCurrentlyGrabbing()) {

            if (Config.INFO) {
                Log.i(TAG, "[loadAndStoreFeed] Retrieve already in progress.");
            }

        } else if (ConnectivityHelper.isAnyNetworkAvailable(this, false)) {

            // Raised before the network call so receivers and timers that check the flag skip
            // their own fetch meanwhile.
            setIsCurrentlyGrabbing(true);

            int maxId = 0;

            boolean shouldShowNotification = App.getPrefAsBool(getApplicationContext(),
                    App.PREFERENCE_ENABLE_NOTIFICATIONS, true);


            // hold on to the current max item id
            // for posting notification patterns
            if (shouldShowNotification) {
                // maxId is the baseline for spotting new rows. It stays 0 when notifications are
                // off and is then never read.
                maxId = getMaxRssItemId();
            }

            // Blocking network call; this method runs on the AsyncTask worker thread. A null
            // response means the request failed, so nothing is stored and the poll timestamp is
            // kept.
            GetNewsArticlesResponse response = getNewsArticles();
            if (response != null) {

                List<Article> articles = response.getArticles();
                if (articles != null && articles.size() > 0) {

                    // vacuum the response feed into the database
                    int numInserted = batchInsertItems(articles);
                    // Purging and notifying happen only when at least one row was new, so a
                    // response made of already-stored articles changes nothing but the poll
                    // timestamp.
                    if (0 < numInserted) {

                        // if we inserted rows, then enforce the number
                        // of rows we're allowed to cache
                        int numPurged = enforceDatabaseThreadCount();
                        if (Config.DEBUG) {
                            Log.d(TAG, "[loadAndStoreFeed] Purged " + numPurged + " expired items from database.");
                        }

                        if (shouldShowNotification) {
                            int newMaxId = getMaxRssItemId();
                            // Example: the max id was 120 before the insert and 125 after, so a
                            // notification is posted. An equal max posts nothing.
                            if (newMaxId > maxId) {
                                showNotification();
                            } else if (newMaxId < maxId) {
                                // got fewer items then before
                                // check if we may have wrapped
                                if (Config.DEBUG) {
                                    Log.d(TAG, "[loadAndStoreFeed] new max is less than previous, did we wrap?");
                                }

                                // A notification is also posted when the new max falls below the
                                // current min id reported by the provider.
                                int minId = getMinRssItemId();
                                if (newMaxId < minId) {
                                    // we wrapped
                                    if (Config.DEBUG) {
                                        Log.d(TAG, "[loadAndStoreFeed] new max is less than min, looks like we wrapped!");
                                    }
                                    showNotification();
                                }
                            }
                        }
                    }
                }

                //Store next poll timestamp so that update return only data with timestamp value bigger than this.
                String nextPollTimestamp = response.getNextPollTimestamp();
                // Stored even when the article list was empty or every insert was a duplicate, so
                // the next request starts from the server's timestamp.
                if(!TextUtils.isEmpty(nextPollTimestamp)) {
                    SharedPreferencesManager.getInstance(this).setLastRequestTime(nextPollTimestamp);
                }
            }

            setIsCurrentlyGrabbing(false);
        } else {

            if (Config.INFO) {
                Log.i(TAG, "[loadAndStoreFeed] Network not available, bailing...");
            }
        }
    }

    private int batchInsertItems(List<Article> items) {

        int numInserted = 0;

        // Writes straight to the provider's static database handle rather than through
        // ContentResolver, so observers get no automatic change notice; the notifyChange calls
        // below supply it.
        SQLiteDatabase db = ZenNewsProvider.mDb;
        // With no open database or no items, nothing is written and 0 is returned.
        if (db != null && items != null && items.size() > 0) {

            try {
                // One transaction wraps the whole batch. A constraint failure caught inside the
                // loop skips only that row and does not abort the batch.
                db.beginTransaction();

                for (Article item : items) {

                        long numAffected = 0;
                        try {
                            // insert returns the new row id, or -1 when the row is not written, so
                            // only positive results count as inserted.
                            numAffected = db.insert(RssItemTable.TABLE_NAME, null, itemToValues(item));
                        }

                        // ignore items that were already stored and
                        // any other constraint exceptions (be lenient)
                        catch (SQLiteConstraintException e) {
                        }

                        if (0 < numAffected) {
                            numInserted++;
                        }
                }

                // Without this mark, endTransaction rolls back every insert of the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (0 < numInserted) {

            final ContentResolver cr = getContentResolver();
            // Both the full and the limited item URIs are notified, so cursors on either one
            // requery.
            cr.notifyChange(RssItemTable.CONTENT_URI, null);
            cr.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
        }

        return numInserted;
    }
    private ContentValues itemToValues(Article item) {

        ContentValues values = new ContentValues();

        // Column names are string literals and must match the table's schema exactly.
        values.put("TITLE", item.getTitle());
        values.put("LINK", item.getUri());
        values.put("DESCRIPTION", item.getDescription());
        // PUB_DATE is what enforceDatabaseThreadCount sorts and purges by.
        values.put("PUB_DATE", item.getCreatedOn());
        values.put("CREATOR", item.getFeedName());
        values.put("AUTHOR", item.getAuthor());

        //Update blank content field
        values.put("CONTENT", "");

        // new items are always unread
        values.put("IS_READ", false);

        return values;
    }

    private int enforceDatabaseThreadCount() {

        int numItemsPurged = 0;
        Cursor cursor = null;

        try {
            final ContentResolver contentResolver = getContentResolver();

            // Newest first, with the title as a tie-breaker, so position 29 is the 30th newest
            // row.
            cursor = contentResolver.query(
                    RssItemTable.CONTENT_URI,
                    new String[]{"PUB_DATE"},
                    null, null, "PUB_DATE DESC, TITLE ASC");

            // With 35 rows, the cursor lands on row 30 and its date D becomes the cutoff. With
            // fewer than 30 rows, moveToPosition fails and nothing is deleted.
            if (cursor != null && cursor.moveToPosition(MAX_NUMBER_OF_THREADS - 1)) {

                String pubDate = cursor.getString(cursor.getColumnIndex("PUB_DATE"));
                // Only rows strictly older than the cutoff are deleted. Rows sharing the cutoff
                // date survive, so more than 30 rows can remain.
                numItemsPurged = contentResolver.delete(
                        RssItemTable.CONTENT_URI,
                        "PUB_DATE < ?",
                        new String[]{pubDate});
            }
        } catch (Exception e) {
            if (Config.ERROR) {
                Log.e(TAG, "[enforceDatabaseThreadCount] Exception: " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numItemsPurged;
    }

    private int getMinRssItemId() {
        return getMinOrMaxRssItemId(RssItemTable.CONTENT_MIN_INDEX_URI);
    }

    private int getMaxRssItemId() {
        return getMinOrMaxRssItemId(RssItemTable.CONTENT_MAX_INDEX_URI);
    }

    /**
     * Each provider URI is read for one row's _id. When there are no rows or the query fails, 0 is
     * returned, which loadAndStoreFeed uses as its baseline.
     */
    private int getMinOrMaxRssItemId(Uri uri) {

        int id = 0;
        Cursor cursor = null;

        try {
            final ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(uri, new String[]{"_id"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            if (Config.ERROR) {
                Log.e(TAG, "[getMinOrMaxRssItemId] Exception: " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    private String removeEmbeddedHtml(String input) {

        String result = input;

        if (!TextUtils.isEmpty(input)) {
            final String HTML_INDICATOR = "<";

            int begin = input.indexOf(HTML_INDICATOR);
            if (0 < begin) {
                int end = input.indexOf(">");
                if (end > begin) {
                    result = input.substring(0, begin);
                }
            }
        }

        return result;
    }

    private TimerTask createTimerTask(final Context context, final Timer timer) {

        return new TimerTask() {

            @Override
            public void run() {

                if (Config.INFO) {
                    Log.i(TAG, "[run] timer elapsed, retrieving rss feed");
                }

                // prepare a looper for this timer thread
                Looper.prepare();

                // instantiate a new reader thread and execute it...
                UpdateTask task = new UpdateTask(context);
                // UpdateTask.onPostExecute quits this looper, which ends the Looper.loop call
                // below once the fetch is done.
                task.mLooper = Looper.myLooper();
                task.execute();

                // process events on this thread's looper until the task quits it
                Looper.loop();
                // This runs only after the task has quit the looper and Looper.loop has returned.
                Looper.myLooper().quit();
                // Cancelling ends this Timer's thread, so each one-shot fetch leaves no idle
                // thread behind.
                timer.cancel();
            }
        };
    }

    private void showNotification() {

        if (Config.DEBUG) {
            Log.d(TAG, "[showNotification] posting notification");
        }

        // The title set here is replaced by notify_new_title below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notifChannelId)
                        .setSmallIcon(R.drawable.ic_stat_notif_icon)
                        .setContentTitle(getString(R.string.notify_new));

        int defaults = 0;
        // Sound and vibration come from the system defaults; the color tints the small icon on
        // versions that support it.
        defaults |= Notification.DEFAULT_SOUND;
        defaults |= Notification.DEFAULT_VIBRATE;
        builder.setColor(Color.WHITE);

        String contentTitle = getString(R.string.notify_new_title);
        String contentText = getString(R.string.notify_new_text);

        Intent notifIntent = new Intent(this, NewsListActivity.class);
        // SINGLE_TOP reuses the news list when it is already on top instead of stacking another
        // copy.
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notifContentIntent =
                PendingIntent.getActivity(this, 0, notifIntent, 0);


        builder.setDefaults(defaults);
        builder.setAutoCancel(true);
        Notification notif = builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(notifContentIntent)
                .build();

        // The fixed id 0 replaces any earlier new-items notification instead of adding another
        // one.
        notificationManager.notify(0, notif);
    }


    /**
     * Retrieve preferred update frequency as long
     */
    private long getUpdateFrequencyPreference() {

        // retrieve the update frequency index from preferences
        String updateFrequency = App.getPrefAsString(getApplicationContext(),
                App.PREFERENCE_UPDATE_FREQUENCY, App.DEFAULT_VALUE_UPDATE_FREQ);

        // convert the index to int
        int index = Integer.parseInt(updateFrequency);

        // get the correct update frequency minutes from resources
        long minutes = App.getResourceArrayInt(this,
                R.array.pref_list_update_freq_minutes, index);

        // convert the minutes to milliseconds
        return (minutes * DateUtils.MINUTE_IN_MILLIS);
    }

    //Get articles from service (SportsMashNews service)
    private GetNewsArticlesResponse getNewsArticles() {
        // Stays null on any failure or unexpected response type, which loadAndStoreFeed treats as
        // nothing fetched.
        GetNewsArticlesResponse retval = null;

        //Create custom gson with a deserializer for the response interface.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The service method returns the ISmashResponse interface, so Gson needs this deserializer
        // to build a concrete response.
        gsonBuilder.registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer());
        Gson gson = gsonBuilder.create();

        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
        // The system property points the service at another server, such as the stand-in on this machine.
        restAdapterBuilder.setEndpoint(System.getProperty("sportsnews.newsServiceUri", SPORTS_MASH_NEWS_SERVICE_URI));
        restAdapterBuilder.setConverter(new GsonConverter(gson));

        //Add interceptor applied to each request
        SmashRequestNewsInterceptor requestInterceptor = new SmashRequestNewsInterceptor();
        // The interceptor runs on every request made through this adapter.
        restAdapterBuilder.setRequestInterceptor(requestInterceptor);

        RestAdapter restAdapter = restAdapterBuilder.build();
        SportsMashNewsService service = restAdapter.create(SportsMashNewsService.class);

        try {
            int sportsMashLeagueId = getResources().getInteger(R.integer.service_league_id);
            int sportsMashTeamId = getResources().getInteger(R.integer.service_team_id);
            // Empty until a response has supplied a next poll timestamp. After that, only newer
            // articles are requested; the first request asks for all of them.
            String fromTs = SharedPreferencesManager.getInstance(this).getLastRequestTime();

            ISmashResponse response;
            if(!TextUtils.isEmpty(fromTs)) {
                response = service.getNewsArticles(sportsMashLeagueId, sportsMashTeamId, fromTs);
            } else {
                response = service.getNewsArticles(sportsMashLeagueId, sportsMashTeamId);
            }
            // Any other ISmashResponse type leaves the result null.
            if (response instanceof GetNewsArticlesResponse) {
                retval = (GetNewsArticlesResponse) response;
            }
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
        }

        if (retval != null) {
            // Sorted before return, so articles are inserted in the response's own order.
            retval.sort();
        }

        return retval;
    }

    private void initNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notif_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // IMPORTANCE_DEFAULT lets the system play sound; together with the builder's defaults,
            // new-item notifications may sound and vibrate.
            NotificationChannel channel = new NotificationChannel(notifChannelId, name, importance);

            channel.setLightColor(Color.WHITE);
            channel.enableVibration(true);
            channel.setShowBadge(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.createNotificationChannel(channel);
        }

    }

    /**
     * Task that loads the feed and stores it in the database
     */
    private class UpdateTask extends AsyncTask {
        public UpdateTask(Context context) { }

        /** The timer thread's looper, quit once the task is done; null when not run by a timer. */
        Looper mLooper;

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the thread that owns the AsyncTask's handler. Quitting the timer thread's
            // looper lets its run method go on to cancel the Timer.
            super.onPostExecute(o);
            if (mLooper != null) {
                mLooper.quit();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The network and database work runs on the AsyncTask worker thread, off the main
            // thread.
            loadAndStoreFeed();
            return null;
        }
    }

    /**
     * Broadcast receiver for auto-refresh time changes
     */
    private class PreferenceChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Config.INFO) {
                Log.i(TAG, "[PreferenceChangedReceiver.onReceive] Timer preference changed!");
            }

            // The handler reschedules or cancels the alarm from the current auto-update setting
            // and refreshes the notification channel.
            handlePreferenceChange();
        }
    }

    /**
     * Broadcast receiver for manual refresh requests
     */
    private class RefreshFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A refresh that arrives during a fetch is dropped, not queued; the broadcast progress
            // state lets the UI show the fetch still in progress.
            if (!getIsCurrentlyGrabbing()) {
                startSingleRunTimer();
            }
        }
    }
}
