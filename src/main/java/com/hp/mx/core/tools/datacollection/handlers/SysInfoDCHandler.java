package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SysInfoDCHandler extends GenericStringHandler {

	/**
	 * Process sysinfo data from DMI.
	 * 
	 */
	public PolledDataResponse parseRetrievedDMIData(
			String responseValue, String responseId, DCPolledItems dcObject) {
		
		
		String indexStr="";			

		// The raw and parsed values are the same DMI string, and no index is used.
		PolledDataResponse thisResp = 
			new PolledDataResponse(responseValue, 
					responseValue, indexStr, dcObject);

		thisResp.setProtocolType(DCPolledItems.DC_PROTO_DMI);

		
		return thisResp;
	}
	
	
	/**
	 * First this calls the superclass to write it into the category storage,
	 * then it writes it into the device container in singleton entries
	 * 
	 */
	public boolean writeData(int DeviceKey, 
			PolledDataResponse parsedResponse, 
			DCPolledItems dcObject, 
			Vector optStorage,
			MxRunnableTask myTask) {
		
		boolean retVal = true;
		String fieldName = null;
		
		// First, handle parent cache storage updates
		retVal = super.writeData(DeviceKey,
				parsedResponse,
				dcObject,
				optStorage,
				myTask);

		
		fieldName = dcObject.getHandlerInfo();
		
		if (fieldName!=null && fieldName.length()!=0) {

			String info = InvalidCharCheck.sqlSafeThis(parsedResponse.getParsedResponseString());
			
			int protocolType = parsedResponse.getProtocolType();

			int catClass = 0;
			if (parsedResponse.getCategory() != null) {
				catClass = parsedResponse.getCategory().getClassId();
			}
			
			// The category class is 0 when the response has no category.
			return SysInfoDCHandler.updateSysInfo(DeviceKey, catClass, info,
					protocolType, fieldName);

		} else {
			//Think about the indexed case here.
			//Often you will be wanting to write to Indexed category data tables and not just flat data.
			return retVal;
		}
	}

	/**
	 * Update Device External Info.
     * @param DeviceKey
     * @param catClass
     * @param info
     * @param protocolType
     * @param fieldName
     * @return boolean
     */
    public static boolean updateSysInfo(int DeviceKey, int catClass, String info, int protocolType,
			String fieldName) {

		Connection myConnection = null;
		ResultSet rSet = null;
		Statement stmt = null;
		boolean retVal = true;
		String InsBlanksFieldName = null;
		
		
		String dbType = GlobalSettings.getProperty("dbType", "MSSQL");
		// MSSQL is the default, and it uses getDate(). PostgreSQL uses current_timestamp instead.
		String dateStr="getDate()";
		if (dbType.equalsIgnoreCase("PostgreSQL")) {
			dateStr="current_timestamp";
		}
		

		// For the sysName, update the flat cache

		if (fieldName.equalsIgnoreCase("SysName")) {
			
			Device theDevice = Device.getDeviceById(new Integer(DeviceKey));
			if (theDevice !=null) {
				
				if (protocolType == DCPolledItems.DC_PROTO_SNMP) {
					theDevice.setDeviceName(1,info);
				} else if (protocolType==DCPolledItems.DC_PROTO_DMI ||
						protocolType==DCPolledItems.DC_PROTO_HPUXDMI) {
					theDevice.setDeviceName(3,info);
				}
				theDevice.update();
			}
			return retVal;			
		}


		//Default length
		int maxSize = 200;

		String sizedInfo = info;
		if (sizedInfo != null && sizedInfo.length() > maxSize) {
			// A 250-character value is cut to its first 200 characters.
			sizedInfo = sizedInfo.substring(0, maxSize);
		}


		// Insert a singleton entry into the DB if one does not already exist
		if (fieldName.equalsIgnoreCase("Description")) {
			InsBlanksFieldName = ", Contact, Location";
		} else if (fieldName.equalsIgnoreCase("Contact")) {
			InsBlanksFieldName = ", Description, Location";
		} else {// field=="Location"
			// Every name other than Description or Contact is treated as Location here. The insert
			// then lists fieldName plus these two blank columns.
			InsBlanksFieldName = ", Contact, Description";
		}

		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCSysInfoWriteHandler");
			
			//See if already in DB
			stmt = myConnection.createStatement();
			// If a row exists it is updated. Otherwise a new row is inserted, with the two other
			// text columns set to ''.
			rSet = stmt
					.executeQuery("select DeviceKey from DB_DeviceInfo where DeviceKey="
							+ DeviceKey);

			if (rSet.next()) {

				// The query's ResultSet and Statement are closed before stmt is reused for the
				// prepared statement, so that finally closes only the one still open.
				rSet.close();
				rSet = null;
				stmt.close();
				stmt = null;
				//Update the value in the table
				PreparedStatement pstmt = myConnection
						.prepareStatement("update DB_DeviceInfo set " + fieldName
								+ "=?, UpdateTime = " + dateStr + " where DeviceKey=?");
				stmt = pstmt;
				pstmt.setString(1, sizedInfo);
				pstmt.setInt(2, DeviceKey);
				pstmt.executeUpdate();

			} else {

				rSet.close();
				rSet = null;
				stmt.close();
				stmt = null;
				PreparedStatement pstmt = myConnection.prepareStatement("insert into DB_DeviceInfo "
						+ "(DeviceKey, UpdateTime, " + fieldName
						+ InsBlanksFieldName + ") "
						+ " values (?, " + dateStr + ", ?, '','')");
				stmt = pstmt;
				pstmt.setInt(1, DeviceKey);
				pstmt.setString(2, sizedInfo);
				pstmt.executeUpdate();

			}
		} catch (SQLException sqle) {
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC:GH: SQL Exception "+sqle);
			retVal = false;
		} catch (Exception sqle) {
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC:GH: Exception "+sqle);
			retVal = false;
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt=null;
				}
			} catch (SQLException sqle) {
				DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1,"DatabaseError:Data Collection gen handler  " + sqle);
			}
			try { DatabaseManager.getDefaultDatabase().releaseConnection(myConnection); } catch (SQLException sqle) { }

		}

		return retVal;

	}
}
