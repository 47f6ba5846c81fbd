package com.hp.clustermonitor.cmx;

/**
 * A CMX received an event it does not know how to process.
 */
public class UnknownRequestException extends Exception {

   /**
    * SnmpThresholdCmx logs only getMessage() of this, so the message should name the event.
    */
   public UnknownRequestException(String msg) {
      super(msg);
   }
}
