package com.hp.mx.core.protocol.dmi;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

/**
 * Plain stand-in for the DMI request of a Windows CMS: DMI over DCE RPC exists only on Windows,
 * which this build does not run on. It keeps the request (address, transport, attributes) but
 * connect() always reports that no DMI service can be reached, and a sent request answers with an
 * error response, so the callers treat every system as not DMI-instrumented.
 */
public class DmiRequest
{
    public static DebugSubsystem dmiDebug = DebugOutput.getDebugSubsystem("Dmi");

    private String netAddress, rpcType, transportType;
    private boolean useEnumStrings = false;
    private Vector attributes = new Vector();
    private String response = null;

    public void setNetAddress(String address) { netAddress = address; }
    public void setRpcType(String type) { rpcType = type; }
    public void setTransportType(String type) { transportType = type; }
    public void setUseEnumStrings(boolean b) { useEnumStrings = b; }

    public void addDmiAttribute(String component, String group, String key, String attribute, boolean isTable)
    {
        // Kept as five strings in call order, with isTable as "true" or "false".
        attributes.addElement(new String[] { component, group, key, attribute, String.valueOf(isTable) });
    }

    /**
     * Also drops the response, so a parse before the next Send is an error.
     */
    public void clearRequest() { attributes.removeAllElements(); response = null; }

    /** Always false: there is no DMI service outside a Windows CMS. */
    public boolean connect()
    {
        DebugOutput.log(dmiDebug, 10, "DMI is only available on a Windows CMS; no DMI connection to " + netAddress);
        // Callers must treat false as "not DMI-instrumented"; no request is ever sent.
        return false;
    }

    /**
     * An empty response parses as an error with no attributes. Before any Send, the null response
     * is also an error.
     */
    public void Send() { response = ""; }
    public String getResponse() { return response; }
    public DmiResponse parseResponseData() { return new DmiResponse(response); }
    public void close() { }

    public String toString() { return "DmiRequest " + netAddress + " " + rpcType + "/" + transportType + " " + attributes.size() + " attributes"; }
}
