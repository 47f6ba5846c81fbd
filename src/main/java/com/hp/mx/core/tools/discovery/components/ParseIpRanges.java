package com.hp.mx.core.tools.discovery.components;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A list of IPv4 address ranges, read from text such as
 * "10.1.1.1-10.1.1.50;192.168.2.*;172.16.0.9" (items split by the given separator; a range is
 * "low-high", a "*" octet stands for 0-255, a single address is a range of one).
 */
public class ParseIpRanges
{
    private Vector myRanges = new Vector();   // long[]{low, high}

    /** The address as an unsigned 32-bit number, or -1 when it is no dotted IPv4 address. */
    public static long convert(String ip)
    {
        if (ip == null)
            return -1;
        StringTokenizer st = new StringTokenizer(ip.trim(), ".");
        if (st.countTokens() != 4)
            return -1;
        long v = 0;
        try
        {
            while (st.hasMoreTokens())
            {
                int octet = Integer.parseInt(st.nextToken().trim());
                if (octet < 0 || octet > 255)
                    return -1;
                v = (v << 8) | octet;
            }
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
        return v;
    }

    /** Adds the ranges of the text; items that are no valid range are skipped. */
    public void add(String ranges, char separator)
    {
        if (ranges == null)
            return;
        StringTokenizer st = new StringTokenizer(ranges, String.valueOf(separator));
        while (st.hasMoreTokens())
        {
            String item = st.nextToken().trim();
            if (item.length() == 0)
                continue;
            long low, high;
            int dash = item.indexOf('-');
            if (dash > 0)
            {
                low = convert(item.substring(0, dash).replace('*', '0'));
                high = convert(item.substring(dash + 1).replaceAll("\\*", "255"));
            }
            else
            {
                low = convert(item.replace('*', '0'));
                high = convert(item.replaceAll("\\*", "255"));
            }
            // An unreadable high side is -1 and so below any valid low, which means this test also
            // drops it. A reversed range is dropped too.
            if (low >= 0 && high >= low)
                myRanges.add(new long[] { low, high });
        }
    }

    public boolean isInRange(String ip)
    {
        long v = convert(ip);
        if (v < 0)
            return false;
        for (int i = 0; i < myRanges.size(); i++)
        {
            long[] r = (long[])myRanges.elementAt(i);
            if (v >= r[0] && v <= r[1])
                return true;
        }
        return false;
    }
}
