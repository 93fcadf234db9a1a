/*
 * Exercises the content provider's URIs against rows written straight into its database: the full
 * list, a limit URI, the minimum and maximum index URIs, and a single-item URI. It also covers
 * single and bulk updates, a delete, and rejection of unknown paths. insert bypasses the provider
 * and uses the link as the title too. column joins one column of every returned row, newest
 * PUB_DATE first, into a semicolon-terminated string.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;

public class ZenNewsProviderTest extends AppTestBase {

    private long insert(String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put("TITLE", link);
        values.put("LINK", link);
        values.put("PUB_DATE", pubDate);
        // Returns the new row id, or -1 when SQLite rejects the row, which is how the duplicate
        // check below shows up.
        return ZenNewsProvider.mDb.insert("RSS_ITEM", null, values);
    }

    /** Values of the column in the rows that the URI gives. */
    private String column(Uri uri, String column, String selection) {
        StringBuilder values = new StringBuilder();
        // Ordering by PUB_DATE works because dates are stored as fixed-width text, which sorts in
        // time order.
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, "PUB_DATE DESC")) {
            while (c.moveToNext()) {
                values.append(c.getString(c.getColumnIndex(column))).append(';');
            }
        }
        return values.toString();
    }

    @Test
    public void queriesUpdatesAndDeletesStoredItems() {
        ContentResolver cr = app.getContentResolver();
        // An empty table gives an empty string rather than null.
        assertEquals("", column(RssItemTable.CONTENT_URI, "_id", null));
        long a = insert("a", "2026-12-01 10:00:00");
        long b = insert("b", "2026-12-02 10:00:00");
        long c = insert("c", "2026-12-03 10:00:00");
        // A row repeating an existing link and title is rejected even with a newer date.
        assertEquals("an article is stored once", -1, insert("a", "2026-12-04 10:00:00"));

        // The limit URI's last segment, 2 here, caps the result at the two newest rows, c then b.
        assertEquals("c;b;", column(ContentUris.withAppendedId(RssItemTable.CONTENT_LIMIT_URI, 2), "TITLE", null));
        // The min and max index URIs give the lowest and highest _id, here the first and third
        // rows inserted.
        assertEquals(a + ";", column(RssItemTable.CONTENT_MIN_INDEX_URI, "_id", null));
        assertEquals(c + ";", column(RssItemTable.CONTENT_MAX_INDEX_URI, "_id", null));
        Uri itemB = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, b);
        assertEquals("b;", column(itemB, "TITLE", null));

        ContentValues read = new ContentValues();
        read.put("IS_READ", true);
        assertEquals(1, cr.update(itemB, read, null, null));
        assertEquals("b;", column(RssItemTable.CONTENT_URI, "TITLE", "IS_READ = 1"));
        // Without an id, the update touches all three rows, including the one already read.
        assertEquals(3, cr.update(RssItemTable.CONTENT_URI, read, null, null));
        // Dates compare as text, so only a, the one row older than b, is deleted.
        assertEquals(1, cr.delete(RssItemTable.CONTENT_URI, "PUB_DATE < ?", new String[]{"2026-12-02 10:00:00"}));
        assertEquals("c;b;", column(RssItemTable.CONTENT_URI, "TITLE", null));

        Uri unknown = Uri.parse("content://" + ZenNewsDb.AUTHORITY + "/unknown");
        // Paths the provider does not match make both query and update throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.update(unknown, read, null, null));
    }
}
