package com.hp.clustermonitor.datacolector;

/**
 * A data collector request names an unknown request type or no asn number.
 */
public class DcSyntaxErrorException extends Exception {

   /**
    * msg says which test of Dc.check failed.
    */
   public DcSyntaxErrorException(String msg) {
      super(msg);
   }
}
