/*
 * Passes SNMP and DMI values through unchanged, using the raw value as both the original and the
 * parsed string, and tags each response with its protocol.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;

public class RmWakerMacAddrHandler extends GenericDataCollectorHandler
{

	/**
	 * parse Retrieved SNMP Data method
	 */
	public PolledDataResponse parseRetrievedSNMPData( SnmpResponseVarBind vb,
				DCPolledItems dcObject )

	{
		String indexStr = "";
		try
		{
			indexStr = vb.getOid().substring( dcObject.getSNMPOid().length() + 1 );
		}
		catch ( StringIndexOutOfBoundsException e )
		{
			indexStr = "";
		}
		if ( dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE ) indexStr = "";
		String parseStr = vb.getValue();
		PolledDataResponse thisResp = new PolledDataResponse( parseStr, parseStr, indexStr,
			dcObject );
		thisResp.setProtocolType( DCPolledItems.DC_PROTO_SNMP );
		return ( thisResp );
	}

	/**
	 * parse Retrieved DMI Data method
	 */
	public PolledDataResponse parseRetrievedDMIData( String responseValue,
				DCPolledItems dcObject )
	{
		// DMI replies carry no OID, so the index stays empty.
		String indexStr = "";
		PolledDataResponse thisResp = new PolledDataResponse( responseValue, responseValue,
			indexStr, dcObject );
		thisResp.setProtocolType( DCPolledItems.DC_PROTO_DMI );
		return ( thisResp );
	}
}
