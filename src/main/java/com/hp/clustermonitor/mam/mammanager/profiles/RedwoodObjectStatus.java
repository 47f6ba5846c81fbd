package com.hp.clustermonitor.mam.mammanager.profiles;

import java.io.Serializable;

/**
 * The status (a DeviceStatusType number) of a named object of a scope.
 */
public class RedwoodObjectStatus implements Serializable {

   /**
    * The lookup key of CmxEventHandler's find, compared with equals. Nothing here changes it.
    */
   private String name;
   private int status;

   public RedwoodObjectStatus(String name, int status) {
      this.name = name;
      this.status = status;
   }

   public String getName() {
      return name;
   }
   public int getStatus() {
      return status;
   }
   public void setStatus(int status) {
      this.status = status;
   }
}
