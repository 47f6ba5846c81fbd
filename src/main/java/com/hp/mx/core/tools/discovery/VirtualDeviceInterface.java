/*
 * Declares a single check for whether a device is virtual.
 */
package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.nodemanager.Device;

public interface VirtualDeviceInterface
{
    public boolean isThisDeviceVirtual(Device theDevice);
}
