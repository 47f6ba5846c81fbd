package com.hp.mx.core.protocol.snmp.mibmgr.mibcompiler;

import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.protocol.snmp.mibmgr.db.DbSql;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.ApiUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * <p>Database access used by the MIB and trap compiler.
 *
 */

public class AdventImxeCore extends DbSql
{
	/**
	 * Marks the absence of a trap handler; not read by any code in this class.
	 */
	public final static int NO_HANDLER = 0;
	/**
	 * Shared by every instance and reloaded by each constructor, so creating a new instance resets
	 * the counter to the database maximum.
	 */
	public        	 static int mib_id = 0;
	int mib_desc_id;

	String databaseUrlStr;
	String passwordStr;
	String userStr;
	String databaseDriverStr;
	String queryColumnStr;
	String currentFile;
	boolean bOpen = false;
	String trapHandler;
	/**
	 * Static and shared across instances; sized for about 2000 MIB variables before it has to
	 * grow.
	 */
	static HashMap mibVarMap = new HashMap(2000);

	public AdventImxeCore() {
		setQueryColumnStr("");
		String myPath;
		int intId;
		// If the working directory lies below the snmp package directory,
		// reset it to the base directory of the app.
		Properties prop = System.getProperties();

		// Only a Windows-style path is matched here, because the search string uses backslash
		// separators.
		myPath = (String)prop.get("user.dir");

		// Pick up path up to com/hp/mx/core/protocol/snmp
		if ((intId = myPath.indexOf("\\com\\hp\\mx\\core\\protocol\\snmp")) != -1) {
			// Example: "C:\app\com\hp\mx\core\protocol\snmp\mibmgr" becomes "C:\app", so relative
			// paths resolve from the application base.
			myPath = myPath.substring(0,intId);
			// Resetting the system property to remove base directory
			// /com/hp/mx/core/protocol/snmp
			prop.put("user.dir",myPath);
			// This changes user.dir for the whole JVM, not just for this object.
			System.setProperties(prop);
		}

		// Set the mib id maximum value
		getMaxMib_Id();
	}

	// Get the current file being processed
	public String getCurrentFile() {
		return currentFile;
	}

	// Method Name: getDatabaseDriverStr
	// The objective of this method is to get the database driver string.
	public String getDatabaseDriverStr() {
		return databaseDriverStr;
	}

	// Method Name: getDatabaseUrlStr
	// The objective of this method is to get the database url string.
	public String getDatabaseUrlStr() {
		return databaseUrlStr;
	}

	// Method Name: getGenericTrapValue
	// This method will retrieve the generic trap value based on the trap string.
	public int getGenericTrapValue(String trapName) {
		// 6 is returned for any name not in the list below; it is the enterpriseSpecific generic
		// trap value of SNMPv1.
		int retValue = 6;

		// Names are compared without regard to case, so "COLDSTART" also maps to 0; a null name
		// throws NullPointerException.
		if (trapName.equalsIgnoreCase("coldStart")) {
			retValue = 0;
			return retValue;
		}
		if (trapName.equalsIgnoreCase("warmStart")) {
			retValue = 1;
			return retValue;
		}
		if (trapName.equalsIgnoreCase("linkDown")) {
			retValue = 2;
			return retValue;
		}
		if (trapName.equalsIgnoreCase("linkUp")) {
			retValue = 3;
			return retValue;
		}
		if (trapName.equalsIgnoreCase("authenticationFailure")) {
			retValue = 4;
			return retValue;
		}
		if (trapName.equalsIgnoreCase("egpNeighborLoss")) {
			retValue = 5;
			return retValue;
		}
		return retValue;
	}

	// Method Name: getMaxMib_Id
	// This method loads the current maximum mib id from the database.
	public void getMaxMib_Id() {

		// The helper returns -1 when it finds no value, as on an empty table.
		mib_id = performIntQuery("sqlMibItems_maxMibId", null,"mib_id");

		// Maps "no rows" to 0 so the counter is never negative.
		if (mib_id == -1)
			mib_id = 0;
	}

	// Look up the mib id stored for a mib name.
	public int getMibIdFromDb(String mibName) {
		int srcVal;

		Vector myParms = new Vector(1);
		myParms.addElement(mibName);

		// May return -1 when the name is not stored; callers must check for it.
		srcVal = performIntQuery("sqlMibItems_mibIdFromMibName", myParms, "mib_id");

		return srcVal;
	}

	// Method Name: getPasswordStr
	// This method retrieve the current database password.
	public String getPasswordStr() {
		return passwordStr;
	}

	// Method Name: getQueryColumnStr
	// The objective of this method is to get the column being queried.
	public String getQueryColumnStr() {
		return queryColumnStr;
	}

	// Method Name: getUserStr
	// This method retrieves the current database user id.
	public String getUserStr() {
		return userStr;
	}

	// Method Name: setCurrentFile
	// This method sets the name of the current file being processed.
	public void setCurrentFile(String file) {
		currentFile = file;
	}

	// Method Name: setDatabaseDriverStr
	// The objective of this method is to set the database driver string.
	public void setDatabaseDriverStr(String dbDriverStr) {
		databaseDriverStr = dbDriverStr;
	}

