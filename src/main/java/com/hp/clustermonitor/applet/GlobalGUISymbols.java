package com.hp.clustermonitor.applet;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts and colours shared by the cluster monitor panels.
 */
public class GlobalGUISymbols {

   /**
    * Font and Color are immutable, so every panel can share these instances.
    */
   public static final Font plainControlFont = new Font("Dialog", Font.PLAIN, 11);
   public static final Color NimbusBkColor = new Color(0xE5, 0xE5, 0xE5);
}
