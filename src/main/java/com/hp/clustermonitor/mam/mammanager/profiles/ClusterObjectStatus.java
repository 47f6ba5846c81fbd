package com.hp.clustermonitor.mam.mammanager.profiles;

import java.util.Vector;

/**
 * The status of a cluster, of its cluster CMXes and of its nodes.
 */
public class ClusterObjectStatus extends RedwoodObjectStatus {

   /**
    * Both lists start empty and are returned live. CmxEventHandler adds entries to them directly
    * and finds them by name.
    */
   private Vector clusterCMXStatusList = new Vector();
   private Vector nodeStatusList = new Vector();

   public ClusterObjectStatus(String name, int status) {
      super(name, status);
   }

   /** @return the RedwoodObjectStatus of each cluster CMX */
   public Vector getClusterCMXStatusList() {
      return clusterCMXStatusList;
   }

   /** @return the NodeObjectStatus of each node */
   public Vector getNodeStatusList() {
      return nodeStatusList;
   }
}
