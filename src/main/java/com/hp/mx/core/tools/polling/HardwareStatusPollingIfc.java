package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;

/** Interface implemented by the hardware status polling plugins.
 * initializePlugIn is called once after the plugin is loaded, and
 * startPolling is called for each device to be polled.
 */

public interface HardwareStatusPollingIfc
  {

    /**
     * Called once per device on the worker thread; implementations should deal with their own
     * failures, though the caller also catches any Throwable.
     */
    public void startPolling (Device theDevice, HardwareStatusPollingTaskModel theDataModel) ;

    /**
     * Called once right after the plugin is created and stored, before any call to startPolling.
     */
    public void initializePlugIn() ;


  }
