package com.hp.mx.core.nodemanager;

/**
 * Device URL name constants shared by the URL classes. No constant of it is read by the code.
 */
public interface DeviceUrlNamesIfc
{
}
