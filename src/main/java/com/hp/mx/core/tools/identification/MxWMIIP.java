package com.hp.mx.core.tools.identification;

/** The form in which a WMI proxy is given the system it should reach: "//address/". */
public class MxWMIIP
{
    public static String getWMIIPFormat(String hostOrIp)
    {
        return "//" + (hostOrIp == null ? "" : hostOrIp.trim()) + "/";
    }
}
