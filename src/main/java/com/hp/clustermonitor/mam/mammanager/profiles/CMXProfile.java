package com.hp.clustermonitor.mam.mammanager.profiles;

import com.hp.clustermonitor.database.CmxType;

import java.io.Serializable;

/**
 * The profile of a CMX as the cmxType table describes it.
 */
public class CMXProfile implements Serializable {

   private CmxType cmxType;

   /**
    * Keeps the CmxType as given. CmxEventHandler passes this to isDeviceSupported.
    */
   public CMXProfile(CmxType cmxType) {
      this.cmxType = cmxType;
   }

   public CmxType getCmxType() {
      return cmxType;
   }
}
