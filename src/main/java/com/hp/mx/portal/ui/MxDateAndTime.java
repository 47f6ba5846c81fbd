package com.hp.mx.portal.ui;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the portal shows and reads them, in the user's locale and time zone.
 */
public class MxDateAndTime
{
    private final Locale myLocale;
    private final TimeZone myTimeZone;
    private Date myDate = new Date();
    private Date myCheckDate = null;

    public MxDateAndTime()
    {
        this(Locale.getDefault(), TimeZone.getDefault());
    }

    public MxDateAndTime(Locale locale)
    {
        this(locale, TimeZone.getDefault());
    }

    public MxDateAndTime(Locale locale, TimeZone timeZone)
    {
        myLocale = (locale == null) ? Locale.getDefault() : locale;
        myTimeZone = (timeZone == null) ? TimeZone.getDefault() : timeZone;
    }

    public void setDate(Date date) { myDate = date; }

    public void setDate(long millis) { myDate = new Date(millis); }

    public Date getDate() { return myDate; }

    /** @return the time of day read by the last checkTime, on today's date */
    public Date getCheckDate() { return myCheckDate; }

    /** @return whether the locale writes times with AM/PM */
    public boolean getUseAMPM()
    {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, myLocale);
        // The letter 'a' in a pattern is the AM/PM marker. A formatter that is not a
        // SimpleDateFormat counts as a 24-hour locale.
        return (df instanceof SimpleDateFormat) && ((SimpleDateFormat) df).toPattern().indexOf('a') >= 0;
    }

    private DateFormat zoned(DateFormat df)
    {
        df.setTimeZone(myTimeZone);
        return df;
    }

    public String getDateTimeStringSIMFormat()
    {
        return zoned(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, myLocale)).format(myDate);
    }

    public String getCurrentDateTimeStringSIMFormat()
    {
        myDate = new Date();
        return getDateTimeStringSIMFormat();
    }

    public String getFormattedDateString(Date date, int style)
    {
        return zoned(DateFormat.getDateInstance(style, myLocale)).format(date);
    }

    /** @param showSeconds whether the seconds are shown */
    public String getFormattedTimeString(Date date, int style, boolean showSeconds)
    {
        // DateFormat.SHORT is the only style above MEDIUM, and it leaves out the seconds, so
        // asking for seconds turns it into MEDIUM. FULL and LONG keep their style.
        if (showSeconds && style > DateFormat.MEDIUM) style = DateFormat.MEDIUM;
        return zoned(DateFormat.getTimeInstance(style, myLocale)).format(date);
    }

    public String getFormattedTimeStringWithTimeZone(Date date, int style, boolean showSeconds)
    {
        // inDaylightTime picks the short zone name in force at that date, so summer and winter
        // dates of one zone can show different names.
        return getFormattedTimeString(date, style, showSeconds) + " "
            + myTimeZone.getDisplayName(myTimeZone.inDaylightTime(date), TimeZone.SHORT, myLocale);
    }

    /**
     * Reads a date (the locale's short form) and a time of day; on success getDate() holds them.
     * @param am "AM" or "PM" when the locale uses AM/PM, else ignored
     */
    public boolean checkDateTime(String date, String time, String am)
    {
        // checkTime runs first so that myCheckDate holds the time read below. It stays updated
        // even when the date then fails to parse.
        if (date == null || date.length() == 0 || !checkTime(time, am)) return false;
        DateFormat df = zoned(DateFormat.getDateInstance(DateFormat.SHORT, myLocale));
        // A non-lenient parse refuses a day or month out of range instead of rolling it into the
        // next month.
        df.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date day = df.parse(date, pos);
        // A parse stops at the first character it cannot read, so the whole string must be used;
        // "1/2/03x" is refused.
        if (day == null || pos.getIndex() != date.length()) return false;
        Calendar c = Calendar.getInstance(myTimeZone, myLocale);
        c.setTime(myCheckDate);
        Calendar d = Calendar.getInstance(myTimeZone, myLocale);
        d.setTime(day);
        // The parsed day starts at midnight in myTimeZone, so its seconds and milliseconds stay 0.
        d.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        d.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        myDate = d.getTime();
        return true;
    }

    /**
     * Reads a time of day "h:mm" (1-12 with am "AM"/"PM" where the locale uses AM/PM, else 0-23);
     * on success getCheckDate() holds it on today's date.
     */
    public boolean checkTime(String time, String am)
    {
        if (time == null) return false;
        int colon = time.indexOf(':');
        int hour, minute;
        try {
            // Without a colon the whole string is the hour: "7" reads as 7:00.
            hour = Integer.parseInt(colon < 0 ? time : time.substring(0, colon));
            minute = colon < 0 ? 0 : Integer.parseInt(time.substring(colon + 1));
        }
        catch (NumberFormatException e) {
            return false;
        }
        if (minute < 0 || minute > 59) return false;
        if (getUseAMPM()) {
            if (hour < 1 || hour > 12 || am == null) return false;
            boolean pm = am.equalsIgnoreCase("PM");
            if (!pm && !am.equalsIgnoreCase("AM")) return false;
            // 12 AM gives 0, 12 PM gives 12, and 1 PM gives 13.
            hour = (hour % 12) + (pm ? 12 : 0);
        }
        else if (hour < 0 || hour > 23) {
            return false;
        }
        // A new Calendar holds the current instant, so the time lands on today's date in
        // myTimeZone.
        Calendar c = Calendar.getInstance(myTimeZone, myLocale);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        myCheckDate = c.getTime();
        return true;
    }
}
