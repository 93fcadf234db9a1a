/*
 * Loads one news row from the content provider by the id in the start intent and fills the title,
 * source, date and description views from its columns. It keeps the row's link for the open-link
 * button. HTML in the title and description is rendered to styled text, the source goes through
 * NewsItemHelper and the date through DateHelper. Screen views and button taps are reported to
 * AnalyticsManager.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.helper.NewsItemHelper;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;

/**
 * Shows one stored news item, with a way to open the full article.
 */
public class ViewItemActivity extends AppCompatActivity {

    // The same literal key that NewsListActivity writes.
    public static final String KEY_NEWS_ITEM_ID = "com.zalbevan.android.app.${_team?lower_case}news.KEY_NEWS_ITEM_ID";

    // Link to the full article.
    private String mLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_item);

        // A missing extra gives 0, which is then looked up as _id 0. When no row has the id, the
        // cursor is empty, the views keep their layout text and mLink stays null.
        long id = getIntent().getLongExtra(KEY_NEWS_ITEM_ID, 0);
        // This goes to the provider's single-item path, which adds "_id = ?" to the where clause.
        // A null projection returns every column, so the names read below must match the RSS_ITEM
        // columns.
        Cursor c = getContentResolver().query(
                ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id), null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                mLink = c.getString(c.getColumnIndex("LINK"));
                setText(R.id.view_item_title, Html.fromHtml(c.getString(c.getColumnIndex("TITLE"))));
                setText(R.id.view_item_source, NewsItemHelper.getSource(this, c.getString(c.getColumnIndex("CREATOR"))));
                // formatDisplayDate returns null for a PUB_DATE it can't parse, which leaves the
                // date view empty.
                setText(R.id.view_item_date, DateHelper.formatDisplayDate(c.getString(c.getColumnIndex("PUB_DATE"))));
                String description = c.getString(c.getColumnIndex("DESCRIPTION"));
                // DESCRIPTION may be NULL in the table, so an empty string is rendered instead.
                setText(R.id.view_item_description, Html.fromHtml(description == null ? "" : description));
            }
            // All values have been copied into Strings and views by now, so the cursor can be
            // closed here.
            c.close();
        }

        findViewById(R.id.view_item_open_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance(ViewItemActivity.this).trackButtonClick(ViewItemActivity.this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, getString(R.string.view_item_open_link));
                // mLink is null or empty when no row was found. The tap is then still tracked but
                // opens nothing.
                if (!TextUtils.isEmpty(mLink)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted each time the screen comes to the front, not only when it is created.
        AnalyticsManager.getInstance(this).trackPageView(this, "/ViewItem");
    }

    private void setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }
}
