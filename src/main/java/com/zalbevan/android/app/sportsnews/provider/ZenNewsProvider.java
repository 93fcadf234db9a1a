/*
 * Maps five content URIs onto the RSS_ITEM table of the database opened in onCreate: the whole
 * table, one row by _id, the first N rows, and the smallest or largest _id. Reads and writes go
 * through the static mDb, which inserting code also uses directly, so insert is refused here.
 * Every query cursor is registered for change notices. update and delete notify both list URIs
 * when at least one row changed.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

/**
 * Content provider of the stored news items.
 */
public class ZenNewsProvider extends ContentProvider {

    /** Open database; the grabber service batch-inserts through it. */
    public static SQLiteDatabase mDb;

    /**
     * Codes returned by URI_MATCHER. They only need to differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    private static final int ITEMS = 1;
    private static final int ITEM_ID = 2;
    private static final int ITEMS_LIMIT = 3;
    private static final int MIN_INDEX = 4;
    private static final int MAX_INDEX = 5;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY, "rss_item", ITEMS);
        // "#" matches only digits, so the ITEM_ID and ITEMS_LIMIT paths always receive a numeric
        // last segment.
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY, "rss_item/#", ITEM_ID);
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY, "rss_item_limit/#", ITEMS_LIMIT);
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY, "rss_item_min_index", MIN_INDEX);
        URI_MATCHER.addURI(ZenNewsDb.AUTHORITY, "rss_item_max_index", MAX_INDEX);
    }

    @Override
    public boolean onCreate() {
        // Opened once when the provider is created and kept open. getWritableDatabase runs
        // ZenNewsDb.onCreate on first use to make the table.
        mDb = new ZenNewsDb(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Lists are told of changes to all items and to limited lists alike.
        Uri notificationUri = RssItemTable.CONTENT_URI;
        // The MIN_INDEX and MAX_INDEX cases ignore projection, selection, arguments and sort
        // order.
        switch (URI_MATCHER.match(uri)) {
            case ITEMS:
                cursor = mDb.query(RssItemTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEM_ID:
                // Example: rss_item/42 with selection "IS_READ = 0" and no arguments becomes
                // "(IS_READ = 0) AND (_id = ?)" with arguments ["42"].
                cursor = mDb.query(RssItemTable.TABLE_NAME, projection, whereId(selection), withId(uri, selectionArgs), null, null, sortOrder);
                break;
            case ITEMS_LIMIT:
                // For rss_item_limit/20, 20 becomes the LIMIT clause, so the caller's sortOrder
                // decides which 20 rows come back.
                cursor = mDb.query(RssItemTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder,
                        String.valueOf(ContentUris.parseId(uri)));
                // Limited lists listen on their own URI. notifyChange sends on both URIs so they
                // still see every update and delete.
                notificationUri = RssItemTable.CONTENT_LIMIT_URI;
                break;
            case MIN_INDEX:
                // On an empty table MIN and MAX still return one row, with a NULL _id. Callers
                // must check for NULL rather than for an empty cursor.
                cursor = mDb.rawQuery("SELECT MIN(_id) AS _id FROM " + RssItemTable.TABLE_NAME, null);
                break;
            case MAX_INDEX:
                cursor = mDb.rawQuery("SELECT MAX(_id) AS _id FROM " + RssItemTable.TABLE_NAME, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The raw min/max cursors also get the all-items URI, so they are told of the same changes
        // as the lists.
        cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ITEMS:
                count = mDb.update(RssItemTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ITEM_ID:
                // Same where clause and argument merge as the single-item query above.
                count = mDb.update(RssItemTable.TABLE_NAME, values, whereId(selection), withId(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Nothing is sent when no row matched, so observers don't requery for nothing.
        notifyChange(count);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the whole-table URI may delete. Removing one item needs a selection on _id here.
        if (URI_MATCHER.match(uri) != ITEMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = mDb.delete(RssItemTable.TABLE_NAME, selection, selectionArgs);
        notifyChange(count);
        return count;
    }

    /**
     * The grabber service inserts through mDb directly.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Callers write through mDb instead. Rows added that way send no change notice from this
        // class.
        throw new UnsupportedOperationException("Insert through ZenNewsProvider.mDb");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    private static String whereId(String selection) {
        // Returns just the id clause when selection is empty, otherwise "(selection) AND (_id =
        // ?)".
        return DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        // The id goes last to line up with the "?" that whereId puts after the caller's clause.
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    private void notifyChange(int count) {
        if (0 < count) {
            getContext().getContentResolver().notifyChange(RssItemTable.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
        }
    }
}
