package com.hp.clustermonitor.cmx;

import java.io.Serializable;

/**
 * A request from the MAM to a CMX (Start, GetStatusRequest, Stop, IsAlive)
 * for one cluster, or for one node of a cluster.
 */
public class CmxRequest implements Serializable {

   protected String request;
   protected String clusterName;
   protected String clusterAddress;
   protected String nodeName;
   protected String nodeAddress;

   public CmxRequest(String request, String clusterName, String clusterAddress,
                     String nodeName, String nodeAddress) {
      this.request = request;
      this.clusterName = clusterName;
      this.clusterAddress = clusterAddress;
      this.nodeName = nodeName;
      this.nodeAddress = nodeAddress;
   }

   /*
    *  A cluster CMX needs the cluster, a node CMX the node.
    */
   public boolean isValid(int cmxType) {
      // A request without a kind is never valid.
      if (request == null) {
         return false;
      }
      // Any type other than CLUSTER_CMX is checked as a node request.
      if (cmxType == ClusterCmx.CLUSTER_CMX) {
         return clusterName != null && clusterAddress != null;
      }
      return nodeName != null && nodeAddress != null;
   }

   /*
    *  Two requests for the same cluster and node are served by the same view.
    */
   public boolean isSameResource(CmxRequest other) {
      // The request kind is not compared, so Start and Stop for one resource match; two null
      // fields match each other.
      return other != null && String.valueOf(clusterName).equals(String.valueOf(other.clusterName))
         && String.valueOf(clusterAddress).equals(String.valueOf(other.clusterAddress))
         && String.valueOf(nodeName).equals(String.valueOf(other.nodeName))
         && String.valueOf(nodeAddress).equals(String.valueOf(other.nodeAddress));
   }

   public String getRequest() {
      return request;
   }
   public void setRequest(String request) {
      this.request = request;
   }
   public String getClusterName() {
      return clusterName;
   }
   public String getClusterAddress() {
      return clusterAddress;
   }
   public String getNodeName() {
      return nodeName;
   }
   public String getNodeAddress() {
      return nodeAddress;
   }

   public String toString() {
      return request + " cluster=" + clusterName + "(" + clusterAddress + ") node="
         + nodeName + "(" + nodeAddress + ")";
   }
}
