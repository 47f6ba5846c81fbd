/*
 * Builds SimpleDateFormat patterns from a fixed date part, an optional day-of-week prefix and a
 * time part with or without seconds, then formats the date. The time zone given is used, or the
 * JVM default when it is null.
 */
package com.hp.mx.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates and times the way the product shows them, e.g. "06-Sep-2004, 14:15:07" or,
 * with the day, "Mon, 06-Sep-2004, 14:15:07". The seconds are optional.
 */
public final class XeDateAndTime {

    private static final String DATE = "dd-MMM-yyyy";
    private static final String DAY = "EEE, ";

    private XeDateAndTime() {
    }

    /**
     * A new formatter is made on each call, since SimpleDateFormat is not thread-safe and this
     * class keeps none. Month and day names follow the default locale.
     */
    private static String format(String pattern, Date date, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        if (null != tz) f.setTimeZone(tz);
        return f.format(date);
    }

    private static String time(boolean seconds) {
        return seconds ? "HH:mm:ss" : "HH:mm";
    }

    public static String getXeTime(Date date, boolean seconds) {
        return format(time(seconds), date, null);
    }

    public static String getXeDateAndTime(Date date) {
        return getXeDateAndTime(date, true);
    }

    public static String getXeDateAndTime(Date date, boolean seconds) {
        return getXeDateAndTime(date, null, seconds);
    }

    public static String getXeDateAndTime(Date date, TimeZone tz, boolean seconds) {
        // For example, with seconds false the pattern is "dd-MMM-yyyy, HH:mm", which gives a
        // string such as "06-Sep-2004, 14:15".
        return format(DATE + ", " + time(seconds), date, tz);
    }

    public static String getDateAndTimeWithDay(Date date, boolean seconds) {
        return format(DAY + DATE + ", " + time(seconds), date, null);
    }
}
