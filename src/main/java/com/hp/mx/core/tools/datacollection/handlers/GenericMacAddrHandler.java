/*
 * Formats MAC address values for either protocol. SNMP values are taken already formatted from the
 * var bind. DMI values, held as a hex string, are split into colon-separated pairs. Both paths
 * wrap the result with the raw value, an index string and the protocol type.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.dmi.DmiResponseAttr;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;

public class GenericMacAddrHandler extends GenericDataCollectorHandler
{

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            // The index is the OID text after the polled OID and its dot. A returned OID equal to
            // the polled one makes substring throw, which leaves the index empty.
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        }
        catch(StringIndexOutOfBoundsException e)
        {
            indexStr = "";
        }
        if(dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
            indexStr = "";
        String parseStr = "";
        parseStr = vb.getMACAddrValue();
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), parseStr, indexStr, dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }

    public PolledDataResponse parseRetrievedDMIData(DmiResponseAttr dmiAttr, DCPolledItems dcObject)
    {
        String indexStr = "";
        // An index id of -1 means the DMI attribute has no index, so the index string stays empty.
        if(dmiAttr.getIndexId() != -1)
            indexStr = (new StringBuffer()).append("").append(dmiAttr.getIndexId()).toString();
        // Example: "0011A2B3" becomes "00:11:A2:B3". An odd length leaves the last digit on its
        // own, so "ABC" becomes "AB:C", and an empty value gives an empty string.
        String parseStr = "";
        // Split the hex string into byte pairs separated by ':'
        for(int i = 0; i < dmiAttr.getValue().length(); i += 2)
            if(i == 0)
                parseStr = parseStr + dmiAttr.getValue().substring(i, Math.min(i + 2, dmiAttr.getValue().length()));
            else
                parseStr = parseStr + ":" + dmiAttr.getValue().substring(i, Math.min(i + 2, dmiAttr.getValue().length()));

        PolledDataResponse thisResp = new PolledDataResponse(dmiAttr.getValue(), parseStr, indexStr, dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_DMI);
        return thisResp;
    }
}
