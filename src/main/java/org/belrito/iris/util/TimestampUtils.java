/*
 * Formats the current time for stored XML and turns a presence expiry, given as epoch milliseconds
 * or ISO 8601 text, into a localized "until" label. formatExpiry relies on parse, which tries a
 * number first and then two ISO patterns, and returns null when nothing fits.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.verizon.business.digital.mobile.connect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps for stored XML and the expiry labels of presence. */
public class TimestampUtils {

    /** Now in ISO 8601 with milliseconds and zone offset, for example 2024-05-01T10:15:30.000+0000. */
    public static String currentTimestamp() {
        // A new SimpleDateFormat is made on every call because instances are not thread-safe;
        // Locale.US keeps the digits ASCII, and the zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /**
     * "until <time>" for an expiry given as ISO 8601 or epoch millis; a day other than today also
     * shows the date. Text that cannot be read is returned as it is.
     */
    public static String formatExpiry(Context context, String expTime) {
        Date date = parse(expTime);
        if (date == null) {
            return expTime;
        }
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // For today only the time shows; any other day, past or future, adds the abbreviated month
        // and day.
        if (!DateUtils.isToday(date.getTime())) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return context.getString(R.string.presence_until, DateUtils.formatDateTime(context, date.getTime(), flags));
    }

    private static Date parse(String time) {
        try {
            // Plain digits are read as epoch milliseconds; anything else, including null, throws
            // NumberFormatException and moves on to the ISO patterns.
            return new Date(Long.parseLong(time));
        } catch (NumberFormatException notMillis) {
            // The pattern with milliseconds is tried before the one without; XXX accepts Z or an
            // offset with a colon such as +02:00.
            for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
                try {
                    // SimpleDateFormat.parse(null) throws NullPointerException, which is caught
                    // like any other parse failure.
                    return new SimpleDateFormat(pattern, Locale.US).parse(time);
                } catch (ParseException | NullPointerException ignored) {
                }
            }
        }
        // Reached only when no pattern matched; formatExpiry then shows the raw text.
        return null;
    }
}
