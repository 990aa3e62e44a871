/*
 * Renders a Date as text in a named time zone. It uses one of three SimpleDateFormat patterns in
 * the English locale, or raw epoch milliseconds, and adjusts the offset pattern on older Android
 * versions.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public enum Format {

    ISO_SIMPLE("yyyy-MM-dd HH:mm:ss"),
    ISO_INSTANT("yyyy-MM-dd'T'HH:mm:ssXXX"),
    ISO_INSTANT_Z("yyyy-MM-dd'T'HH:mm:ssz"),
    /**
     * format never uses this string as a pattern, because TS is handled before any
     * SimpleDateFormat is built.
     */
    TS("Timestamp");

    private final String dateFormat;

    Format(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * TimeZone.getTimeZone yields GMT for an unknown ID, so an unrecognized tzName formats in GMT.
     * A new formatter is built per call, so no formatter is shared between threads.
     */
    public String format(Date date, String tzName) {
        if (this == TS) {
            return String.valueOf(date.getTime());
        } else if (this == ISO_INSTANT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat, Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone(tzName));
                return dateFormat.format(date);
            } else {
                // "XXX" is not supported on older platforms, fall back to "ZZZZZ"
                SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat.replace("XXX", "ZZZZZ"), Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone(tzName));
                String result = dateFormat.format(date);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // insert the colon into the zone offset
                    int ml = result.length() - 2;
                    result = result.substring(0, ml) + ":" + result.substring(ml);
                }
                return result;
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone(tzName));
            return dateFormat.format(date);
        }
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
