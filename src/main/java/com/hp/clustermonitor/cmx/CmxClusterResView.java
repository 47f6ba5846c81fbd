package com.hp.clustermonitor.cmx;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.utilities.DebugOutput;

import java.io.Serializable;

/*
 *  The view of one requester (a MAM request) on a cluster resource: it keeps
 *  the status last judged for the request and answers status requests.
 */
public class CmxClusterResView implements Serializable {

   protected CmxResourceInst resInst;
   protected CmxRequest request;
   /**
    * Null until first judged, and reset to null by resetStatusForAll; CmxResourceInst compares
    * against it to decide whether to send an update.
    */
   protected CmxStatus status;

   public CmxClusterResView(CmxResourceInst resInst, CmxRequest request) {
      this.resInst = resInst;
      this.request = request;
   }

   public CmxRequest getRequest() {
      return request;
   }
   public CmxStatus getStatus() {
      return status;
   }
   public void setStatus(CmxStatus status) {
      this.status = status;
   }

   /*
    *  Answers a GetStatusRequest with the current status.
    */
   public void sendStatus() {
      fire(ClusterCmx.STATUS_RESP_EVENT);
   }

   /*
    *  Tells the MAM that the status of the resource changed.
    */
   public void sendUpdate() {
      fire(ClusterCmx.UPDATE_EVENT);
   }

   private void fire(String eventId) {
      // The CMX is transient in CmxResourceInst, so it is null after deserialization until
      // attachTo; the response then carries no CMX name.
      ClusterCmx cmx = resInst.getCmx();
      CmxResponse resp = new CmxResponse(cmx == null ? null : cmx.getCmxName(), request, status);
      InterconnectEngine.maEngine.fireEvent(new GenericEvent(cmx, eventId, resp));
      DebugOutput.log(ClusterCmx.debugSubsystem, 9, "CmxResView: fired " + eventId + " " + request + " status " + status);
   }
}
