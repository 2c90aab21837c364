/*
 * Formats epoch milliseconds with a pattern, and derives from it both a readable day and a numeric
 * day id.
 */
package com.lanlevan.vrcamera.libs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Epoch milliseconds as text in the default time zone.
 */
public class DateFormats {
    public static String format(long time, String pattern) {
        // Each call builds its own SimpleDateFormat, so callers on different threads never share
        // one unsynchronized formatter.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * The day, e.g. "2024-01-02".
     */
    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * The day as a number, e.g. 20240102, so times of one day share an id.
     */
    public static long getDateId(long time) {
        return Long.parseLong(format(time, "yyyyMMdd"));
    }
}
