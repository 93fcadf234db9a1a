package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.text.Html;

/**
 * Text shown for a news item's source.
 */
public final class NewsItemHelper {

    private NewsItemHelper() {
    }

    /**
     * Feed names may carry markup or entities ("Bullets &amp; Wizards"); the row shows plain text.
     */
    public static String getSource(final Context ctx, final String creator) {
        return Html.fromHtml(creator).toString().trim();
    }
}
