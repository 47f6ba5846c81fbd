package com.hp.mx.portal.core;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.Locale;

/**
 * Where a click on a system leads: the system page of the device (DEVICE_NAME_DRILL_DOWN).
 */
public class MxDrillDown
{
    public static final int DEVICE_NAME_DRILL_DOWN = 0;

    private final Device myDevice;

    public MxDrillDown(MxLoginBean loginBean, int deviceKey, int kind)
    {
        // The device is looked up once, here. A device that is missing now makes both getters
        // return null.
        myDevice = Device.getDeviceById(new Integer(deviceKey));
    }

    /** @return the system page of the device, or null when the device is gone */
    public String getTheDrillDownURL()
    {
        if (myDevice == null) return null;
        // The guid is appended as is, without URL encoding.
        return "/mxportal/DevicePage/devicepage.jsp?nodeId=" + myDevice.getGuid() + "&selection=IDENTITY";
    }

    public String getTheDrillDownToolName(Locale locale)
    {
        // Gives the device's standard name, whatever the locale.
        return myDevice == null ? null : myDevice.getDeviceNameStandard();
    }
}
