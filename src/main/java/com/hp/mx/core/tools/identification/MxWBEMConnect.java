package com.hp.mx.core.tools.identification;

import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemConnect;

/**
 * The WBEM connection of identification: the data collection's WbemConnect (port probing,
 * namespace changes, client handle) with the password kept for the caller, an optional WMI proxy
 * that the connection goes through, and connection failures reported as
 * MxCollectorConnectionFailedException.
 */
public class MxWBEMConnect extends WbemConnect
{
    /**
     * Held here as well as passed to WbemConnect, so getPasswd can return it.
     */
    private String m_passwd = null;
    private String m_proxy = null;

    public void setPasswd(String pwd)
    {
        m_passwd = pwd;
        super.setPasswd(pwd);
    }

    public String getPasswd() { return m_passwd; }
    public String getProxy() { return m_proxy; }
    public void setProxy(String proxy) { m_proxy = proxy; }

    /** Finds the WBEM port of the managed system (secure first), see WbemConnect. */
    public void determineConnectionPort() throws MxCollectorConnectionFailedException
    {
        try
        {
            super.determineConnectionPort();
        }
        catch (Exception e)
        {
            String msg = e.getMessage() == null ? "" : e.getMessage();
            // Only a message containing "might be down" means the system gave no answer. A null
            // message counts as any other failure.
            throw new MxCollectorConnectionFailedException(msg, msg.indexOf("might be down") != -1
                ? MxCollectorConnectionFailedException.ERR_NO_ANSWER : MxCollectorConnectionFailedException.ERR_FAILED);
        }
    }

    /**
     * Connects through the WMI proxy set with setProxy and setPort: the proxy is the server
     * reached, and the target system is named in the namespace (wmiNamespace, see MxWMIIP).
     */
    public void determineConnectionPort(String wmiNamespace, int proxyPort) throws MxCollectorConnectionFailedException
    {
        // Without a proxy the connection settings are left unchanged.
        if (m_proxy == null)
            throw new MxCollectorConnectionFailedException("No WMI proxy set", MxCollectorConnectionFailedException.ERR_FAILED);
        // The target is kept so it can be set back as the managed system if the proxy connection
        // fails. On success the proxy stays the managed system.
        String target = getManagedSystem();
        setManagedSystem(m_proxy);
        // The proxy port keeps the SSL setting the connection already has.
        setPort(proxyPort, isSSLPort());
        setNamespace(wmiNamespace);
        boolean ok = connectSystem();
        if (!ok)
        {
            setManagedSystem(target);
            throw new MxCollectorConnectionFailedException("WMI proxy " + m_proxy + " cannot reach " + target,
                MxCollectorConnectionFailedException.ERR_FAILED);
        }
    }
}
