/*
 * Checks whether a string is a dotted-quad IPv4 address.
 */
package com.hp.mx.core.protocol.dns;

/** Address helpers of discovery. */
public class InetXe
{
    /** True for a dotted IPv4 address of four numbers 0-255. */
    public static boolean isValidIp(String s)
    {
        if (s == null)
            return false;
        // The limit -1 keeps trailing empty parts, so "1.2.3." yields four parts and then fails
        // the empty-part check.
        String[] parts = s.trim().split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (int i = 0; i < 4; i++)
        {
            if (parts[i].length() == 0 || parts[i].length() > 3)
                return false;
            for (int j = 0; j < parts[i].length(); j++)
                if (!Character.isDigit(parts[i].charAt(j)))
                    return false;
            if (Integer.parseInt(parts[i]) > 255)
                return false;
        }
        return true;
    }
}
