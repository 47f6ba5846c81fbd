// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/** A CIM datetime, yyyymmddhhmmss.mmmmmmsutc where s is + or - and utc the offset in minutes. */
public class CIMDateTime implements java.io.Serializable {
    private final String value;

    public CIMDateTime(String value) {
        if (value == null || value.trim().length() != 25) throw new IllegalArgumentException("not a CIM datetime: " + value);
        this.value = value.trim();
    }
    public Calendar getCalendar() {
        String v = value.replace('*', '0');
        int offset = Integer.parseInt(v.substring(22));
        GregorianCalendar c = new GregorianCalendar(new SimpleTimeZone((v.charAt(21) == '-' ? -offset : offset) * 60000, "CIM"));
        c.clear();
        c.set(num(v, 0, 4), num(v, 4, 6) - 1, num(v, 6, 8), num(v, 8, 10), num(v, 10, 12), num(v, 12, 14));
        c.set(Calendar.MILLISECOND, num(v, 15, 18));
        return c;
    }
    private static int num(String v, int from, int to) { return Integer.parseInt(v.substring(from, to)); }
    public String toString() { return value; }
}
