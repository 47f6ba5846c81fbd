package com.hp.clustermonitor.mam.mammanager.data;

import com.hp.clustermonitor.cmx.CmxApi;
import com.hp.clustermonitor.mam.mammanager.profiles.ScopeStatus;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data the cluster monitor manager keeps: the CMXes that listen, by
 * name, the running CMXes and the status of each scope.
 */
public class DataManager {

   /**
    * The one instance that CmxEventHandler reaches through this field.
    */
   public static DataManager dataManager = new DataManager();

   private Vector runningList = new Vector();
   private Hashtable scopes = new Hashtable();
   /**
    * Keyed by CMX name. Hashtable rejects null keys and values, so setCmx with a null throws
    * NullPointerException.
    */
   private Hashtable cmxes = new Hashtable();

   /** @return the CMX listening under the name (the CMX_Name of its cmxType row), or null */
   public CmxApi getCmx(String name) {
      return (CmxApi) cmxes.get(name);
   }

   public void setCmx(String name, CmxApi cmx) {
      cmxes.put(name, cmx);
   }

   /** @return the RunningCMX list */
   public synchronized Vector getCMXRunningList() {
      return runningList;
   }

   public synchronized void setCMXRunningList(Vector runningList) {
      this.runningList = runningList;
   }

   public ScopeStatus getScopeStatus(String scopeId) {
      // A null id yields null instead of Hashtable's NullPointerException.
      return scopeId == null ? null : (ScopeStatus) scopes.get(scopeId);
   }

   public void setScopeStatus(ScopeStatus scopeStatus) {
      // A scope with the same id replaces the old one.
      scopes.put(scopeStatus.getScopeId(), scopeStatus);
   }
}
