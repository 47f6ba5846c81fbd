package com.hp.mx.core.tools.identification.systypmgr;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlPersistenceException;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;

/** Helpers of the system type manager identifiers. */
public class STMUtil
{
    public static final String STM_URL_NAME = "compaq.stm.url";

    /**
     * Gives the device the management URL of its system type rule (URL type compaq.stm.url,
     * registered on first use with the rule's description). An empty URL adds nothing.
     */
    public static void addUrl(Device device, String url, String urlDesc) throws NodeUrlPersistenceException
    {
        // A null or blank URL changes nothing; a URL already stored stays.
        if (device == null || url == null || url.trim().length() == 0)
            return;
        NodeUrlTypeManager typeMgr = NodeUrlTypeManager.getDefaultManager();
        DeviceUrlType urlType = typeMgr.getUrlTypeByName(STM_URL_NAME);
        if (urlType == null)
        {
            urlType = typeMgr.registerUrlType(STM_URL_NAME, DeviceUrlType.DEVICE_URL_VIEW, null, "",
                "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);
            // The link text is fixed at registration; descriptions passed later do not rename it.
            urlType.setUrlLinkDisplay("en", urlDesc == null || urlDesc.length() == 0 ? "Management URL" : urlDesc);
        }
        NodeUrlManager urlMgr = NodeUrlManager.getDefaultManager();
        DeviceUrl cur = urlMgr.getDeviceUrl(device.getDeviceDbKey(), urlType);
        // One URL per device and type: a new one is added, a different one replaces it, and one
        // equal after trimming is left alone.
        if (cur == null)
            urlMgr.addDeviceUrl(new DeviceUrl(device.getDeviceDbKey(), urlType, url.trim()));
        else if (!url.trim().equals(cur.getUrlInfo()))
        {
            cur.setUrlInfo(url.trim());
            urlMgr.modifyDeviceUrl(cur);
        }
    }
}
