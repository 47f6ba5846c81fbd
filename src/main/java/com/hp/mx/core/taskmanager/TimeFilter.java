/*
 * Holds a week of 168 hour flags, counted from Sunday 00:00 GMT, and converts them to and from
 * per-day 24-bit masks in a caller's time zone through gmtIndex. isValidDate tests an instant
 * against the same GMT grid, so the stored flags never depend on the zone of the caller. A clone
 * gets its own flag array, so edits to the clone never reach the original.
 */
package com.hp.mx.core.taskmanager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A weekly time filter: for each day of the week (1 = Sunday .. 7) a mask of the hours
 * (bit h = hour h) in which a scheduled task may run. The hours are kept in GMT; the
 * masks are read and written in the time zone of the user.
 */
public class TimeFilter implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    /**
     * Slot index = (dayOfWeek - 1) * 24 + hour, for GMT days and hours.
     */
    private static final int HOURS = 7 * 24;

    private String myName;
    private String myDisplayName;
    private boolean myDeletable = true;
    private boolean[] myHours = new boolean[HOURS];

    public String getName() { return myName; }
    public void setName(String name) { myName = name; }
    public String getDisplayName() { return myDisplayName != null ? myDisplayName : myName; }
    public void setDisplayName(String name) { myDisplayName = name; }
    public boolean isDeletable() { return myDeletable; }
    public void setDeletable(boolean b) { myDeletable = b; }

    private static int offsetHours(TimeZone tz) {
        // Uses the offset in effect at the present moment, truncated toward zero to whole hours; a
        // zone at +5:30 gives 5.
        return tz.getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    private static int gmtIndex(int dayOfWeek, int hour, TimeZone tz) {
        // The local hour minus the offset, wrapped around the week: Sunday 02:00 at GMT+5 gives 2
        // - 5 = -3, and floorMod turns that into 165, which is Saturday 21:00 GMT.
        return Math.floorMod((dayOfWeek - 1) * 24 + hour - offsetHours(tz), HOURS);
    }

    public void setTimeMaskForDayOfWeek(int dayOfWeek, int mask, TimeZone tz) {
        for (int h = 0; h < 24; h++) {
            // Rewrites all 24 hours of the day, so an hour whose bit is 0 is cleared.
            myHours[gmtIndex(dayOfWeek, h, tz)] = (mask & (1 << h)) != 0;
        }
    }

    public int getTimeMaskForDayOfWeek(int dayOfWeek, TimeZone tz) {
        int mask = 0;
        for (int h = 0; h < 24; h++) {
            if (myHours[gmtIndex(dayOfWeek, h, tz)]) {
                mask |= 1 << h;
            }
        }
        return mask;
    }

    /** True when the filter lets a task run at that time. */
    public boolean isValidDate(Calendar time) {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(time.getTimeInMillis());
        return myHours[(gmt.get(Calendar.DAY_OF_WEEK) - 1) * 24 + gmt.get(Calendar.HOUR_OF_DAY)];
    }

    public Object clone() {
        try {
            TimeFilter c = (TimeFilter) super.clone();
            c.myHours = myHours.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
