/*
 * Turns SNMP time values into readable date strings. parseRetrievedSNMPData reads a 7- or 8-byte
 * value as hex digit pairs giving year, month, day, hour, minute and second, checks the ranges,
 * and formats the time with SimpleDateFormat. Any value that fails the length check, the range
 * check or parsing is returned raw. The DMI method passes values through unchanged, and subclasses
 * such as DCProliantHostTimeHandler build on this parsing.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.utilities.DebugOutput;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class GenericCpqTimeHandler extends GenericDataCollectorHandler
{
    /*
       This handler takes a time string from an object in the compaq hardware
       mibs and turns it into a human readable date/time string.
       */
    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            indexStr = "";
        }
        catch (Exception ex)
        {
            // Any other failure while reading the index is logged, and the response keeps an empty
            // index.
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 3, "Exception on parse SNMP index: " + ex);
            indexStr = "";
        }

        if (dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
        {
            indexStr = "";
        }

        StringBuffer timeDbgStr = new StringBuffer(128); // only filled when debugging is on
        String timeStr = "";

        // Only lengths 7 and 8 are decoded; any other value is returned unchanged as the parsed
        // string.
        if ( (vb.getValLength() != 7) && (vb.getValLength() != 8)  )
        {
            // not part of the standard, or does not look like a valid time
            timeStr = vb.getValue();
            if (TopLevelDataCollector.dataCollectionDebug.check(10))
            {
		  DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,  "Could not parse a date/time " + timeStr+"  len"+vb.getValLength());
            }

        }
        else
        {
            try
            {
                String tmpStr = vb.getValue();
                // the value holds the date/time fields as hex digits
                String parseStr = tmpStr.substring(0, 4);
                int year = Integer.parseInt(parseStr, 16);
                parseStr = tmpStr.substring(4, 6);

                int month = Integer.parseInt(parseStr, 16);
                parseStr = tmpStr.substring(6, 8);

                int day = Integer.parseInt(parseStr, 16);
                if (TopLevelDataCollector.dataCollectionDebug.check(5))
                {
                    timeDbgStr.append(month);
                    timeDbgStr.append("/");
                    timeDbgStr.append(day);
                    timeDbgStr.append("/");
                    timeDbgStr.append(year);
                }

                parseStr = tmpStr.substring(8, 10);
                int hour = Integer.parseInt(parseStr, 16);

                parseStr = tmpStr.substring(10, 12);
                int min = Integer.parseInt(parseStr, 16);

                parseStr = tmpStr.substring(12, 14);
                int sec = Integer.parseInt(parseStr, 16);

                if (TopLevelDataCollector.dataCollectionDebug.check(5))
                {
                    timeDbgStr.append(" ");
                    timeDbgStr.append(hour);
                    timeDbgStr.append(":");
                    timeDbgStr.append(min);
                    timeDbgStr.append(":");
                    timeDbgStr.append(sec);
                }

                // check for devices that initialize to 0
                if ( (year == 0 && month == 0 && day == 0)  ||  // newly initialized counters are 0
                     (year < 1970 || year > 3000  ||            // year and month must be within reason
                      month < 1   || month > 12   ||            // or this is not really a date field
                      day < 1     || day > 31)                     // should not be formatted as a date ?
                    )
                {
                    timeStr = vb.getValue();
                }
                else
                {
                    GregorianCalendar gc = new GregorianCalendar(year,
                                                                 month - 1,
                                                                 day,
                                                                 hour,
                                                                 min,
                                                                 sec);
                    Date d1 = gc.getTime();
                    // Uses 12-hour time with an AM/PM marker in the default locale and time zone;
                    // the example above gives "Dec 31, 2000 11:00:00 PM".
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "MMM d, yyyy hh:mm:ss aaa");
                    StringBuffer sb = new StringBuffer(25);
                    sb = sdf.format(d1,
                                    sb,
                                    new FieldPosition(0));
                    timeStr = sb.toString();

                    if (TopLevelDataCollector.dataCollectionDebug.check(20))
                    {
                        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 20, "Got time info " + timeDbgStr.toString() + " Convert is " + timeStr);
                    }
                }
                // else go back to original string if error in format

            } catch (Exception ex)
            {
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC:CTH: Exception " + ex + " srcstr is " + vb.getValue());
                // A non-hex or short value lands here and falls back to the raw string.
                timeStr = vb.getValue();
            }
        }

        // The raw value is passed first and the formatted time second.
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(),
                                                             timeStr,
                                                             indexStr,
                                                             dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }

    public PolledDataResponse parseRetrievedDMIData(String responseValue,
                                                    String responseId,
                                                    DCPolledItems dcObject)
    {
        String indexStr = "";
        // DMI time values are not decoded and get no index.
        PolledDataResponse thisResp = new PolledDataResponse(responseValue,
                                                             responseValue,
                                                             indexStr,
                                                             dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_DMI);
        return thisResp;
    }

}
