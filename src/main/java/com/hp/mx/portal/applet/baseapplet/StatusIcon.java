package com.hp.mx.portal.applet.baseapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A status drawn as a filled square of the status colour, for when the status image is missing.
 */
public class StatusIcon implements Icon
{
    private static final int SIZE = 11;
    private final Color myColor;

    public StatusIcon(Color color)
    {
        myColor = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(myColor);
        g.fillRect(x, y, SIZE, SIZE);
        g.setColor(Color.black);
        // drawRect covers width + 1 pixels, so SIZE - 1 puts the black border on the edge of the
        // 11 by 11 fill.
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
    }

    public int getIconWidth() { return SIZE; }

    public int getIconHeight() { return SIZE; }
}
