package com.hp.clustermonitor.cmx;

import java.io.Serializable;

/**
 * The answer of a CMX to the MAM: an error code (ClusterCmx.ERROR_*) and,
 * for a status, the request it answers and the status of its resource.
 */
public class CmxResponse implements Serializable {

   private int error;
   private String cmxName;
   private CmxRequest request;
   private CmxStatus status;

   public CmxResponse(int error) {
      this.error = error;
   }

   public CmxResponse(String cmxName, CmxRequest request, CmxStatus status) {
      this(ClusterCmx.ERROR_ALIVE);
      this.cmxName = cmxName;
      this.request = request;
      this.status = status;
   }

   public int getError() {
      return error;
   }
   public String getCmxName() {
      return cmxName;
   }
   public CmxRequest getRequest() {
      return request;
   }
   public CmxStatus getStatus() {
      return status;
   }
}
