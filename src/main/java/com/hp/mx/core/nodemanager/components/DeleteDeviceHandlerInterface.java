package com.hp.mx.core.nodemanager.components;

import com.hp.mx.core.nodemanager.Device;

/**
 * This allows a dependent component to decide whether a device can
 * be deleted.
 */
public interface DeleteDeviceHandlerInterface
{
  /**
   * This method decides whether this device can be deleted
   * @param deviceToDelete the device that user is trying to delete
   */
  public boolean deleteDevice( Device deviceToDelete );
}
