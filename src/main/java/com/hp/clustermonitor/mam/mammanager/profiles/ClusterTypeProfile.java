package com.hp.clustermonitor.mam.mammanager.profiles;

import com.hp.clustermonitor.database.ClusterType;

import java.io.Serializable;

/**
 * The profile of a cluster type as the clusterType table describes it.
 */
public class ClusterTypeProfile implements Serializable {

   private ClusterType clusterType;

   /**
    * Keeps the ClusterType as given. CmxEventHandler passes this to isDeviceSupported.
    */
   public ClusterTypeProfile(ClusterType clusterType) {
      this.clusterType = clusterType;
   }

   public ClusterType getClusterType() {
      return clusterType;
   }
}
