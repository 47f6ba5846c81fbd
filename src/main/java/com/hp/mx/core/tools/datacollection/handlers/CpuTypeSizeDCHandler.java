/*
 * Turns polled SNMP CPU values into PolledDataResponse objects and writes them as the CpuName or
 * CpuSpeed column of DB_DeviceCpu, one row per device and CPU index. parseRetrievedSNMPData
 * extracts the CPU index from the OID suffix and renders CpuSpeed as an integer. writeData first
 * runs the inherited string write and then calls updateCpuInfo with the field named by the polled
 * item's handler info. updateCpuInfo looks for the row, updates that one column if the row exists,
 * and otherwise inserts it with the other column blanked.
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class CpuTypeSizeDCHandler extends GenericStringHandler {
	
	/**
	 * Builds the polled response for a varbind; CpuSpeed values are taken as integers.
	 */
	public PolledDataResponse parseRetrievedSNMPData(final SnmpResponseVarBind vb, final DCPolledItems dcObject) {
		String indexStr = "";
		try {
			indexStr = vb.getOid().substring(dcObject.getSNMPOid().length()+1);
		} catch (StringIndexOutOfBoundsException sie) {
			indexStr = "";
		}
		if (dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
			indexStr = "";

		String fieldName = dcObject.getHandlerInfo();
        PolledDataResponse thisResp = null;
		if ( fieldName == null || fieldName.length() <= 0) {
		    thisResp = new PolledDataResponse(vb.getValue(), vb.getValue(), indexStr, dcObject);
		} else	if (fieldName.equals("CpuSpeed")) {
		    // For CpuSpeed the parsed text is the varbind's integer value in decimal; the raw
		    // value is kept as the first argument.
		    thisResp = new PolledDataResponse(vb.getValue(), ""+vb.getIntValue(), indexStr, dcObject);
		} else {
		    thisResp = new PolledDataResponse(vb.getValue(), vb.getValue(), indexStr, dcObject);
		}
		
		thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
		return thisResp;
	}
	
	public boolean writeData(int DeviceKey, PolledDataResponse parsedResponse, 
			DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask) {
		
		String textToWrite = null;
		boolean retVal = true;
		String fieldName = null;
		int catClass = 0;

			// The inherited write always runs first, and its result is returned only when no field
			// name is configured.
			retVal = super.writeData( DeviceKey,  parsedResponse, dcObject,  optStorage,  myTask);
			
			fieldName = dcObject.getHandlerInfo();
			
			if (fieldName==null || fieldName.length() == 0)	{
  			    return retVal;
			}
			   textToWrite = parsedResponse.getParsedResponseString();
			   
			   if (parsedResponse.getCategory() != null)
			       catClass = parsedResponse.getCategory().getClassId();
			   String indexStr = parsedResponse.getIndexString();

			   return updateCpuInfo(DeviceKey, catClass, textToWrite, indexStr, fieldName);

	}
	
	/**
	 * Returns true when the field is not one of the two CPU columns, and false when any exception
	 * occurs during the database work.
	 */
	public static boolean updateCpuInfo(int DeviceKey, int catClass, String valueToWrite, String indexStr, String fieldName)
	{
		Connection myConnection = null;
		ResultSet rSet = null;
		Statement stmt = null;
        boolean retVal = true;
        String InsBlanksFieldName = null;
        
        Device theDevice = Device.getDeviceById(new Integer(DeviceKey));
        
        String AllFields = "CpuName CpuSpeed";
        int pos1 = AllFields.indexOf(fieldName);
        if (pos1 == -1)
            return retVal;
        // Removes the target field from the list, leaving the other column with a stray space:
        // "CpuName" leaves " CpuSpeed" and "CpuSpeed" leaves "CpuName ".
        InsBlanksFieldName = AllFields.substring(0, pos1) + AllFields.substring (pos1+fieldName.length());
          
	    int CpuIndex = 0;
	    try {
	    	// A non-numeric index, including the empty index, writes to CPU index 0.
	    	CpuIndex = Integer.parseInt(indexStr);
	    } catch (NumberFormatException nfe) {
	    	CpuIndex = 0;
	    }

	    try
		{
			// Get a database connection from the pool
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCSysInfoWriteHandler");
		
			// Create the statement
			stmt = myConnection.createStatement();
			
			// See if the record exists
			rSet = stmt.executeQuery("select DeviceKey from DB_DeviceCpu where DeviceKey="+DeviceKey+
					" and CpuIndex="+CpuIndex);
			
			String dbType = GlobalSettings.getProperty("dbType","MSSQL");
			String dateStr = "getDate()";
			// The timestamp expression defaults to getDate() and becomes current_timestamp only
			// when dbType is PostgreSQL.
			if (dbType.equalsIgnoreCase("PostgreSQL")) {
	            // PostgreSQL timestamp syntax
	        	dateStr = "current_timestamp";
			}
			
			if (rSet.next()) {
				// UPDATE
				rSet.close();
				rSet = null;
				
				// The query's result set and statement are closed before the prepared statement
				// takes over stmt, so the finally block closes whichever statement is current.
				stmt.close();
				stmt = null;
				
				// Create the Statement
				PreparedStatement pstmt = myConnection.prepareStatement("update DB_DeviceCpu set "+fieldName+"=?, UpdateTime = "+dateStr+
						" where DeviceKey=? and CpuIndex=?");
				stmt = pstmt;

				// Bind the values.
				String textToWrite = valueToWrite;
				// Values longer than 255 characters are cut to their first 254 characters.
				if (textToWrite.length() > 255)
					textToWrite = textToWrite.substring(0, 254);
                
				if (fieldName.equals("CpuSpeed")) // it's an integer
				    pstmt.setLong(1, Long.parseLong(textToWrite.trim()));
				else
				    pstmt.setString(1, textToWrite);
				pstmt.setInt(2, DeviceKey);
				pstmt.setInt(3, CpuIndex);
				pstmt.executeUpdate();



			} else {
				// INSERT
				rSet.close();
				rSet = null;
				
				
				stmt.close();
				stmt = null;
				
				String textToWrite = valueToWrite;
				if (textToWrite.length() > 255)
					textToWrite = textToWrite.substring(0, 254);
				
				// Create the statement for the insert
				PreparedStatement pstmt;
				if (fieldName.equals("CpuSpeed")) {
				    pstmt = myConnection.prepareStatement("insert into DB_DeviceCpu (DeviceKey, UpdateTime, CpuIndex, "+fieldName+","+InsBlanksFieldName+") "+
					 " values (?, "+dateStr+", ?, ?, '')");
				    stmt = pstmt;
				    pstmt.setLong(3, Long.parseLong(textToWrite.trim()));
				} else {
				    pstmt = myConnection.prepareStatement("insert into DB_DeviceCpu (DeviceKey, UpdateTime, CpuIndex, "+fieldName+","+InsBlanksFieldName+") "+
					 " values (?, "+dateStr+", ?, ?, 0)");
				    stmt = pstmt;
				    pstmt.setString(3, textToWrite);
				}
				pstmt.setInt(1, DeviceKey);
				pstmt.setInt(2, CpuIndex);
				pstmt.executeUpdate();

			}
			// The device is marked changed only after the update or insert completes without an
			// exception.
			if (theDevice != null)
				theDevice.markDeviceInfoAsChanged();

		} catch (SQLException sqle)	{
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC:CPUH: SQL Exception "+sqle);
			retVal = false;
		} catch (Exception sqle)	{
				DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC:CPUH: Exception "+sqle);
				retVal = false;
		} finally {
			try
			{
				if (rSet != null)	{
					rSet.close();
					rSet = null;
				}
				if (stmt != null)	{
					stmt.close();
					stmt = null;
				}
			} catch (SQLException sqle) {
				DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, "DatabaseError:Data Collection gen handler  "+sqle);
			}
			// The connection goes back to the pool even after a failure, and errors from that
			// release are ignored.
			try	{
				// Return the connection to the pool
				DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			} catch (SQLException sqle) {
				// Nothing to do but eat the exception
			}
		}
	    return retVal;
	}
}
