package com.hp.mx.core.nodemanager;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is used to delete a device from all the db tables
 */
public class CleanDeviceDbTables {

	int deleteDeviceId;

	Device deletedDevice = null;

	String errorMsg = null;

	private static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem(
			"DeleteDevice",
			"This level is for when users delete devices from the UI, logs who did it too");

	public String getErrorMessage() {
		return errorMsg;
	}
	
	/**
	 * This routine cleans up each table row that has a DeviceKey equal to the
	 * deleteDeviceId.
	 * 
	 * @param theDeviceToDelete
	 *            - device to be deleted
	 * 
	 * @returns an int indicating success or an error code.
	 */
	protected int cleanDeviceDbTables(Device theDeviceToDelete) {
		Connection con = null;
		Statement stmt = null;
		int status = 0;

		// Both fields are overwritten on every call, so one instance should not run two deletions
		// at the same time.
		deletedDevice = theDeviceToDelete;
		deleteDeviceId = theDeviceToDelete.getDeviceDbKey();

		// Cleared per call so getErrorMessage() reflects only this run.
		errorMsg = null;

		try {
			con = DatabaseManager.getDefaultDatabase().getConnection("CleanDeviceDbTables.cleanDeviceDbTables");
			try {
				stmt = con.createStatement();

				// The devices row goes first. The other deletes use only the numeric key, so they
				// do not depend on this row still existing.
				String command = "DELETE from devices WHERE DeviceKey = "
						+ deleteDeviceId;
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				// Logged only: status is not changed, and the next table is still attempted.
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// remove the dynamic content (if any) for this device
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from DB_DeviceCpu WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for DB_DeviceCpu table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceNames WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceNames table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from DB_DeviceInfo WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for DB_DeviceInfo table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceStatusValue WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceStatusValue table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from DB_DeviceInfoEx WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for DB_DeviceInfoEx table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceSnmpSettings WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceSnmpSettings table having the specified DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceUrls WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceUrls table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from IPAddress WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for IPaddress table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from IPXAddress WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for IPXAddress table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from SWComponentEvents WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for SWComponentEvents table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceLicenseInfo WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceLicenseInfo table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from deviceDimensionInfo WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceDimensionInfo table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from devContainerAndRole WHERE DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for devContainerAndRole table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			// The next three notice-based steps must run in this order, and all of them before
			// notices is deleted further down. trapVarBindData is found through trapData, and
			// trapData through notices. Deleting a parent earlier would leave the child rows with
			// nothing left to match.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// first clean up trapVarBindData table
				// the where clause has a subselect that obtains the
				// trapData rec_ids belonging to the notices of the given DeviceKey
				String command = "DELETE from trapVarBindData where trap_rec_id "
						+ "IN (Select rec_id from trapData where notice_id IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = " + deleteDeviceId + "))";

				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			// Runs after trapVarBindData, which finds its rows through these trapData rows.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// second clean up trapData table based on DeviceKey
				// the subselect retrieves the NoticeIds for the given DeviceKey
				String command = "DELETE from trapData where notice_id IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = " + deleteDeviceId + ")";

				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			// Like the other noticeid-based deletes, this relies on the device's notices rows
			// still being present.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a NoticeId value that exists in the notices
				// table and also in the table having the DeviceKey value of
				// deleteDeviceId
				String command = "DELETE from deviceStatusResults where noticeid IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = "
						+ deleteDeviceId
						+ ")";

				// execute the SQL DELETE FROM command deleting all rows
				// for deviceStatusResults table having the specified
				// NoticeId value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from GC_TaskResults where DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for GC_TaskResults table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			// This also catches event rows linked only through a notice. The earlier
			// SWComponentEvents delete matched on DeviceKey.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a NoticeId value that exists in the notices
				// table and also in the table having the DeviceKey value of
				// deleteDeviceId
				String command = "DELETE from swComponentEvents where noticeid IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = "
						+ deleteDeviceId
						+ ")";

				// execute the SQL DELETE FROM command deleting all rows
				// for swComponentEvents table having the specified
				// NoticeId value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a NoticeId value that exists in the notices
				// table and also in the table having the DeviceKey value of
				// deleteDeviceId
				String command = "DELETE from noticeDetails where noticeid IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = "
						+ deleteDeviceId
						+ ")";

				// execute the SQL DELETE FROM command deleting all rows
				// for noticeDetails table having the specified
				// NoticeId value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a NoticeId value that exists in the notices
				// table and also in the table having the DeviceKey value of
				// deleteDeviceId
				String command = "DELETE from cmEventText where noticeid IN (Select NoticeId "
						+ " from notices WHERE DeviceKey = "
						+ deleteDeviceId
						+ ")";

				// execute the SQL DELETE FROM command deleting all rows
				// for cmEventText table having the specified
				// NoticeId value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			// Deleted only after every table whose subselect reads notices has been cleaned.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from notices  WHERE DeviceKey = "
						+ deleteDeviceId ;

				// execute the SQL DELETE FROM command deleting all rows
				// for notices table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			// Associations are stored in both directions, so both key columns are matched.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from device_associations WHERE DeviceKey1 = "
						+ deleteDeviceId
						+ " or DeviceKey2 = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for device_associations table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			// Removes the device from a linked chain of rack neighbors before its own rackTopology
			// rows are deleted. Example: for a chain A-D-B where D is being deleted, the first
			// query finds B (its left neighbor is D) and the second finds A. A's right neighbor
			// then becomes B, and B's left neighbor becomes A.
			try {
				// Stays -1 when the device has no neighbor on that side. That -1 is then written
				// into the neighbor's link, marking the chain end.
				int rightNeighbor = -1;
				int leftNeighbor = -1;

				// first get handle to statement
				stmt = con.createStatement();

				// find the enclosure whose left neighbor is the deleted device
				String command = "SELECT distinct Encl_DeviceKey from rackTopology where "
				+ "Left_Neighbor_DeviceKey = " + deleteDeviceId;

				ResultSet rs = stmt.executeQuery(command);

				// Only the first row is used. If several enclosures name this device as a
				// neighbor, the extra rows are ignored.
				if (rs.next()) {
					rightNeighbor = rs.getInt(1);
				}
				
				rs.close();
				stmt.close();
				
				// first get handle to statement
				stmt = con.createStatement();

				// find the enclosure whose right neighbor is the deleted device
				command = "SELECT distinct Encl_DeviceKey from rackTopology where "
				+ "Right_Neighbor_DeviceKey = " + deleteDeviceId;

				rs = stmt.executeQuery(command);

				if (rs.next()) {
					leftNeighbor = rs.getInt(1);
				}
				
				rs.close();
				stmt.close();
				
				// The queries above must finish before these updates run, because the updates
				// overwrite the columns those queries search on.
				stmt = con.createStatement();

				// link the left neighbor of the deleted device to its right neighbor
				command = "UPDATE rackTopology SET Right_Neighbor_DeviceKey = " + 
						rightNeighbor + " WHERE Right_Neighbor_DeviceKey = " + 
						deleteDeviceId;

				int nRowCount = stmt.executeUpdate(command);
				stmt.close();
				
				stmt = con.createStatement();

				// link the right neighbor of the deleted device to its left neighbor
				command = "UPDATE rackTopology SET Left_Neighbor_DeviceKey = " + 
						leftNeighbor + " WHERE Left_Neighbor_DeviceKey = " + 
						deleteDeviceId;

				nRowCount = stmt.executeUpdate(command);
				
			}			

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}
			
			// Runs after the relinking, so the neighbor lookups above can still see this
			// enclosure's own rows.
			try {
				// first get handle to statement
				stmt = con.createStatement();

				// now create the SQL command to remove all rows in the
				// table having a DeviceKey value of deleteDeviceId
				String command = "DELETE from rackTopology WHERE Encl_DeviceKey = "
						+ deleteDeviceId;

				// execute the SQL DELETE FROM command deleting all rows
				// for rackTopology table having the specified
				// DeviceKey value
				int nRowCount = stmt.executeUpdate(command);

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {
				// first get handle to statement
				stmt = con.createStatement();

				// the command is built but not executed
				String command = "DELETE from ppaStatus WHERE DeviceKey = "
						+ deleteDeviceId;

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

			try {

				// first get handle to statement
				stmt = con.createStatement();

				// the command is built but not executed
				String command = "DELETE from lockdownStatus WHERE DeviceKey = "
						+ deleteDeviceId;

			}

			catch (SQLException sqle) {
				myDebug.log(1, "Delete devices error " + sqle);
			}

			finally {
				stmt.close();
			}

		} catch (SQLException e) {
			// Reached when the connection cannot be obtained, or when a statement close throws out
			// of a step's finally block.
			errorMsg = e.getMessage();
			status = 5;
		} finally {
			try {
				DatabaseManager.getDefaultDatabase().releaseConnection(con);
			} catch (SQLException sqlE) {
				// Keeps an earlier error message if there was one; releasing failure still forces
				// status 5.
				if (errorMsg == null)
					errorMsg = sqlE.getMessage();
				return 5;
			}
		}
		return status;
	}
   
}
