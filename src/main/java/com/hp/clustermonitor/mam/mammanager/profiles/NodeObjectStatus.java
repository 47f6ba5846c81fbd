package com.hp.clustermonitor.mam.mammanager.profiles;

import java.util.Vector;

/**
 * The status of a cluster node and of the CMXes that watch it.
 */
public class NodeObjectStatus extends RedwoodObjectStatus {

   /**
    * Starts empty and is returned live. CmxEventHandler adds one entry per CMX name.
    */
   private Vector cmxStatusList = new Vector();

   public NodeObjectStatus(String name, int status) {
      super(name, status);
   }

   /** @return the RedwoodObjectStatus of each node CMX */
   public Vector getCMXStatusList() {
      return cmxStatusList;
   }
}
