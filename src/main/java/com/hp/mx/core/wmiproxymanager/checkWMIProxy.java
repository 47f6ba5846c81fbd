package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.MxUndefinedPropertyException;

import java.net.InetAddress;

/**
 * Start-up checks of the WMI proxy settings.
 */
public class checkWMIProxy
{
    /**
     * Makes the CMS itself a WMI proxy (on a Windows CMS, which can answer WMI requests).
     */
    public static void forceToAddWMIProxy() throws Exception
    {
        // When the address is already stored, the existing proxy is kept and no second row is
        // written.
        MxWMIProxy.addProxy(InetAddress.getLocalHost().getHostAddress(), MxWMIProxy.DEFAULT_PORT);
    }

    /**
     * Takes WBEMnonSSLEnabled from the server properties into the global settings when it is set
     * there.
     */
    public static void getWBEMnonSSLfromProp()
    {
        try {
            String value = new MxServerProperty().getProperty("WBEMnonSSLEnabled");
            // The raw value is compared with the global setting, and the trimmed value is stored.
            if (value != null && !value.equals(GlobalSettings.getProperty("WBEMnonSSLEnabled", null))) {
                GlobalSettings.setProperty("WBEMnonSSLEnabled", value.trim());
            }
        }
        catch (MxUndefinedPropertyException e) {
            // not set: the global setting stands
        }
    }
}
