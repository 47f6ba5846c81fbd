/*
 * Reads and refreshes a device's stored trust flag. makeTrustRequest probes the device over HTTPS
 * and saves the outcome on the device, while getIsDeviceTrusted only reads what was last saved.
 */
package com.hp.mx.security;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import org.apache.commons.httpclient.HttpMethodBase;

public class DetermineTrustStatus
{
    public static DebugSubsystem steDebug;

    public DetermineTrustStatus()
    {
    }

    /**
     * Returns false when no device has this key.
     */
    public boolean getIsDeviceTrusted(int devKey)
    {
        boolean retval = false;
        Integer deviceKey = new Integer(devKey);
        Device dev = Device.getDeviceById(deviceKey);
        if(dev != null)
            retval = dev.getTrustStatus().booleanValue();
        return retval;
    }

    public static void makeTrustRequest(int devKey)
    {
        String host = null;
        String urlStr = null;
        boolean status = false;
        int response = 0;
        if(steDebug.check(20))
            DebugOutput.log(steDebug, 20, (new StringBuffer()).append("DetermineTrustStatus - making trust request for device ").append(devKey).toString());
        Integer deviceKey = new Integer(devKey);
        Device dev = Device.getDeviceById(deviceKey);
        if(dev != null)
        {
            host = dev.getDeviceLinkName();
            urlStr = (new StringBuffer()).append("https://").append(host).append(":2381/").toString();
            HttpMethodBase testMethod = MxHttpClientManager.getMethod("GET", urlStr);
            try
            {
                SteManager.executeTestMethod(testMethod);
                response = testMethod.getStatusCode();
            }
            catch(Exception e)
            {
                DebugOutput.log(steDebug, 20, (new StringBuffer()).append("DetermineTrustStatus - failure on device ").append(devKey).append("; ").append(e).toString());
            }
            finally
            {
                // Runs before the status is saved, so the connection is returned even when the
                // request throws.
                testMethod.releaseConnection();
            }
            if(response >= 200 && response < 300)
                status = true;
            dev.setTrustStatus(new Boolean(status));
            dev.update();
            DebugOutput.log(steDebug, 20, (new StringBuffer()).append("DetermineTrustStatus - setting trust status on ").append(devKey).append(" to ").append(status).toString());
        }
    }

    static
    {
        steDebug = DebugOutput.getDebugSubsystem("STE");
    }
}
