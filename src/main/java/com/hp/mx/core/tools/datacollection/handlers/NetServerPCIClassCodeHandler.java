/*
 * Maps an SNMP value made of hex digit pairs to a readable device-type label and returns it with
 * the localized raw value as the original string. parseStrToHex converts each pair, and the first
 * pair picks the label.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.utilities.DebugOutput;

public class NetServerPCIClassCodeHandler extends GenericStringHandler
{

	/**
	 * Reads the text as base 16, so "0A" gives 10; non-hex text throws NumberFormatException,
	 * which parseRetrievedSNMPData does not catch.
	 */
	public int parseStrToHex( String Orgval )
	{
		int nValue = 0;
		nValue = Integer.parseInt( Orgval, 16 );
		return nValue;
	}

	public PolledDataResponse parseRetrievedSNMPData( SnmpResponseVarBind vb,
	                                                  DCPolledItems dcObject )
	{
		String indexStr = "";
		String devStr = "";
		int nvalue = 0;
		int nvalue2 = 0;
		try
		{
			indexStr = vb.getOid().substring( dcObject.getSNMPOid().length() + 1 );
		}
		catch ( StringIndexOutOfBoundsException e )
		{
			indexStr = "";
		}
		if ( dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE ) indexStr = "";
		String origRespStr = vb.getValue();
		// The value needs at least six characters, because the log line below also reads the third
		// pair; a shorter value throws StringIndexOutOfBoundsException.
		nvalue = parseStrToHex( origRespStr.substring( 0, 2 ) );
		nvalue2 = parseStrToHex( origRespStr.substring( 2, 4 ) );
		DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1, "org=" + vb.getValue() );
		DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1, "val1=" + nvalue + "val2=" + nvalue2 + "val3=" + parseStrToHex( origRespStr.substring( 4, 6 ) ) );
		// This label is kept when the first pair is above 6, or is 0 with a second pair other than
		// 1; e.g. "0201AB" parses to 2 and gives "Network Controller".
		devStr = "Controller";
		switch ( nvalue )
		{
			case 0:
				if ( nvalue2 == 1 )
				{
					devStr = "VGA compatible device";
				}
				break;
			case 1:
				devStr = "Mass Storage or Array Controller";
				break;
			case 2:
				devStr = "Network Controller";
				break;
			case 3:
				devStr = "Display Controller";
				break;
			case 4:
				devStr = "Multimedia Device";
				break;
			case 5:
				devStr = "Memory Controller";
				break;
			case 6:
				devStr = "Bridge Device";
				break;
		}

		// Make a response object and send it back
		PolledDataResponse thisResp = new PolledDataResponse( getParsedResponseStringI18N( vb.getValue() ),
		                                                   devStr, indexStr,
		                                                   dcObject );

		thisResp.setProtocolType( DCPolledItems.DC_PROTO_SNMP );
		return ( thisResp );
	}

}
