package com.hp.clustermonitor.datacolector;

import com.hp.mx.core.protocol.snmp.SnmpResponse;

import java.io.Serializable;

/**
 * The answer of the data collector to a request or a subscription poll: the
 * context the subscriber gave, the address polled (null when the device was
 * deleted) and the SNMP response of the device.
 */
public class DcReply implements Serializable {

   private String contextId;
   private String deviceAddress;
   private String responseBuffer;

   /**
    * contextId is null for a SynchGetData reply.
    */
   public DcReply(String contextId, String deviceAddress, String responseBuffer) {
      this.contextId = contextId;
      this.deviceAddress = deviceAddress;
      this.responseBuffer = responseBuffer;
   }

   public String getContextId() {
      return contextId;
   }
   public String getDeviceAddress() {
      return deviceAddress;
   }

   /** The varbinds of the response, none when the device was not polled. */
   public SnmpResponse getResponse() {
      // Each call builds a new SnmpResponse from the stored buffer.
      return new SnmpResponse(responseBuffer);
   }

   public String toString() {
      return "DcReply[" + contextId + "," + deviceAddress + "," + responseBuffer + "]";
   }
}
