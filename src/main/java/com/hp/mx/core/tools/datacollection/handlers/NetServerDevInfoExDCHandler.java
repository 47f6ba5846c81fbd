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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handler for the extended device info items: scales integer SNMP values by an optional operation
 * and writes one column of DB_DeviceInfoEx per polled item.
 */
public class NetServerDevInfoExDCHandler extends GenericStringHandler
{


	/**
	 * The index part is whatever follows the polled OID and its dot; a response OID no longer than
	 * the polled OID gives an empty index.
	 */
	public PolledDataResponse parseRetrievedSNMPData( SnmpResponseVarBind vb, DCPolledItems dcObject )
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
		String pVal = "";
		// We need to distinguish between String values and integers
		if ( (vb.getIntType() == 2) ||
				(vb.getIntType() == 65) )
		{
			// Handle Integer values

			// take the second comma-separated token of the info string as the operation
			String handlerInfo = dcObject.getHandlerInfo();
			// handlerInfo keeps its whole value when there are fewer than two tokens, so
			// "TotalMemory" alone would be read as operator 'T' with an unparsable operand.
			StringTokenizer st = new StringTokenizer( handlerInfo, "," );
			int i = 0;
			while ( st.hasMoreElements() )
			{
				switch ( i )
				{
					case 0:
						st.nextElement(); // ignored
						break;
					case 1:
						handlerInfo = (String) st.nextElement();
						break;
					default:
						st.nextElement(); // ignored
				}
				i++;
			}

			// An empty operation leaves pVal empty even for integer types; no raw value is
			// substituted.
			if( 0 != handlerInfo.compareTo("") )
			{
				// A requirement for operation on this datahandler was specified.

				int operator;
				int operand = 1;

				// Result type is integer.
				// The format of the string has to be [+-*/]nn, where
				// +, -, * and / are the operators, and nn is a number that acts as
				// the operand.

				// Try to parse the operand.
				try
				{
					// The operand is everything after the first character, e.g. "*1024" gives
					// 1024; a one-character entry gives "" and lands in the catch.
					operand = Integer.parseInt( handlerInfo.substring( 1 ) );
				}
				catch ( NumberFormatException ne )
				{
					// Invalid operand value
					pVal = "" + vb.getIntValue();

					// Make a response object and send it back
					PolledDataResponse thisResp = new PolledDataResponse( vb.getValue(), pVal, indexStr,
					                                                   dcObject );
					thisResp.setProtocolType( DCPolledItems.DC_PROTO_SNMP );
					DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1,
							"NetServerDevInfoExDCHandler: Invalid operand value;Incorrect info in HandlerInfo for pollid " + dcObject.getPollId() + ";Please correct entry in dcdata.dat and rerun loaddc.bat" );
					return ( thisResp );
				}

				operator = handlerInfo.charAt( 0 );
				switch ( (char) operator )
				{
					case '+':
						// Integer arithmetic wraps silently on overflow; division truncates toward
						// zero, e.g. 1000 "/3" gives 333.
						pVal = "" + ( vb.getIntValue() + operand );
						break;
					case '-':
						pVal = "" + ( vb.getIntValue() - operand );
						break;
					case '*':
						pVal = "" + ( vb.getIntValue() * operand );
						break;
					case '/':
						// A zero divisor keeps the raw value rather than throwing.
						if( operand != 0 )
						{
							pVal = "" + ( vb.getIntValue() / operand );
						} else {
							pVal = "" + vb.getIntValue();
							DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1,
									"NetServerDevInfoExDCHandler: Division by zero attempted;Incorrect info in HandlerInfo for pollid " + dcObject.getPollId() + ";Please correct entry in dcdata.dat and rerun loaddc.bat" );
						}
						break;
					default:
						pVal = "" + vb.getIntValue();
						DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1,
								"NetServerDevInfoExDCHandler: Invalid operator;Incorrect info in HandlerInfo for pollid " + dcObject.getPollId() + ";Please correct entry in dcdata.dat and rerun loaddc.bat" );
						break;
				}
			}
		}
		else
		{
			// Deal with the other data types
			if ( vb.isBinary() )
			{
				pVal = vb.getBinValue();
			}
			else
			{
				// Binary values keep their content as returned, while text values are trimmed.
				pVal = vb.getValue().trim(); // remove leading and trailing blanks
			}
		}

		// Make a response object and send it back
		PolledDataResponse thisResp = new PolledDataResponse( vb.getValue(), pVal, indexStr,
		                                                   dcObject );
		thisResp.setProtocolType( DCPolledItems.DC_PROTO_SNMP );
		return ( thisResp );
	}

	public boolean writeData( int DeviceKey, PolledDataResponse parsedResponse,
	                          DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask )
	{
		Connection myConnection = null;
		ResultSet rSet = null;
		Statement stmt = null;
		boolean retVal = true;
		String fieldName = null;
		String InsBlanksFieldName = null;

		// Get a handle to the device
		// Later, if the information changes, we're going to mark its
		// device info as changed.
		Device theDevice = Device.getDeviceById( new Integer( DeviceKey ) );
		// Only PostgreSQL is special-cased; every other database type uses the SQL Server
		// getDate() function.
		String dbType = GlobalSettings.getProperty( "dbType", "MSSQL" );
		String dateStr = "getDate()";
		if( dbType.equalsIgnoreCase( "PostgreSQL" ) )
		{
			dateStr = "current_timestamp";
		}

		// First, let the superclass write its data.
		retVal = super.writeData( DeviceKey, parsedResponse, dcObject, optStorage, myTask );

		// Now figure out fieldname to store the info in
		String handlerInfo = dcObject.getHandlerInfo();
		String tmpStr = "";

		// The field name is the first comma-separated token of the handler info
		StringTokenizer st = new StringTokenizer( handlerInfo, "," );
		fieldName = "";
		int i = 0;
		while ( st.hasMoreElements() )
		{
			switch ( i )
			{
				case 0:
					fieldName = (String) st.nextElement();
					break;
				default:
					tmpStr = (String) st.nextElement(); // ignored
			}
			i++;
		}

		// Items with no field name are handled by the superclass write alone.
		if (( fieldName == null ) || (( fieldName != null ) && ( fieldName.length() == 0 )))
		{
			// Nothing to update
			return retVal;
		}

		// Limit the size of the info that is written to the DB_DeviceInfoEx table
		String AllFields =
				"TotalMemory ProductName ROMVersion SerialNumber " +
				"AssetTag OSName OSVersion ClusterName " +
				"OSDescription ";
		// An entry with a ":nn" suffix caps that column; the entry must end in a blank so the
		// length can be cut out.
		String AllFieldsWithSize =
				"TotalMemory ProductName ROMVersion:80 SerialNumber:80 " +
				"AssetTag:100 OSName:100 OSVersion:100 ClusterName " +
				"OSDescription:100 ";
		int defFieldLen = 0;

		// The value is bound as a statement parameter below
		String valueToWrite = parsedResponse.getParsedResponseString();

		// The serial number is not written for product type 12
		if( (theDevice.getProductType() == 12) &&
				(fieldName.equalsIgnoreCase("SerialNumber") == true) )
		{
			// This check runs before the field lookup, so nothing is stored for this combination.
			return( retVal );
		}

		try
		{
			// indexOf matches substrings, so a field name that is part of another name (e.g. "OS")
			// matches the first occurrence.
			int pos1 = AllFields.indexOf( fieldName );
			if ( pos1 == -1)
			{
				// fieldname not found; no point doing the blank fields string
				return retVal;
			}
			// Remove the fieldname for the INSERT case; we want
			// to remove the found string and the blank after it.
			InsBlanksFieldName = ( AllFields.substring( 0, pos1 ) + AllFields.substring( pos1 + fieldName.length() + 1 ) ).trim();

			pos1 = AllFieldsWithSize.indexOf( fieldName );
			int pos2 = AllFieldsWithSize.indexOf( ":", pos1 );
			if ( ( pos1 ==  -1 ) || ( pos2 == -1 ) )
			{
				defFieldLen = -1;
			}
			else // Current field has a length limit
			{
				int pos3 = AllFieldsWithSize.indexOf( " ", pos2 );
				tmpStr = AllFieldsWithSize.substring( pos2 + 1, pos3 );
				defFieldLen = Integer.parseInt( tmpStr );
				// Over-long values are cut to defFieldLen-1 characters, e.g. a limit of 80 keeps
				// 79.
				if( valueToWrite.length() > defFieldLen )
				{
					valueToWrite = valueToWrite.substring( 0, defFieldLen-1 ) ;
				}
			}
		}
		catch ( StringIndexOutOfBoundsException ex )
		{
			// If an exception lands here, InsBlanksFieldName may still be null and the later
			// replace throws outside any try.
			DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 4, "DC DIH String oob ex " + ex + " val " + valueToWrite );
		}
		catch ( NumberFormatException ex )
		{
			DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 4, "DC DIH num fmt " + ex + " val " + valueToWrite );
		}

		// Only exact matches are rewritten; other version strings pass through unchanged.
		if ( fieldName.equalsIgnoreCase( "OSVersion" ) )
		{
			// Normalize the version 4 variants to "V4.00"
			if (valueToWrite.equals("4.00"))
			{
				valueToWrite = "V"+valueToWrite;
			}
			else if (valueToWrite.equals("V4.0"))
			{
				valueToWrite = "V"+"4.00";
			}
			else if (valueToWrite.equals("4.0"))
			{
				valueToWrite = "V"+"4.00";
			}
			else if (valueToWrite.equals("V4"))
			{
				valueToWrite = "V"+"4.00";
			}
			else if (valueToWrite.equals("4"))
			{
				valueToWrite = "V"+"4.00";
			}
		}

		// Turn the blank-separated field list into a column list
		InsBlanksFieldName = InsBlanksFieldName.replace( ' ', ',' );

		// Check for memory; if we need to convert...
		if ( fieldName.equalsIgnoreCase( "TotalMemory" ) )
		{
			try
			{
				// Memory is written only after the offset; a non-numeric value is left as is and
				// the later setInt then fails into the general catch.
				int memSize = Integer.parseInt( valueToWrite );

				// Add 640 to the reported memory size
				memSize = memSize + 640;

				Integer iMem = new Integer( memSize );
				DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 20, "Converted MEM SIZE from " +
										    valueToWrite + " to " + iMem );
				valueToWrite = iMem.toString();
			}
			catch ( Exception ex )
			{
				DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 4, "DC cannot convert Memorysize " + ex + " val " + valueToWrite );
			}
		}

		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().getConnection( "dataCollection.DCSysInfoWriteHandler" );
			PreparedStatement pstmt = myConnection.prepareStatement( "select DeviceKey from DB_DeviceInfoEx where DeviceKey=?" );
			stmt = pstmt;
			pstmt.setInt( 1, DeviceKey );
			rSet = pstmt.executeQuery();
			if ( rSet.next() )
			{
				rSet.close();
				rSet = null;
				stmt.close();
				stmt = null;
				// fieldName goes into the SQL text; only the value and key are bound.
				pstmt = myConnection.prepareStatement( "update DB_DeviceInfoEx set " + fieldName + "=?" +
								    ", UpdateTime = "+ dateStr+ " where DeviceKey=?" );
				stmt = pstmt;
				// Memory is numeric, so it is written as an integer
				if ( fieldName.equalsIgnoreCase( "TotalMemory" ) )
				{
					pstmt.setInt( 1, Integer.parseInt( valueToWrite ) );
				} else {
					pstmt.setString( 1, valueToWrite );
				}
				pstmt.setInt( 2, DeviceKey );
				pstmt.executeUpdate();
			}
			else
			{
				rSet.close();
				rSet = null;
				stmt.close();
				stmt = null;
				int catClass = 0;
				if ( parsedResponse.getCategory() != null )
				{
					catClass = parsedResponse.getCategory().getClassId();
				}
				// Memory is numeric, so it is written as an integer
				if ( fieldName.equalsIgnoreCase( "TotalMemory" ) )
				{
					// The constant values follow the order of the remaining names, so
					// TotalMemory's slot is no longer in the list and all eight are empty strings.
					pstmt = myConnection.prepareStatement( "insert into DB_DeviceInfoEx (" +
								    "DeviceKey, UpdateTime, " + fieldName + "," + InsBlanksFieldName + ") " +
								    " values (?, " +
								    dateStr+ ", ?" +
								    ", '', '', '', '', '', '', '', ''" +
								    ")" );
					stmt = pstmt;
					pstmt.setInt( 1, DeviceKey );
					pstmt.setInt( 2, Integer.parseInt( valueToWrite ) );
				} else {
					// Here TotalMemory is still in the list and comes first, so it gets 0 and the
					// rest empty strings; reordering AllFields breaks this pairing.
					pstmt = myConnection.prepareStatement( "insert into DB_DeviceInfoEx (" +
								    "DeviceKey, UpdateTime, " + fieldName + "," + InsBlanksFieldName + ") " +
								    " values (?, " +
								    dateStr+ ", ?," +
								    " 0, '', '', '', '', '', '', ''" +
								    ")" );
					stmt = pstmt;
					pstmt.setInt( 1, DeviceKey );
					pstmt.setString( 2, valueToWrite );
				}
				pstmt.executeUpdate();
			}
			// Now that we've written a probably new value to the device,
			// mark it as changed.
			if ( theDevice != null )	// Careful of null pointers
				theDevice.markDeviceInfoAsChanged();
		}
		catch ( SQLException sqle )
		{
			DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 4,
					 "DC:DIH: SQL Exception " + sqle );
			retVal = false;
		}
		catch ( Exception sqle )
		{
			DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 4,
					 "DC:DIH: Exception " + sqle );
			retVal = false;
		}
		finally
		{
			// Statement closing runs before releasing the connection; a close failure is logged
			// and the connection is still released.
			try
			{
				if ( rSet != null )
				{
					rSet.close();
					rSet = null;
				}
				if ( stmt != null )
				{
					stmt.close();
					stmt = null;
				}
			}
			catch ( SQLException sqle )
			{
				DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 1,
						 "DatabaseError:" + "Data Collection DI handler  " + sqle );
			}
			try
			{
				DatabaseManager.getDefaultDatabase().releaseConnection( myConnection );
			}
			catch ( SQLException sqle )
			{
				// Ignore the exception
			}
		}
		return ( retVal );
	}
}
