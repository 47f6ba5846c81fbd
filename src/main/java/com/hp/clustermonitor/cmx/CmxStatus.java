package com.hp.clustermonitor.cmx;

import java.io.Serializable;

/**
 * The status of a monitored resource: a device status number
 * (DeviceStatusType.getStatusNumValue) and the value it was judged from.
 */
public class CmxStatus implements Serializable {

   private int status;
   private String valueText;

   public CmxStatus(int status, String valueText) {
      this.status = status;
      this.valueText = valueText;
   }

   public int getStatus() {
      return status;
   }
   public String getValueText() {
      return valueText;
   }

   public boolean equals(Object o) {
      // Only the number counts: two statuses with different value texts are equal, so a value
      // change alone is no update. hashCode agrees.
      return (o instanceof CmxStatus) && ((CmxStatus) o).status == status;
   }

   public int hashCode() {
      return status;
   }

   public String toString() {
      return status + " (" + valueText + ")";
   }
}
