package com.hp.clustermonitor.mam.mammanager.profiles;

import java.io.Serializable;
import java.util.Vector;

/**
 * The statuses of the clusters a scope (a view of the cluster monitor) shows.
 */
public class ScopeStatus implements Serializable {

   private String scopeId;
   /**
    * One ClusterObjectStatus per cluster name. Returned live, so CmxEventHandler adds to it
    * directly.
    */
   private Vector clusterStatusList = new Vector();

   public ScopeStatus(String scopeId) {
      this.scopeId = scopeId;
   }

   public String getScopeId() {
      return scopeId;
   }

   /** @return the ClusterObjectStatus of each cluster */
   public Vector getClusterStatusList() {
      return clusterStatusList;
   }
}
