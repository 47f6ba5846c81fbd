package com.hp.clustermonitor.cmx;

/*
 *  The view of one requester on a node resource of a cluster.
 */
public class CmxNodeResView extends CmxClusterResView {

   /**
    * Behaves as the cluster view; CmxResourceInst picks this class for node CMXs.
    */
   public CmxNodeResView(CmxResourceInst resInst, CmxRequest request) {
      super(resInst, request);
   }
}
