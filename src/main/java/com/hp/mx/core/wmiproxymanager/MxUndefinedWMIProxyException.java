/*
 * Signals an unknown WMI proxy id, passing that id as the single message parameter next to the
 * message key.
 */
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.exceptions.MxException;

/**
 * No WMI proxy has the given id.
 */
public class MxUndefinedWMIProxyException extends MxException
{
    public MxUndefinedWMIProxyException(long id)
    {
        super("No WMI proxy has the id " + id, "WMI_PROXY_UNDEFINED_MESSAGE", 4);
        setMessageParameterList(new String[] { Long.toString(id) });
    }
}
