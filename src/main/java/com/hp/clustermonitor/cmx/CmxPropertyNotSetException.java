package com.hp.clustermonitor.cmx;

/**
 * A property the CMX needs before it can listen for requests is not set.
 */
public class CmxPropertyNotSetException extends Exception {

   /**
    * msg becomes the text getMessage() returns.
    */
   public CmxPropertyNotSetException(String msg) {
      super(msg);
   }
}
