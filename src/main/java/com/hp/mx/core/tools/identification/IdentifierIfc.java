package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;

public interface IdentifierIfc
{
  /**
  Called by the IdentifierCoordinator framework to let the Identifier identify the node.
  The state data may already hold data from prior identifiers and from the source
  that generated this identification round.

  @param myDeviceNode
   The node object to identify
  @param idStateData
  The idStateData object to stuff identified data into
  */
  public void identifyNode(Device myDeviceNode, DeviceIdentificationData idStateData);

  /**
   * Returns an identifying string for the device.
   */
  public String getUniqueIdentifierFromSystem(Device curDevice);

  /**
   * sets a thread id for this identifier for error logging purposes
   */
  public void setThreadIdentifier(String id);
}
