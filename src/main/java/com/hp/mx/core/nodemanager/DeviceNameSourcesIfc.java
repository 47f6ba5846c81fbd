package com.hp.mx.core.nodemanager;

/**
 * Device name source constants shared by the device classes. No constant of it is read by the code.
 */
public interface DeviceNameSourcesIfc
{
}
