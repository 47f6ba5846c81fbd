package com.hp.clustermonitor.applet.configuration;

import com.hp.clustermonitor.applet.GlobalGUISymbols;

import javax.swing.JPanel;

/**
 * Base of the cluster monitor configuration panels: a panel on the cluster
 * monitor background.
 */
public class CMPanel extends JPanel {

   /**
    * Every subclass gets this background unless it sets its own after super().
    */
   public CMPanel() {
      setBackground(GlobalGUISymbols.NimbusBkColor);
   }
}
