package com.zalbevan.android.app.sportsnews.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.BuildConfig;

/**
 * The news database: one RSS_ITEM table of stored articles.
 */
public class ZenNewsDb extends SQLiteOpenHelper {

    /**
     * Built from the application id, so builds with different ids don't claim the same authority.
     * ZenNewsProvider's UriMatcher uses this same value.
     */
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    private static final String DATABASE_NAME = "zennews.db";
    private static final int DATABASE_VERSION = 1;

    public static final class RssItemTable {
        private RssItemTable() {
        }

        public static final String TABLE_NAME = "RSS_ITEM";

        /** All items; with an appended _id, that one item. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rss_item");
        /** Items up to the row limit appended to it. */
        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + AUTHORITY + "/rss_item_limit");
        /** One row whose _id is the lowest stored _id. */
        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + AUTHORITY + "/rss_item_min_index");
        /** One row whose _id is the highest stored _id. */
        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + AUTHORITY + "/rss_item_max_index");
    }

    public ZenNewsDb(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when zennews.db doesn't exist yet. With AUTOINCREMENT, an _id is never reused and
     * later inserts get higher ids.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // An article is known by its link, so one that is fetched again is not stored twice.
        db.execSQL("CREATE TABLE " + RssItemTable.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "TITLE TEXT, "
                + "LINK TEXT NOT NULL UNIQUE, "
                + "DESCRIPTION TEXT, "
                + "PUB_DATE TEXT, "
                + "CREATOR TEXT, "
                + "AUTHOR TEXT, "
                + "CONTENT TEXT, "
                + "IS_READ INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
