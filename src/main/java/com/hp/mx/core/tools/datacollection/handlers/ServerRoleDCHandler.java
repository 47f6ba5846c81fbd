package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ServerRoleDCHandler extends GenericStringHandler {

	public PolledDataResponse parseRetrievedSNMPData(
			SnmpResponseVarBind vb, DCPolledItems dcObject) {

		String indexStr="";
		
		//We will always have an index, but just grab the end part of the oid
		try {
			indexStr=vb.getOid().substring(dcObject.getSNMPOid().length()+1);
		} catch (StringIndexOutOfBoundsException e) {
			indexStr="";
		}
		
		if (dcObject.getIndexInfo()==DCPolledItems.DC_INDEX_NONE) {
			indexStr="";
		}
		
		String pVal = "";

		// If it's a number, it's just the number more or less
		if (vb.getIntType() == 2 || vb.getIntType() == 65) {
			pVal = "" + vb.getIntValue();
		} else {
			// It's a string or something else like that
			// Get it in raw Unicode the proper settings would produce and store that
			pVal = vb.getValue().trim();
			pVal = this.getParsedResponseStringI18N(pVal);
		}
		

		
		// The raw value is kept next to the parsed one.
		PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), pVal, indexStr, dcObject);
		thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
		
		return thisResp;
		
	}

	
	/**
	 * This calls the superclass to write it into the category storage,
	 * then does additional writes if needed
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
		
		// With no handler info, only the superclass write happens, and its result is returned.
		if (fieldName!=null && fieldName.length()!=0) {

			String valueToWrite =parsedResponse.getParsedResponseString();

			// This result replaces the superclass result. A superclass failure is then not
			// reported if the role update succeeds.
			return updateServerRoleInfo(DeviceKey, valueToWrite, fieldName);

		} else {
			//Think about the indexed case here.
			//Often you will be wanting to write to Indexed category data tables and not just flat data.
			return retVal;
		}
	}
	
	/**
	 * Write the field to the DB.
     * @param DeviceKey
     * @param valueToWrite
     * @param fieldName
     * @return boolean
     */
    public static boolean updateServerRoleInfo(int DeviceKey,
			String valueToWrite, String fieldName) {
		
		
		
		Connection myConnection=null;
		ResultSet rSet=null;
		Statement stmt=null;
		boolean retVal=true;
		String InsBlanksFieldName=null;

		//General handler for more than just a few fields or ones not particular comatible
		// with both the param table and the devContainerAndRole view

		// Note: The cache does not store anything about the non-special Indexed items
		//   so the device info is marked as changed at the end.
		
		Device theDevice = Device.getDeviceById(new Integer(DeviceKey));			
		
		String AllFields="ServerRole RackName EnclosureName ";
		String AllFieldsWithSize="ServerRole:100 RackName:255 EnclosureName:255 ";

		//First, see if it's a valid name
		int pos1;
		try {
			// Padding both the list and the name with spaces matches whole names only, so "Rack"
			// does not match inside "RackName". Names outside the list return true without writing
			// anything.
			pos1=(" "+AllFields).indexOf(" "+fieldName+" ");
			if (pos1==-1) {
				return retVal;
			}
			
			// Removes the name and its trailing space, leaving the other field names. For
			// "RackName" that gives "ServerRole EnclosureName ".
			InsBlanksFieldName=AllFields.substring(0,pos1)+
			AllFields.substring(pos1+fieldName.length()+1);
			


			//Cut off the new string to the proper length if the name is there
			
			
			pos1=AllFieldsWithSize.indexOf(fieldName);
			// The size is the text between the ':' after the name and the next space, so each
			// entry in AllFieldsWithSize must end with a space. "ServerRole:100 " gives 100.
			int pos2=AllFieldsWithSize.indexOf(":",pos1);
			int defFieldLen=-1;

			if (pos1!=-1 && pos2!=-1) {
				int pos3=AllFieldsWithSize.indexOf(" ",pos2);
				String tmpStr=AllFieldsWithSize.substring(pos2+1,pos3);
				defFieldLen=Integer.parseInt(tmpStr);
				
				if (valueToWrite.length()>defFieldLen) {
					// This keeps defFieldLen-1 characters, so a 300-character RackName is cut to
					// 254 and not 255.
					valueToWrite=valueToWrite.substring(0,defFieldLen-1);
				}
				
				
			} 
		}	
		catch (StringIndexOutOfBoundsException ex){
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC SR String oob ex "+ex + " val "  + valueToWrite );
			
		} catch (NumberFormatException ex) {
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC SR num fmt "+ex + " val "  + valueToWrite );

			
		}

		
		//If it's a special field, then it should go updated in the cahced thing
		// in addition to being written to the DB
		if (fieldName.equalsIgnoreCase("ServerRole")) {
			Device d = Device.getDeviceById(new Integer(DeviceKey));

			// The false argument is passed to the device cache. The database update below is still
			// done for ServerRole.
			if (d!=null) { d.setServerRole(valueToWrite, false);}

			
		} else if (fieldName.equalsIgnoreCase("RackName") || 
				fieldName.equalsIgnoreCase("EnclosureName")) {
			//Check to make sure it's a valid Rack or enclosure
			Device dev = Device.getDeviceByName(valueToWrite);
			// A rack or enclosure name that matches no known device by name is stored as an empty
			// string.
			if (dev==null) {
				valueToWrite="";
			}
		} 


		// This runs even when a StringIndexOutOfBoundsException above was caught.
		// InsBlanksFieldName is only set once the name has been found, so it is not null here.
		InsBlanksFieldName=InsBlanksFieldName.replace(' ',',');



		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCServerRole");
			// fieldName is joined into the SQL text. It can only be one of the three listed names,
			// because any other name returned earlier.
			PreparedStatement pstmt=myConnection.prepareStatement("update devContainerAndRole set "+fieldName+"=? where DeviceKey=?");
			stmt=pstmt;
			
			pstmt.setString(1, valueToWrite);
			pstmt.setInt(2, DeviceKey);
			pstmt.executeUpdate();


		} catch (SQLException sqle) {
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC:SR: SQL Exception "+sqle);
			retVal=false;
		} catch (Exception sqle) {
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4,"DC:SR: Exception "+sqle);
			retVal=false;
		} finally {
			try {
				if (rSet!=null) { rSet.close(); rSet=null;}
				if (stmt!=null) { stmt.close(); stmt=null;}
			} catch (SQLException sqle) {
				DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1,"DatabaseError:Data Collection DI handler  " + sqle);
			}
			try { DatabaseManager.getDefaultDatabase().releaseConnection(myConnection); } catch (SQLException sqle) { }
		}
		
		// Marked as changed even if the update failed, since the cache holds nothing for these
		// fields.
		if (theDevice!=null) {
			theDevice.markDeviceInfoAsChanged();
		}

		return retVal;
	}

}
