package com.hp.clustermonitor.cmx;

/**
 * A request from the data viewer page (GetData, StopData) for the values of
 * a cluster or node resource; it comes as the parameter set of a
 * NetAutomationEventRequest.
 */
public class DataViewerRequest extends CmxRequest {

   /**
    * Adds nothing to CmxRequest; validity and resource matching are those of the base class.
    */
   public DataViewerRequest(String request, String clusterName, String clusterAddress,
                            String nodeName, String nodeAddress) {
      super(request, clusterName, clusterAddress, nodeName, nodeAddress);
   }
}
