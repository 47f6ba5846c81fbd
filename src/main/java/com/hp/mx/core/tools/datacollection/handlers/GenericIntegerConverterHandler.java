/*
 * Applies one arithmetic step, configured per polled item, to an integer SNMP value and wraps the
 * result in a polled response. The index suffix is cut from the returned OID. The handler info
 * string is then split into an operator character and an integer operand, and a switch on the
 * operator computes the new value as decimal text. Empty handler info or an unrecognised operator
 * yields null. An unparsable operand or a zero divisor yields the unconverted value.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.utilities.DebugOutput;

public class GenericIntegerConverterHandler extends GenericDataCollectorHandler
{

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            // The index is whatever follows the polled OID and its separating dot: polling
            // 1.3.6.1.2.1.2.2.1.10 and receiving 1.3.6.1.2.1.2.2.1.10.4 gives "4". If the returned
            // OID is the polled OID itself, substring throws and the index stays empty.
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        }
        catch(StringIndexOutOfBoundsException e)
        {
            indexStr = "";
        }
        // Items configured without an index always report an empty index, whatever the OID held.
        if(dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
            indexStr = "";
        // HandlerInfo holds an operator character followed by an integer operand, e.g. "*8"
        String handlerInfo = dcObject.getHandlerInfo();
        PolledDataResponse thisResp = null;
        // With empty handler info no response is built, and the method returns null.
        if(0 != handlerInfo.compareTo(""))
        {
            int operand = 1;
            try
            {
                // Everything after the operator character is the operand, so "*8" gives 8. A lone
                // operator such as "*" leaves an empty string, which fails to parse.
                operand = Integer.parseInt(handlerInfo.substring(1));
            }
            catch(NumberFormatException e)
            {
                // On a bad operand the raw integer is returned as text rather than null, so the
                // poll still produces a value.
                thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue()).toString(), indexStr, dcObject);
                thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, (new StringBuffer()).append("GenericIntegerConverterHandler: Invalid operand value;Incorrect info in HandlerInfo for pollid ").append(dcObject.getPollId()).append(";Please correct entry in dcdata.dat and ").append("rerun loaddc.bat").toString());
                return thisResp;
            }
            switch(handlerInfo.charAt(0))
            {
            // An unknown operator only logs, so thisResp stays null and null is returned.
            default:
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, (new StringBuffer()).append("GenericIntegerConverterHandler: Invalid operator;Incorrect info in HandlerInfo for pollid ").append(dcObject.getPollId()).append(";Please correct entry in dcdata.dat and ").append("rerun loaddc.bat").toString());
                break;

            case '+':
                thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue() + operand).toString(), indexStr, dcObject);
                thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                break;

            case '-':
                thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue() - operand).toString(), indexStr, dcObject);
                thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                break;

            case '*':
                thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue() * operand).toString(), indexStr, dcObject);
                thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                break;

            case '/':
                if(operand != 0)
                {
                    // Integer division truncates toward zero: "/4" turns 17 into 4 and -17 into
                    // -4.
                    thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue() / operand).toString(), indexStr, dcObject);
                    thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                } else
                {
                    // A zero divisor falls back to the unconverted value and logs the bad
                    // configuration.
                    thisResp = new PolledDataResponse(vb.getValue(), (new StringBuffer()).append("").append(vb.getIntValue()).toString(), indexStr, dcObject);
                    thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
                    DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, (new StringBuffer()).append("GenericIntegerConverterHandler: Division by zero attempted;Incorrect info in HandlerInfo for pollid ").append(dcObject.getPollId()).append(";Please correct entry in dcdata.dat and ").append("rerun loaddc.bat").toString());
                }
                break;
            }
        }
        return thisResp;
    }
}
