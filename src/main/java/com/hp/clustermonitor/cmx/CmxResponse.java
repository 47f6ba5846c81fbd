package com.hp.clustermonitor.cmx;

import java.io.Serializable;

/**
 * The answer of a CMX to the MAM: an error code (ClusterCmx.ERROR_*), the
 * request it answers and, for a status, the status of its resource.
 */
public class CmxResponse implements Serializable {

   private int error;
   private String cmxName;
   private CmxRequest request;
   private CmxStatus status;

   /**
    * For error answers; CMX name and status stay null.
    */
   public CmxResponse(int error, CmxRequest request) {
      this.error = error;
      this.request = request;
   }

   public CmxResponse(String cmxName, CmxRequest request, CmxStatus status) {
      // A status answer always carries ERROR_ALIVE as its code.
      this(ClusterCmx.ERROR_ALIVE, request);
      this.cmxName = cmxName;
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
