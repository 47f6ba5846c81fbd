/*
 * Passes counter values through as strings. For SNMP it takes the index from the OID suffix and
 * the parsed value from the var bind's counter value; for DMI it uses the response as both the raw
 * and the parsed value, with no index. Both methods tag the response with its protocol type.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;

public class GenericCounterHandler extends GenericDataCollectorHandler
{
    public PolledDataResponse parseRetrievedDMIData(String responseValue,
                                                    String responseId,
                                                    DCPolledItems dcObject)
    {

        String indexStr = "";
        // DMI responses carry no index, and the value is stored unchanged as both the original and
        // the parsed string.
        PolledDataResponse thisResp = new PolledDataResponse(responseValue,
                                                             responseValue,
                                                             indexStr,
                                                             dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_DMI);
        return thisResp;
    }

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb,
                                                     DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            // The index is the OID text after the base OID and its separating dot; an OID with no
            // suffix leaves it empty.
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        } catch (StringIndexOutOfBoundsException e)
        {

            indexStr = "";
        }

        if (dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
        {
            indexStr = "";
        }

        // The raw value is kept as the original, while the parsed string is the decimal form of
        // getCounterValue.
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(),
                                                             ""+vb.getCounterValue(),
                                                             indexStr,
                                                             dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }
}
