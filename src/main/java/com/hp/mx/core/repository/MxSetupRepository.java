/*
 * Installs, upgrades, empties and drops the database objects listed in the default database's
 * schema files. The schema-file operations each call openRepository, create one Statement and read
 * every schema file into MxSchemaObj entries with MxSchemaFile.readScripts. They then issue DDL
 * for each object, close the statement, commit and return the pooled connection through
 * closeRepository. The two connection fields hold the open connection between those steps.
 * setupRepository also records CURRENT_SCHEMA_VERSION in the version table, and isCurrentSchema
 * reads it back to decide whether an update should run only the upgrade files.
 */
package com.hp.mx.core.repository;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseManagerInfo;
import com.hp.mx.database.DbVerificationException;
import com.hp.mx.database.MapleConnection;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * This class is used to install the database schema (tables, Indexes ...) onto
 * the repository
 * 
 */

public class MxSetupRepository {
	
	private static final MxTracer DEBUG = new MxTracer(MxSetupRepository.class);
    
	/**
	 * Connection handler for accessing the repository.
	 */
	private Connection myConnection;

	/**
	 * Pooled handle that must go back to DatabaseManager. myConnection is the JDBC connection
	 * taken from it, and both stay null until openRepository succeeds.
	 */
	private MapleConnection myMapleConnection;
	
	/**
	 * The default constructor
	 * 
	 * @exception MxConnectionException
	 *                exception generated when an error occurs connecting to the
	 *                repository
	 */
	public MxSetupRepository() throws MxConnectionException {
		String METHOD_NAME = "MxSetupRepository";
		DEBUG.enter(METHOD_NAME);
		DEBUG.exit(METHOD_NAME);
	}

	/**
	 * Open the repository
	 * 
	 * @exception MxConnectionException
	 *                exception generated when error occurs
	 */
	void openRepository() throws MxConnectionException {
		String METHOD_NAME = "openRepository()";
		DEBUG.enter(METHOD_NAME);
		try {
			// A returned connection that is not a MapleConnection raises ClassCastException, which
			// the catch below turns into MxConnectionException like any other failure.
			myMapleConnection = (MapleConnection) DatabaseManager.getDefaultDatabase().getConnection(
					"com.hp.mx.core.repository.MxSetupRepository()");
			if (myMapleConnection != null)
			{
				myConnection = myMapleConnection.getConnection();
			}
		}
		catch (Exception ex) {
			// Both fields are cleared so that a later closeRepository has no handle to release for
			// a connection that was never obtained.
			myMapleConnection = null;
			myConnection = null;
			DEBUG.exception(ex);
			DEBUG.exit(METHOD_NAME);
			MxConnectionException e = new MxConnectionException();
			throw e;
		}
		DEBUG.exit(METHOD_NAME);
	}

	private void closeRepository()
	{
		String METHOD_NAME = "closeRepository()";
		DEBUG.enter(METHOD_NAME);
		try {
			if (null != myMapleConnection)
			{
				// Returns the handle to the default database's pool. Nulling it afterwards makes a
				// second call a no-op. A SQLException from the release is only logged.
				DatabaseManager.getDefaultDatabase().releaseConnection(myMapleConnection);
				myMapleConnection = null;
			}
		}
		catch (SQLException ex) {
			DEBUG.exception(ex);
		}
		DEBUG.exit(METHOD_NAME);
	}
	
	/**
	 * Opens the repository and passes its JDBC connection to MxRepositoryRecovery.checkDependence.
	 * Every exception, including a failure to connect, is swallowed, so callers get no failure
	 * signal.
	 */
	void checkDBDependence()
	{
		try
        {
            openRepository();
            MxRepositoryRecovery dbRec = new MxRepositoryRecovery();
            dbRec.checkDependence(myConnection);
            closeRepository();
        }
		catch (Exception ex)
        {
            // ignored
        }
	}
	
	/**
	 * Same sequence as checkDBDependence, but calls fixDependence. Errors are swallowed here too.
	 */
	void fixDBDependence()
	{
		try
        {
            openRepository();
            MxRepositoryRecovery dbRec = new MxRepositoryRecovery();
            dbRec.fixDependence(myConnection);
            closeRepository();
        }
		catch (Exception ex)
        {
            // ignored
        }
	}
	
