/*
 * Holds a task's ICMP, SNMP and WBEM settings: one UseDefault flag per protocol, true by default,
 * plus that protocol's own values, "" by default. writeXeXmlDataString emits all eleven values in
 * a fixed order between a class header and trailer. readXeXmlData looks each value up by name, so
 * the property names in the two methods must match exactly; the order of the XML does not matter.
 * Timeouts and retries stay as entered text, and nothing in this class parses them or checks their
 * ranges.
 */
package com.hp.mx.core.tools.protocolsettings;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;

import org.w3c.dom.Node;

/**
 * The protocol settings a task gives its systems: for ICMP, SNMP and WBEM either the global
 * defaults or the values here (timeouts and retries as entered text, the SNMP read and write
 * communities, the WBEM user and password).
 */
public class ProtocolSettingsConfigObject extends TaskUserParameters
{
    /**
     * The fixed value keeps serialized instances compatible as long as the fields stay compatible.
     */
    static final long serialVersionUID = 1L;
    /**
     * True means the global ICMP defaults apply and the two ICMP strings below are not the values
     * in use.
     */
    private boolean icmpUseDefault = true;
    /**
     * Text as entered, for example "5"; "" until set.
     */
    private String icmpTimeout = "";
    private String icmpRetries = "";
    /**
     * Same rule as icmpUseDefault, applied to the four SNMP values.
     */
    private boolean snmpUseDefault = true;
    private String snmpTimeout = "";
    private String snmpRetries = "";
    /**
     * The SNMP read community; the setter accepts any string, null included.
     */
    private String snmpGetString = "";
    private String snmpSetString = "";
    /**
     * Same rule as icmpUseDefault, applied to the WBEM user and password.
     */
    private boolean wbemUseDefault = true;
    private String wbemUser = "";
    private String wbemPassword = "";

    public boolean getIcmpUseDefault() { return icmpUseDefault; }
    public void setIcmpUseDefault(boolean b) { icmpUseDefault = b; }
    public String getIcmpTimeout() { return icmpTimeout; }
    public void setIcmpTimeout(String s) { icmpTimeout = s; }
    public String getIcmpRetries() { return icmpRetries; }
    public void setIcmpRetries(String s) { icmpRetries = s; }
    public boolean getSnmpUseDefault() { return snmpUseDefault; }
    public void setSnmpUseDefault(boolean b) { snmpUseDefault = b; }
    public String getSnmpTimeout() { return snmpTimeout; }
    public void setSnmpTimeout(String s) { snmpTimeout = s; }
    public String getSnmpRetries() { return snmpRetries; }
    public void setSnmpRetries(String s) { snmpRetries = s; }
    public String getSnmpGetString() { return snmpGetString; }
    public void setSnmpGetString(String s) { snmpGetString = s; }
    public String getSnmpSetString() { return snmpSetString; }
    public void setSnmpSetString(String s) { snmpSetString = s; }
    public boolean getWbemUseDefault() { return wbemUseDefault; }
    public void setWbemUseDefault(boolean b) { wbemUseDefault = b; }
    public String getWbemUser() { return wbemUser; }
    public void setWbemUser(String s) { wbemUser = s; }
    public String getWbemPassword() { return wbemPassword; }
    public void setWbemPassword(String s) { wbemPassword = s; }

    /**
     * A new field must be added here and in readXeXmlData under the same name, or it is lost when
     * the task is saved and reloaded.
     */
    public String writeXeXmlDataString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(XeXmlHelper.classHeader(this.getClass().getName(), "1.0"));
        // The three flags use the boolean property form and the eight strings use the string form;
        // the reader must use the matching getter for each.
        sb.append(XeXmlHelper.simpleBooleanProperty("icmpUseDefault", icmpUseDefault));
        sb.append(XeXmlHelper.simpleStringProperty("icmpTimeout", icmpTimeout));
        sb.append(XeXmlHelper.simpleStringProperty("icmpRetries", icmpRetries));
        sb.append(XeXmlHelper.simpleBooleanProperty("snmpUseDefault", snmpUseDefault));
        sb.append(XeXmlHelper.simpleStringProperty("snmpTimeout", snmpTimeout));
        sb.append(XeXmlHelper.simpleStringProperty("snmpRetries", snmpRetries));
        sb.append(XeXmlHelper.simpleStringProperty("snmpGetString", snmpGetString));
        sb.append(XeXmlHelper.simpleStringProperty("snmpSetString", snmpSetString));
        sb.append(XeXmlHelper.simpleBooleanProperty("wbemUseDefault", wbemUseDefault));
        sb.append(XeXmlHelper.simpleStringProperty("wbemUser", wbemUser));
        sb.append(XeXmlHelper.simpleStringProperty("wbemPassword", wbemPassword));
        sb.append(XeXmlHelper.classTrailer());
        return sb.toString();
    }

    /**
     * Every field is overwritten with whatever the helper returns for its name, so no earlier
     * value survives a read.
     */
    public void readXeXmlData(Node n) throws XeXmlException
    {
        // Booleans are read with getSimplebooleanPropertyByName and strings with
        // getSimplePropertyByName, mirroring the writer.
        icmpUseDefault = XeXmlHelper.getSimplebooleanPropertyByName("icmpUseDefault", n);
        icmpTimeout = XeXmlHelper.getSimplePropertyByName("icmpTimeout", n);
        icmpRetries = XeXmlHelper.getSimplePropertyByName("icmpRetries", n);
        snmpUseDefault = XeXmlHelper.getSimplebooleanPropertyByName("snmpUseDefault", n);
        snmpTimeout = XeXmlHelper.getSimplePropertyByName("snmpTimeout", n);
        snmpRetries = XeXmlHelper.getSimplePropertyByName("snmpRetries", n);
        snmpGetString = XeXmlHelper.getSimplePropertyByName("snmpGetString", n);
        snmpSetString = XeXmlHelper.getSimplePropertyByName("snmpSetString", n);
        wbemUseDefault = XeXmlHelper.getSimplebooleanPropertyByName("wbemUseDefault", n);
        wbemUser = XeXmlHelper.getSimplePropertyByName("wbemUser", n);
        wbemPassword = XeXmlHelper.getSimplePropertyByName("wbemPassword", n);
    }
}
