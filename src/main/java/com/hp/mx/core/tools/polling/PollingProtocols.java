package com.hp.mx.core.tools.polling;

import java.io.Serializable;

/**
 * One status polling plug-in of POLLING/*.xml: its protocol name (the Name of its resource
 * bundle), its HardwareStatusPollingIfc class and its bundle, and whether a polling task runs it.
 */
public class PollingProtocols implements Serializable
{
    static final long serialVersionUID = 1L;
    private String propertyFileName;
    /**
     * Matched case-insensitively against the stored names when a polling task is read.
     */
    private String protocolName;
    private String protocolClassName;
    /**
     * New entries are enabled; HardwareStatusPollingTaskModel writes only enabled ones to the task
     * XML.
     */
    private boolean enabled = true;

    public String getPropertyFileName() { return propertyFileName; }
    public void setPropertyFileName(String s) { propertyFileName = s; }
    public String getProtocolName() { return protocolName; }
    public void setProtocolName(String s) { protocolName = s; }
    public String getProtocolClassName() { return protocolClassName; }
    public void setProtocolClassName(String s) { protocolClassName = s; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean b) { enabled = b; }
}
