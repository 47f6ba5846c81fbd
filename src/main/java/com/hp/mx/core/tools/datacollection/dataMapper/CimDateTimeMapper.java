package com.hp.mx.core.tools.datacollection.dataMapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts CIM datetime values ("yyyymmddHHMMSS.mmmmmmsUUU", UUU the UTC offset in minutes).
 */
public class CimDateTimeMapper {

    /**
     * @param format "ms" for milliseconds since the epoch, otherwise a SimpleDateFormat pattern
     * @return the converted value, or "-12345" when raw is not a CIM datetime
     */
    public static String map(String format, String raw) {
        // At least 14 characters are needed for the date and time fields.
        if (raw == null || raw.length() < 14)
            return "-12345";
        try {
            Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // Clearing leaves the milliseconds at 0; the microsecond digits are ignored.
            c.clear();
            // CIM months count from 1 and Calendar months from 0. The lenient Calendar rolls
            // values that are out of range over instead of failing.
            c.set(Integer.parseInt(raw.substring(0, 4)), Integer.parseInt(raw.substring(4, 6)) - 1,
                  Integer.parseInt(raw.substring(6, 8)), Integer.parseInt(raw.substring(8, 10)),
                  Integer.parseInt(raw.substring(10, 12)), Integer.parseInt(raw.substring(12, 14)));
            // The sign is at index 21 and the minutes at 22 to 24. For example, 10:30:00 with
            // "+060" becomes 09:30:00 UTC.
            if (raw.length() >= 25 && (raw.charAt(21) == '+' || raw.charAt(21) == '-')) {
                int offset = Integer.parseInt(raw.substring(22, 25));
                c.add(Calendar.MINUTE, raw.charAt(21) == '+' ? -offset : offset);
            }
            // A null, blank or "ms" format gives milliseconds since the epoch.
            if (format == null || format.trim().length() == 0 || format.trim().equalsIgnoreCase("ms"))
                return String.valueOf(c.getTimeInMillis());
            // SimpleDateFormat formats in the JVM's default time zone, not UTC.
            return new SimpleDateFormat(format.trim()).format(c.getTime());
        } catch (RuntimeException e) {
            return "-12345";
        }
    }
}
