package com.zalbevan.android.app.sportsnews.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of news items. PUB_DATE holds the UTC time as "yyyy-MM-dd HH:mm:ss", which sorts as text
 * in time order.
 */
public final class DateHelper {

    public static final String PUB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "EEE, MMM d, h:mm a";

    private DateHelper() {
    }

    /**
     * @return the stored date in the phone's time zone, or null when it isn't a PUB_DATE
     */
    public static String formatDisplayDate(final String pubDate) {
        // A new parser is made on each call, because SimpleDateFormat is not thread-safe.
        final DateFormat parser = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects "2015-13-40 25:00:00" rather than rolling it into a later date.
        parser.setLenient(false);
        try {
            final Date date = parser.parse(pubDate);
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