	/**
	 * Insert the basic tables and indexes into the repository
	 * 
	 * @exception MxDBOperationFailedException
	 *                exception generated when the operation fails.
	 * @exception MxConnectionException
	 *                exception generated when connct to DB failed.
	 * @exception IOException
	 *                exception genertaed when error reading schema files
	 */
	void setupRepository(MxConfigOperator_t op) 
			throws MxDBOperationFailedException, MxConnectionException,
			IOException {
		String METHOD_NAME = "setupRepository(MxConfigOperator_t)";
		DEBUG.enter(METHOD_NAME);
		openRepository();
		DatabaseManagerInfo myDBInfo = DatabaseManager.getDefaultDatabase().getDbManagerInfo();
		// The full schema list is always fetched, even when only upgrade files will run. Its size
		// is what the log below reports.
		Vector schemaFiles = myDBInfo.getDbSchemaFileNames();

		Statement stmt = null;
		try {
			// This single statement is used for every DROP and CREATE and for the version query in
			// isCurrentSchema.
			stmt = myConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException ex)
				{
					// Catch to let through
				}
			}
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw new MxConnectionException();
		}
		
		Enumeration fileNames;
		// if upgrading from an older schema version, grab only the upgrade files
		if (op.equals(MxConfigOperator_t.OPERATOR_UPDATE)
				&& !isCurrentSchema(stmt))
		{
			fileNames = myDBInfo.getDbSchemaUpgradeFileNames().elements();
		}
		else
		{
			// else read all schema files
			fileNames = schemaFiles.elements();
		}
		DEBUG.log("Totally there are several number of schema files: "
				+ schemaFiles.size());

		while (fileNames.hasMoreElements()) {
			String schemaFile = (String) fileNames.nextElement();
			DEBUG.log("Reading the schema file: " + schemaFile);
			Vector schemaScripts;
			try {
				// A read failure aborts the whole run and rethrows the original IOException to the
				// caller.
				schemaScripts = MxSchemaFile.readScripts(schemaFile);
			} catch (IOException ex) {
				DEBUG.exception(ex);
				DEBUG.exit(METHOD_NAME);
				throw ex;
			}
			try {
				String msg = null;
				if (op.equals(MxConfigOperator_t.OPERATOR_UPDATE)) {
					msg = "Updating schema...";
				} else if (op.equals(MxConfigOperator_t.OPERATOR_UPDATE_VIEW)) {
					msg = "Creating view...";
				} else {
					msg = "Creating schema...";
				}
				DEBUG.log(msg);
				// The progress message is also printed to the console so it is visible to the
				// person running the setup.
				System.out.println(msg);
				for (int i = 0; i < schemaScripts.size(); i++) {
					MxSchemaObj schemaObj = (MxSchemaObj) schemaScripts.get(i);
					String objectName = schemaObj.getObjectName();
					String objectType = schemaObj.getObjectType();
					String objectSchema = schemaObj.getObjectSchema();
					DEBUG.log("objectName: " + objectName);
					String sqlCmd = objectSchema;
					try {
						// Depending on the operation, drop the db object
						// before creating it
						if (objectType != null) {
							if (op.equals(MxConfigOperator_t.OPERATOR_SETUP)
									|| op.equals(MxConfigOperator_t.OPERATOR_CONFIG)) {
								// always drop the object first
								String dropCmd = "Drop " + objectType + " "
										+ objectName + ";";
								DEBUG.log("Dropping object first: " + dropCmd);
								stmt.executeUpdate(dropCmd);
							} else if (op
									.equals(MxConfigOperator_t.OPERATOR_UPDATE)) {
								// only drop non-table options
								if (!objectType.equalsIgnoreCase("table")) {
									String dropCmd = "Drop "
											+ objectType
											+ " "
											+ objectName
											+ ";";
									DEBUG.log("Dropping none table object: "
											+ dropCmd);
									stmt.executeUpdate(dropCmd);
								}
							} else if (op
									.equals(MxConfigOperator_t.OPERATOR_UPDATE_VIEW)) {
								if (objectType.equalsIgnoreCase("view")) {
									String dropCmd = "Drop " + objectType
											+ " " + objectName + ";";
									DEBUG
											.log("Dropping view object: "
													+ dropCmd);
									stmt.executeUpdate(dropCmd);
									DEBUG.log("Recreate view:" + sqlCmd);
									// Views are recreated here because the creation step below is
									// skipped for UPDATE_VIEW. A failure in either call is
									// swallowed by the catch that follows.
									stmt.executeUpdate(sqlCmd);
								}
							}

						}
					} catch (Exception e) {
						// just ignore, the purpose of this code is to drop
						// potential object that does not exist
					}

					// Create the object unless only views are being refreshed
					try {

						// Under UPDATE, tables that were not dropped still get their create
						// statement, which fails if the table already exists. That is why the
						// warning below is suppressed for UPDATE.
						if (!op.equals(MxConfigOperator_t.OPERATOR_UPDATE_VIEW))
						{
								DEBUG.log("Creating object: " + sqlCmd);
								stmt.executeUpdate(sqlCmd);
						}
					} catch (SQLException e) {
						DEBUG.exception(e);
						// log anything that failed just in case it mattered;
						// the exception is otherwise ignored

						e.toString();
						
						if (!op.equals(MxConfigOperator_t.OPERATOR_UPDATE))
							System.out.println("*** WARNING: FAILED the following SQL command:\n====\n" + sqlCmd + "\n====\n" + e);
                    }
				} //	end of for loop for each statement
			} catch (Exception ex) {
				// Failures that are not SQLExceptions, such as an entry that is not an
				// MxSchemaObj, abort the run as MxDBOperationFailedException(11).
				DEBUG.exception(ex);
				DEBUG.exit(METHOD_NAME);
				throw new MxDBOperationFailedException(11);
			}
		}
		
		// update schema version
		try
		{
			// The version table is emptied and then given one row, for example "Insert into
			// hpmxSchemaVersion VALUES(1);". A failure is only logged, so setup still completes.
			String deleteString = "Delete from " + SCHEMA_VERSION_TABLE;
			String versionString = "Insert into " + SCHEMA_VERSION_TABLE + " VALUES(" + CURRENT_SCHEMA_VERSION + ");";
			stmt.executeUpdate(deleteString);
			stmt.executeUpdate(versionString);
		}
		catch (SQLException e)
		{
			DEBUG.exception(e);
		}
		
		try
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException ex)
				{
					// Catch to let through
				}
			}
			// Commits the DDL and version row after the statement is closed. closeRepository then
			// returns the connection to the pool.
			myConnection.commit();
		}
		catch (SQLException ex)
		{
			DEBUG.exception(ex);
		}
		closeRepository();
		DEBUG.exit(METHOD_NAME);
		return;
	}

	/**
	 * Empties the tables named in all schema files while keeping their definitions, then commits.
	 */
	public void cleanRepository() throws MxDBOperationFailedException,
			MxConnectionException, IOException {
		String METHOD_NAME = "cleanRepository()";
		DEBUG.enter(METHOD_NAME);
		openRepository();
		DatabaseManagerInfo myDBInfo = DatabaseManager.getDefaultDatabase().getDbManagerInfo();
		Vector schemaFiles = myDBInfo.getDbSchemaFileNames();

		Enumeration fileNames = schemaFiles.elements();

		Statement stmt = null;
		try {
			stmt = myConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw new MxConnectionException();
		}

		DEBUG.log("Totally there are several number of schema files: "
				+ schemaFiles.size());
		String clearCmd = null;
		while (fileNames.hasMoreElements()) {
			String schemaFile = (String) fileNames.nextElement();

			DEBUG.log("Reading the schema file: " + schemaFile);
			Vector schemaScripts;
			try {
				schemaScripts = MxSchemaFile.readScripts(schemaFile);
			} catch (IOException ex) {
				DEBUG.exception(ex);
				DEBUG.exit(METHOD_NAME);
				throw ex;
			}

			for (int i = 0; i < schemaScripts.size(); i++) {
				MxSchemaObj schemaObj = (MxSchemaObj) schemaScripts.get(i);
				String objectName = schemaObj.getObjectName();
				String objectType = schemaObj.getObjectType();
				String objectSchema = schemaObj.getObjectSchema();

				DEBUG.log("Object type: " + objectType + " objectName: "
						+ objectName);
				String sqlCmd = objectSchema;
				try {
					// Only objects of type "table" are truncated, for example "truncate table
					// Foo;". mibOSToVCOS and FolderQueryStatusPolicy are skipped, so their rows
					// survive. A failure on one table does not stop the remaining tables.
					if (objectType != null && objectType.equalsIgnoreCase("table")
							&& !objectName.equalsIgnoreCase("mibOSToVCOS")
							&& !objectName.equalsIgnoreCase("FolderQueryStatusPolicy") ) {
						// clear the data in table
						clearCmd = "truncate " + objectType + " " + objectName
								+ ";";
						DEBUG.log("Truncate table: " + clearCmd);
						try {
							stmt.executeUpdate(clearCmd);
						} catch (SQLException ex) {
							// ignored
						}
					}
				} catch (Exception e) {
					DEBUG.exception(e);
				}
				// ignore if clear table failed

			}
		}
		DEBUG.log("Close statements");
		try {
			// If no table was truncated, this still runs. Closing the statement or committing only
			// logs a SQLException.
			stmt.close();
			myConnection.commit();
		}
		catch (SQLException ex)
		{
			DEBUG.exception(ex);
		}
		closeRepository();
		DEBUG.exit(METHOD_NAME);
		return;
	}

	void unsetupRepository() throws MxDBOperationFailedException,
			MxConnectionException, IOException {
		String METHOD_NAME = "unsetupRepository()";
		DEBUG.enter(METHOD_NAME);
		openRepository();

		DatabaseManagerInfo myDBInfo = null;
		try {
			// The schema list is loaded from a fresh DatabaseManagerInfo read from
			// "database.props" instead of the default database's info. A verification failure
			// becomes MxDBOperationFailedException(10).
			myDBInfo = new DatabaseManagerInfo("database.props", false, false);
		} catch (DbVerificationException e) {

			String msg = "ERROR:   Unable to load database properties file. ";
			DEBUG.log(msg);
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw new MxDBOperationFailedException(10, e);
		}
		Vector schemaFiles = myDBInfo.getDbSchemaFileNames();

		Enumeration fileNames = schemaFiles.elements();
        Statement stmt = null;
		try {
			stmt = myConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			// When no statement can be created, the method returns without dropping anything and
			// without reporting an error to the caller.
			return;
		}
        
		while (fileNames.hasMoreElements()) {
			String schemaFile = (String) fileNames.nextElement();
			Vector schemaScripts;
			try {
				schemaScripts = MxSchemaFile.readScripts(schemaFile);
			} catch (IOException ex) {
				DEBUG.exception(ex);
				DEBUG.exit(METHOD_NAME);
				throw ex;
			}
			System.out.println("Dropping core schema...");
			for (int i = 0; i < schemaScripts.size(); i++) {
				MxSchemaObj schemaObj = (MxSchemaObj) schemaScripts.get(i);
				String objectName = schemaObj.getObjectName();
				String objectType = schemaObj.getObjectType();
				// Entries whose name starts with "none_table" are not dropped. Every other object,
				// including those with a null type, gets a "Drop <type> <name>;" command.
				if (objectName.startsWith("none_table"))
					continue;
				String dropTable = "Drop " + objectType + " " + objectName
						+ ";";
				DEBUG.log(dropTable);
				try {
					DEBUG.log("Executing script: " + dropTable);
					stmt.executeUpdate(dropTable);
				}
				catch (SQLException e)
				{
					// A failed drop is logged and the loop moves on to the next object.
					DEBUG.exception(e);
					// probably dropped individually
				}
			}
		}
        
		// On PostgreSQL only, a VACUUM is issued after the drops. Its failure is logged and
		// ignored.
		if (MxCMS.isPostgreSQL())
		{
			// reclaim storage on PostgreSQL after dropping the objects
			String vacuumStr = "vacuum;";
			try
			{
				stmt.executeUpdate(vacuumStr);
			}
			catch (SQLException e)
			{
				DEBUG.exception(e);
			}
		}
		
		try {
			stmt.close();
			myConnection.commit();
		}
		catch (SQLException ex)
		{
			DEBUG.exception(ex);
		}

		closeRepository();
		DEBUG.exit(METHOD_NAME);
		return;
	}
	
	/**
	 * Method isCurrentSchema.
	 * @param stmt
	 * @return boolean
	 */
	private boolean isCurrentSchema(Statement stmt)
	{
		// The method defaults to true, and a missing row leaves curVersion at 0. With no row, 0 <
		// 1 gives false, and a stored 1 gives true. A query error, such as a missing version
		// table, also gives false, so an update then runs the upgrade files.
		boolean isCurrentSchema = true;
		StringBuffer selectStat = new StringBuffer("Select ");
		selectStat.append(SCHEMA_VERSION_STRING);
		selectStat.append(" from ");
		selectStat.append(SCHEMA_VERSION_TABLE);
		try
		{
			int curVersion = 0;
			ResultSet rs = stmt.executeQuery(selectStat.toString());

			if (rs.next())
			{
				curVersion = rs.getInt(1);
			}
			if (curVersion < CURRENT_SCHEMA_VERSION)
			{
				isCurrentSchema = false;
			}
			try
			{
                if (rs != null)
				    rs.close();
			}
			catch (Exception e)
			{
			}
		}
		catch (SQLException e)
		{
			isCurrentSchema = false;
			DEBUG.exception(e);
		}
		return isCurrentSchema;
	}
	
	/**
	 * Column name read by isCurrentSchema. The insert in setupRepository supplies the value
	 * positionally and does not name this column.
	 */
	static final String SCHEMA_VERSION_STRING = "schemaVersion";
	static final String SCHEMA_VERSION_TABLE = "hpmxSchemaVersion";
	/**
	 * Written by setupRepository after every run and compared by isCurrentSchema. Raising it makes
	 * existing repositories at a lower version count as outdated, so an update runs only the
	 * upgrade files.
	 */
	private static final int CURRENT_SCHEMA_VERSION = 1;
	
}