	// Method Name: setDatabaseUrlStr
	// The objective of this method is to set the database url string.
	public void setDatabaseUrlStr(String dbURL) {
		databaseUrlStr = dbURL;
	}

	// Method Name: setPasswordStr
	// This method sets the current database password.
	public void setPasswordStr(String password) {
		passwordStr = password;
	}

	// Method Name: setQueryColumnStr
	// The objective of this method is to set the querycolumn field.
	public void setQueryColumnStr(String columnTitleStr) {
		queryColumnStr = columnTitleStr;
	}

	// Method Name: setUserStr
	// This method sets the current database user id.
	public void setUserStr(String user) {
		userStr = user;
	}

	// Method Name: writeMibIndexRecord
	// This method adds a record to the mib index table.
	public void writeMibIndexRecord(int mib, int index_number, int index_mib_id) {
		int databaseReturnType = 0;

		Vector myParms = new Vector(3);
		// Parameters are passed as strings in the order the named SQL statement expects.
		myParms.addElement(new Integer(mib).toString());  	// param 1
		myParms.addElement(new Integer(index_number).toString());  // param 2
		myParms.addElement(new Integer(index_mib_id).toString());  // param 3

		// The third argument is passed by value, so this method never sees a result count.
		performQuery("sqlMibIndixes_mibId_addIndex", myParms, databaseReturnType);
	}

	public void writeEnumXrefRecord(int mib_id, int idx, int enum_val, String text) {
		int returnCount = 0;

		Vector myParms = new Vector(4);
		myParms.addElement(new Integer(mib_id).toString());
		myParms.addElement(new Integer(idx).toString());
		myParms.addElement(new Integer(enum_val).toString());
		myParms.addElement(text);

		// The count passed here is a local value; any count the helper sets is not returned to the
		// caller.
		performQuery("sqlMibEnumXrefs_addRecord", myParms, returnCount);
	}

	public void saveSyntaxRange(int mibId, long low, long high) {
		int returnCount = 0;

		Vector myParms = new Vector(3);
		myParms.addElement(new Integer(mibId).toString());  // param 1
		// The upper limit comes before the lower limit, matching the parameter order of the named
		// statement; swapping them would store an inverted range.
		myParms.addElement(new Long(high).toString());   	// upper limit
		myParms.addElement(new Long(low).toString());   	// lower limit

		performQuery("sqlTrapSyntaxRanges_addRecord", myParms, returnCount);
	}

	// Method Name: DoInitialization
	// This method performs the database cleanup for MIB loading.
	public void DoInitialization() {
		// Wipes device, trap, notice and MIB tables before a full reload, so everything here is
		// destructive.
		java.sql.Connection con = null;
		java.sql.Statement Stmt = null;

		String noticeType;

		try {
										
			con = DatabaseManager.getDefaultDatabase().getConnection("protocol.snmp.MibMgr.MibCompiler.AdventImxeVar:164");
			Stmt = con.createStatement();
			// Statements run one at a time with no transaction; if one fails, the tables before it
			// are already emptied and the rest are skipped.
			Stmt.execute("delete from devices");
			Stmt.execute("delete from ipaddress");
			Stmt.execute("delete from ipxaddress");
			Stmt.execute("delete from db_deviceinfoex");
			Stmt.execute("delete from devicenames");
			Stmt.execute("delete from deviceurls");
			Stmt.execute("delete from db_devicecpu");		    		   
			Stmt.execute("delete from db_deviceinfo");		    		    
			Stmt.execute("delete from trapdata");
			Stmt.execute("delete from trapvarbinddata");		   
			Stmt.execute("delete from notices");
			Stmt.execute("delete from trapItems");
			Stmt.execute("delete from trapItemsEx");
			Stmt.execute("delete from trapVarbinds");
			Stmt.execute("delete from trapSyntaxRanges");
			Stmt.execute("delete from mibItems");
			Stmt.execute("delete from mibEnumXrefs");
			Stmt.execute("delete from mibIndexes");
			Stmt.execute("delete from mibFiles");
			Stmt.execute("delete from mibFilesEx");
			/*------------------------
			 * Remove all trap alert types
			 * found in the noticetype table.
			 * -------------------------*/
			ResultSet rs = Stmt.executeQuery("select TypeIdStr from noticetype where TypeIdStr like 'Trap.%'");
			// Removes only alert types whose id starts with "Trap.", the prefix used for trap
			// notices.
			while (rs.next()) {
				noticeType = rs.getString(1);
				try {
					// A failure to remove one type is ignored so the remaining types are still
					// processed.
					AlertController.getDefaultController().removeAlertType ( noticeType);
				}catch (Exception ex) {
				}
			}
			rs.close();
			/*------------------------------
			 * Also delete SNMP trap related resource messages
			 * ------------------------------*/
			ApiUtility.removeAllStringsByClass ( "mib", "en", null );
		} catch (SQLException e) {
			// An SQL error only prints its message, so the caller cannot tell that cleanup stopped
			// partway.
			System.out.println(e.getMessage());
		} finally {
			try { if (Stmt != null) Stmt.close(); } catch (Exception ex) {}
			// Each close step is guarded on its own, so a failure closing the statement still
			// releases the connection.
			try { if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (Exception ex) {}

		}
	}
}
