/*
 * Carries, as a serializable value, which cluster or node a threshold change concerns, together
 * with a request type; all five values are set once in the constructor and only read back through
 * the getters.
 */
package com.hp.clustermonitor.cmx.properties;

import java.io.Serializable;

/**
 * Tells a CMX that the thresholds of a cluster (node name null) or of a node
 * changed.
 */
public class CmxPropertyRequest implements Serializable {

   private String requestType;
   private String clusterName;
   private String clusterIp;
   private String nodeName;
   private String nodeIp;

   /**
    * Stores the values as given without checking them, so any may be null.
    */
   public CmxPropertyRequest(String requestType, String clusterName, String clusterIp,
                             String nodeName, String nodeIp) {
      this.requestType = requestType;
      this.clusterName = clusterName;
      this.clusterIp = clusterIp;
      this.nodeName = nodeName;
      this.nodeIp = nodeIp;
   }

   public String getRequestType() {
      return requestType;
   }
   public String getClusterName() {
      return clusterName;
   }
   public String getClusterIp() {
      return clusterIp;
   }
   public String getNodeName() {
      return nodeName;
   }
   public String getNodeIp() {
      return nodeIp;
   }
}
