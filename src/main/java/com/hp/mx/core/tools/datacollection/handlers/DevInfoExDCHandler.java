/*
 * Writes polled SNMP values into single columns of the DB_DeviceInfoEx row for a device.
 * parseRetrievedSNMPData turns a var bind into a PolledDataResponse. writeData first runs the
 * inherited string write, then, when handler info names a field, cleans the parsed string and
 * passes it to updateDevInfoEx, whose result replaces the inherited one. updateDevInfoEx limits
 * the length and rounds memory values, sends SerialNumber and ProductId to the Device object, and
 * otherwise updates or inserts the row and marks the device info as changed.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.InvalidCharCheck;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DevInfoExDCHandler extends GenericStringHandler
{

    /** Parse raw response from node into usable reply for user. **/
    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb,
                                                     DCPolledItems dcObject)
    {
        String indexStr = "";
        try
        {
            // The index is the OID suffix after the base OID and its dot; for example base
            // 1.3.6.1.2 and OID 1.3.6.1.2.5 give "5". An OID with nothing past the base throws and
            // leaves the index empty.
            indexStr = vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        } catch (StringIndexOutOfBoundsException e)
        {

            indexStr = "";
        }

        if (dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
        {
            indexStr = "";
        }

        String pVal= "";

        // Var binds of types 2 and 65 are written as their integer value; all other types give
        // binary or trimmed text.
        if ( ( vb.getIntType() == 2) || ( ( vb.getIntType() == 65) ) ) {
            pVal = ""+vb.getIntValue();
        }
        else
        {
            if(vb.isBinary())
            {   pVal = vb.getBinValue(); }
            else
            {   pVal = vb.getValue().trim(); }
        }

        // The untrimmed raw value goes in first and the converted string second, so both stay
        // available to writers.
        PolledDataResponse thisResp = new PolledDataResponse(
                vb.getValue(),
                pVal,
                indexStr,
                dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }

    public boolean writeData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObj, Vector optStorage,MxRunnableTask myTask ) {


        boolean retVal= true;


        String fieldName=null;

        // The inherited write always runs, but its result is discarded whenever a DB_DeviceInfoEx
        // field name is configured.
        retVal =  super.writeData( DeviceKey, parsedResponse,dcObj,optStorage, myTask );

        {
            fieldName=dcObj.getHandlerInfo();

            if ( ( fieldName != null) && ( fieldName.length() != 0 ) )
            {
                String valueToWrite=null;
                // The value is passed through sqlSafeThis before it reaches the database code.
                valueToWrite= InvalidCharCheck.sqlSafeThis( parsedResponse.getParsedResponseString() );
                int catClass=0;
                if ( parsedResponse.getCategory() != null )
                {
                    catClass = parsedResponse.getCategory().getClassId();
                }

                // This path always passes true, so TotalMemory values written from here are always
                // rounded.
                boolean hackForMemory=true;
                retVal  = updateDevInfoEx( DeviceKey, catClass, valueToWrite , fieldName, hackForMemory );
            }
        }


        return retVal;
    }







    /**
     * Returns true when nothing is written: an unknown field, a skipped product type, or a value
     * sent to the Device object. It returns false only when the database step throws.
     */
    public static boolean updateDevInfoEx( int DeviceKey, int catClass,                                            String valueToWrite, String fieldName, boolean hackForMemory)
    {

        Connection myConnection = null;
        ResultSet rSet = null;
	Statement stmt = null;
	boolean retVal = true;
        boolean needsToUpdate = false;
        String InsBlanksFieldName=null;

         // Only PostgreSQL uses current_timestamp; any other dbType, including the MSSQL default,
         // uses getDate() in the SQL text.
         String dbType = GlobalSettings.getProperty("dbType", "MSSQL");
         String dateStr = "getDate()";
         if(dbType.equalsIgnoreCase("PostgreSQL")){  dateStr= "current_timestamp"; }



        Device theDevice=Device.getDeviceById( new Integer(DeviceKey) );
        // Each name is followed by a space, which the blank-list step relies on; a ":n" suffix in
        // the second string gives the maximum column length.
        String AllFields = "TotalMemory ROMVersion SerialNumber AssetTag ClusterName ProductId ";
        String AllFieldsWithSize = "TotalMemory ROMVersion:80 SerialNumber:80 AssetTag:100 ClusterName ProductId:32 ";
        // For product type 12, SerialNumber and ProductId are skipped and nothing is written.
        if ( (theDevice.getProductType() == 12)
           && ( (fieldName.equalsIgnoreCase("SerialNumber")) || (fieldName.equalsIgnoreCase("ProductId")) ) )
        {
            return retVal;
        }
        try
        {
            // Build the list of the other field names, which are inserted as blanks.

            int pos1 = AllFields.indexOf(fieldName);
            // A field name not found in AllFields writes nothing and returns true.
            if(pos1 ==-1) { return retVal; }

            // This removes the field and its trailing space. For example, AssetTag leaves
            // "TotalMemory ROMVersion SerialNumber ClusterName ProductId ", which becomes the
            // comma list of columns filled with blanks.
            InsBlanksFieldName = AllFields.substring(0,pos1) + AllFields.substring(pos1+fieldName.length()+1);

            pos1 = AllFieldsWithSize.indexOf(fieldName);
            // The colon is searched from the field's position onward, so it is the first colon at
            // or after that field name.
            int pos2 = AllFieldsWithSize.indexOf(":",pos1);
            int defFieldLen = -1;

            if ( ( pos1 != -1) && ( pos2 != -1) )
            {
               // For example, "AssetTag:100 " gives pos3 at the following space and a length text
               // of "100".
               int pos3 = AllFieldsWithSize.indexOf(" ", pos2);
               // get the substring containing the length
               String tmpStr = AllFieldsWithSize.substring(pos2+1, pos3);
               // convert the string to an int "80" -> 80
               defFieldLen = Integer.parseInt(tmpStr);
               // if the string we are going to store with too long, truncate it
               if ( valueToWrite.length() > defFieldLen )
               {
                   // Keeps defFieldLen-1 characters; a 120-character AssetTag keeps 99.
                   valueToWrite = valueToWrite.substring(0, defFieldLen-1);
               }
            }
        } catch (StringIndexOutOfBoundsException ex)
        {
           // Both parse exceptions are only logged, and the value continues unchanged to the write
           // step.
           DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,4,"DC DIH String oob ex "+ex+" val "+valueToWrite);
        } catch (NumberFormatException ex)
        {
           DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,4,"DC DIH num fmt "+ex+" val "+valueToWrite);
        }

           // The trailing space is trimmed and commas replace the other spaces, giving a plain
           // comma list of the blank value columns.
           InsBlanksFieldName=InsBlanksFieldName.trim().replace(' ', ',');

         if ( fieldName.equalsIgnoreCase("TotalMemory") )
         {
             try
             {
                 int memSize = Integer.parseInt(valueToWrite);

                 // Rounds to the nearest multiple of 1024, rounding up from a remainder of 435:
                 // 2000 gives 2048, and 1400 gives 1024.
                 if ( hackForMemory ) { memSize = ( (memSize + 589 ) / 1024  ) * 1024; }
                 Integer iMem = new Integer( memSize );
                 DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,20,"Converted MEM SIZE from "+valueToWrite+" to "+iMem);
                     valueToWrite = iMem.toString();
             } catch (Exception ex)
             {
                 // A non-numeric memory value is kept as it is; setFieldValue will then fail on
                 // it, and the database step returns false.
                 DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,4,"DC cannot convert Memorysize "+ex+" val "+valueToWrite);

             }


         }

        // These two fields, matched case-sensitively here, are stored on the Device instead of
        // DB_DeviceInfoEx, and markDeviceInfoAsChanged is not called for them.
        if ( fieldName.equals( "SerialNumber" )  ) {
               theDevice.setSerialNumber( valueToWrite );
               theDevice.update();
            return retVal;
        } else if ( fieldName.equals( "ProductId" ) )
        {
            theDevice.setProductId( valueToWrite );
            theDevice.update();
            return retVal;

        }



        try {
                // The connection is always released in the finally block, even when a query fails.
                myConnection =  DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCSysInfoWriteHandler");
		stmt = myConnection.createStatement();
		// Whether a row already exists for this device decides between update and insert.
		rSet = stmt.executeQuery("select DeviceKey from DB_DeviceInfoEx where DeviceKey="+DeviceKey);
                if( rSet.next() ) {
                        // The select is closed before stmt is reused for the prepared statement,
                        // so the finally block closes whichever statement is open.
                        rSet.close(); rSet = null; stmt.close(); stmt = null;
			// The column name is concatenated into the SQL; only the value is bound as a
			// parameter.
			PreparedStatement pstmt = myConnection.prepareStatement("update DB_DeviceInfoEx set "+fieldName+"=?, UpdateTime = "+dateStr+" where DeviceKey="+DeviceKey);
			stmt = pstmt;
			setFieldValue(pstmt, 1, fieldName, valueToWrite);
			pstmt.executeUpdate();
                        }
                else { rSet.close(); rSet = null; stmt.close(); stmt = null;
                        PreparedStatement pstmt;

                        // For TotalMemory every other column is a string, so all five blanks are
                        // empty strings; for other fields the first remaining column is
                        // TotalMemory and is given 0.
                        if(fieldName.equalsIgnoreCase("TotalMemory")) {
                           // The blank values follow the column order of InsBlanksFieldName, so
                           // the literals must stay in step with AllFields.
                           pstmt = myConnection.prepareStatement("insert into DB_DeviceInfoEx (DeviceKey, UpdateTime, "+fieldName+","+InsBlanksFieldName+") "
                             +" values ("+DeviceKey+", "+dateStr+", ?, '', '', '', '', '')" );
                        } else
                        { pstmt = myConnection.prepareStatement("insert into DB_DeviceInfoEx (DeviceKey, UpdateTime, "+fieldName+","+InsBlanksFieldName+") "
                                                           +" values ("+DeviceKey+", "+dateStr+", ?, 0, '', '', '', '')" );
                       }
                        stmt = pstmt;
                        setFieldValue(pstmt, 1, fieldName, valueToWrite);
                        pstmt.executeUpdate();
                        }

                        // This is reached only when the update or insert ran without an exception.
                        needsToUpdate = true;

            } catch( SQLException sqle ) { DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,4,"DC:DIH: SQL Exception "+sqle);
                    retVal = false; } catch( Exception sqle ) { DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,4,"DC:DIH: Exception "+sqle);
                    retVal = false; }
                finally {
                    try {
                        if( rSet != null ) { rSet.close(); rSet = null; }
                        if( stmt != null ) { stmt.close(); stmt = null; }
                    } catch(SQLException sqle) { DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,1,"DatabaseError:Data Collection DI handler  "+sqle); }
                    // Errors while releasing the connection are ignored.
                    try { DatabaseManager.getDefaultDatabase().releaseConnection( myConnection  ); } catch( SQLException sqle ) { }
                }
                if ( needsToUpdate ) {
                  if (theDevice!=null) {
                       theDevice.markDeviceInfoAsChanged();
                  }
               }


        return retVal;
    }

    /**
     * TotalMemory is bound as a BigDecimal, so a non-numeric value throws NumberFormatException
     * here; other fields are bound as strings.
     */
    private static void setFieldValue(PreparedStatement ps, int index, String fieldName, String value) throws SQLException
    {
        if (fieldName.equalsIgnoreCase("TotalMemory"))
        {
            ps.setBigDecimal(index, new BigDecimal(value.trim()));
        }
        else
        {
            ps.setString(index, value);
        }
    }



}
