package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.zalbevan.android.app.sportsnews.R;

/**
 * Text shown for a news item's source.
 */
public final class NewsItemHelper {

    private NewsItemHelper() {
    }

    /**
     * An empty creator or one that is a URL is the unknown source. Feed names may carry markup or
     * entities ("Bullets &amp; Wizards"); the source shows as plain text.
     */
    public static String getSource(final Context ctx, final String creator) {
        if (TextUtils.isEmpty(creator) || creator.startsWith("http:") || creator.startsWith("https:")) {
            return ctx.getString(R.string.rss_source_unknown);
        }
        // trim drops the whitespace and line breaks that fromHtml leaves around the text.
        return Html.fromHtml(creator).toString().trim();
    }
}
