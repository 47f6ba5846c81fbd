/*
 * Parses integer SNMP replies into responses whose parsed string is the decimal form of the
 * reply's integer value. Storage in DC_Output and DMI parsing come unchanged from the base
 * handler.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;

/**
 * Integer values: the parsed string is the decimal integer of the reply.
 */
public class GenericIntegerHandler extends GenericDataCollectorHandler
{
    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), "" + vb.getIntValue(), indexOf(vb, dcObject), dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }
}
