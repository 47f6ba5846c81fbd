package com.hp.clustermonitor.cmx;

import java.io.Serializable;

/**
 * A value a CMX extracted from a data collector reply; error is 0 when the
 * device answered.
 */
public class CmxData implements Serializable {

   /**
    * 0 means the device answered; any other code is an SNMP error.
    */
   private int error;
   private String value;

   public CmxData(int error, String value) {
      this.error = error;
      this.value = value;
   }

   public int getError() {
      return error;
   }
   public String getValue() {
      return value;
   }

   public String toString() {
      // Errors print as "error <code>"; the value is null for them.
      return error == 0 ? value : "error " + error;
   }
}
