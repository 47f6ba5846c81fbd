package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;

/**
 * Registers the device URL types (deviceUrlTypes) that the code looks up by name before any
 * identifier has registered them, with their English link text. The types an identifier
 * registers itself when it first meets one (management processor, system type rule URL,
 * preferred management URL, the agents' own pages) are left to it.
 */
public class InitUrlTypes
{
    private static final String REMOTE = "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote";

    public static void registerUrlTypes()
    {
        // The info string is passed as is (port and path), with the remote URL builder and no
        // further options.
        register("compaq.hmmo.WEBAGENT", ":2301/", "Web Agent");
        register("compaq.hmmo.DMIAGENT", ":2301/", "DMI Agent");
        register("compaq.hmmo.Proxy", ":2301/Proxy", "Management Proxy");
    }

    public static void registerUrlTypes_32()
    {
        register("compaq.hmmo.vcagent", ":2301/vcagent", "Version Control Agent");
    }

    public static void registerUrlTypes_41()
    {
        // Registers the earlier types again as well as the newer one.
        registerUrlTypes();
        registerUrlTypes_32();
    }

    private static void register(String name, String info, String linkText)
    {
        NodeUrlTypeManager mgr = NodeUrlTypeManager.getDefaultManager();
        // Without a manager no type is registered and only a message is printed.
        if (mgr == null) {
            System.out.println("Error adding url type " + name + ": no url type manager");
            return;
        }
        DeviceUrlType type = mgr.registerUrlType(name, DeviceUrlType.DEVICE_URL_VIEW, null, info, REMOTE, null);
        type.setUrlLinkDisplay("en", linkText);
    }
}
