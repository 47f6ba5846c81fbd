package com.hp.mx.portal.applet.view;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colours of the device status values (DeviceStatusType numbers).
 */
public class StatusColorModel implements Serializable
{
    static final long serialVersionUID = -2203975183371046671L;

    private static final Color UNKNOWN = new Color(0x99, 0x99, 0x99);
    // index = status value: 0 unknown, 1 normal, 2 warning, 3 minor, 4 major, 5 critical, 6.. informational
    private final Color[] myColors = {
        UNKNOWN, new Color(0x00, 0x99, 0x33), new Color(0xff, 0xcc, 0x00), new Color(0xff, 0xcc, 0x00),
        new Color(0xff, 0x66, 0x00), new Color(0x99, 0x00, 0x33), new Color(0x33, 0x66, 0xcc)
    };

    public Color getStatusColor(int status)
    {
        // Negative values read as unknown, and values past 6 take the informational colour.
        // Warning (2) and minor (3) share one colour.
        if (status < 0) return UNKNOWN;
        return myColors[Math.min(status, myColors.length - 1)];
    }
}
