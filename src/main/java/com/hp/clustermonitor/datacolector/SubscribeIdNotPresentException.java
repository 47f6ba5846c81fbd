package com.hp.clustermonitor.datacolector;

/**
 * No data collector subscription has the given id.
 */
public class SubscribeIdNotPresentException extends Exception {

   /**
    * changePollingInterval throws this for an id it does not hold.
    */
   public SubscribeIdNotPresentException(int id) {
      super("No subscription " + id);
   }
}
