package com.hp.clustermonitor.cmx;

/**
 * A resource instance already holds a view for the request being added.
 */
public class ResViewPresentException extends Exception {

   /**
    * msg holds the name and address of the resource, as CmxResourceInst passes them.
    */
   public ResViewPresentException(String msg) {
      super(msg);
   }
}
