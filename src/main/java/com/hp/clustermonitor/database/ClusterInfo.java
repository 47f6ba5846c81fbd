/*
 * Maps one row of the clusterInfo table, keyed by ClusterDeviceKey, to an object, with static
 * finders that build objects from query rows and instance methods that insert, update or delete
 * that row. Insert, update and delete each have a wrapper that borrows a connection from the
 * default database and releases it, and a variant that uses a caller's connection. Setters keep
 * the first replaced non-null value in a matching Prev field. Update writes only the columns whose
 * Prev is set, and only if each Prev still equals the stored value. The wrappers clear the Prev
 * fields after success, and insert and delete also add or remove a device URL of one named type
 * for the same key.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxCMS;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ClusterInfo implements Serializable, Cloneable
{
    /**
     * Shared by every log call in this class.
     */
    public static DebugSubsystem deviceDebug =
        DebugOutput.getDebugSubsystem("CmDB");
    /**
     * Static, so this is one flag for the whole class. Each call of either public constructor
     * overwrites it for all instances, and insert(Connection) reads it to decide whether to
     * register the device URL. The ResultSet constructor leaves it unchanged.
     */
    private static boolean dbUpgrade = false;

    /**
     * Current values. The strings start empty, not null. The string setters call equals on the
     * current value and insert and update call length on it, so those fields must stay non-null.
     */
    Integer clusterDeviceKey = null;
    Integer clusterType      = null;
    String  contactPerson    = "";
    String  contactPhone     = "";
    String  contactPager     = "";
    String  contactEmail     = "";
    String  dialOutModem     = "";
    String  dialInModem      = "";
    String  clusterLocation  = "";
    String  applications     = "";
    /**
     * Starts as two spaces, the same padding that insert and update bind in place of an empty
     * string.
     */
    String  comments         = "  ";
    /**
     * Set only from the database: by the ResultSet constructor and by the re-reads after insert
     * and update. It stays null on a new object until one of those runs.
     */
    Date    updateTime       = null;

    /**
     * A null Prev means the column has not been changed through a setter since the object was
     * loaded or last cleared. Otherwise it holds the value from before the first change, and later
     * changes leave it as it is. update(Connection) compares each non-null Prev against the stored
     * row.
     */
    Integer clusterDeviceKeyPrev = null;
    Integer clusterTypePrev      = null;
    String  contactPersonPrev    = null;
    String  contactPhonePrev     = null;
    String  contactPagerPrev     = null;
    String  contactEmailPrev     = null;
    String  dialOutModemPrev     = null;
    String  dialInModemPrev      = null;
    String  clusterLocationPrev  = null;
    String  applicationsPrev     = null;
    String  commentsPrev         = null;

    /**
     * Borrows a connection from the default database, reads every row, and always hands the
     * connection back. The list is returned after the finally block.
     */
    public static Vector getAllClusterInfo() throws SQLException
    {
        // Replaced with the result of the connection variant. If that throws, nothing is returned
        // and the exception propagates after the release in finally.
        Vector           clusterInfoList = new Vector();
        Connection       connection = null;

        try
        {
            DebugOutput.log(deviceDebug,
                            10,
                            "ClusterInfo.getAllClusterInfo()");
            connection = DatabaseManager.getDefaultDatabase()
                             .getConnection("clustermonitor.database.ClusterInfo:190");
            clusterInfoList = ClusterInfo.getAllClusterInfo(connection);
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        finally
        {
            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(connection);
            }
            catch (SQLException ex)
            {
                throw ex;
            }
        }
        return clusterInfoList;
    }

    /**
     * Runs a full-table select on the caller's connection and builds one object per row through
     * the ResultSet constructor. The connection is neither closed nor released here. An empty
     * table gives an empty Vector, and any SQLException is logged and rethrown after the result
     * set and statement are closed.
     */
    public static Vector getAllClusterInfo(Connection con)
        throws SQLException
    {
        Vector           clusterInfoList = new Vector();
        Statement        stmt = null;
        ResultSet        rs = null;
        ClusterInfo      newClusterInfo = null;

        try
        {
            DebugOutput.log(deviceDebug,
                            10,
                            "ClusterInfo.getAllClusterInfo(con)");
            stmt = con.createStatement();
            rs = stmt.executeQuery("select * from clusterInfo ");
            while ( rs.next() )
            {
                clusterInfoList.addElement(new ClusterInfo(rs));
            }
            // Closing here and nulling the references keeps the finally block from closing them a
            // second time. On an exception they are still set, and finally closes them.
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        }
        catch (SQLException e)
        {
            DebugOutput.log(deviceDebug,
                            0,
                            "ClusterInfo.getAllClusterInfo: query exception " + e);
            clusterInfoList = null;
            throw e;
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != stmt)
                {
                    stmt.close();
                }
            }
            catch(SQLException ex)
            {
                throw ex;
            }
        }
        return clusterInfoList;
    }

    /**
     * Looks up one row by key on its own pooled connection, and only the first matching row is
     * used. Returns null when no row matches or when the query fails; a failure is only logged.
     */
    public static ClusterInfo getClusterInfo(Integer clusterDeviceKey)
    {
        Connection		connection = null;
        ResultSet		rs = null;
        ClusterInfo		newClusterInfo = null;
        Statement 		stmt = null;

        try
        {
            DebugOutput.log(deviceDebug,
                            10,
                            "ClusterInfo.getClusterInfo("+clusterDeviceKey+")");
            connection = DatabaseManager.getDefaultDatabase()
                            .getConnection("clustermonitor.database.ClusterInfo:339");
            stmt = connection.createStatement();
            rs = stmt.executeQuery("select * from clusterInfo where ClusterDeviceKey = "+
                                    clusterDeviceKey);
            if (rs.next())
            {
                newClusterInfo = new ClusterInfo(rs);
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        }
        catch (SQLException e)
        {
            DebugOutput.log(deviceDebug,
                            0,
                            "ClusterInfo.getClusterInfo: query exception " + e);
            newClusterInfo = null;
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != stmt)
                {
                    stmt.close();
                }
                if (null != connection)
                {
                    DatabaseManager.getDefaultDatabase().releaseConnection(connection);
                }
            }
            catch(Exception ex)
            {}
            // Returning from inside finally makes this the result on every path, including after a
            // logged SQLException, where it is null. Errors while closing are ignored.
            return newClusterInfo;
        }
    }

    /** ---------------------------- ClusterInfo -----------------------------
     *  ClusterInfo constructor.
     *
     */
    public ClusterInfo()
    {
        // Resets the class-wide dbUpgrade flag, so a plain new ClusterInfo() re-enables device URL
        // registration for inserts by any instance.
        dbUpgrade = false;
    }

   /** ---------------------------- ClusterInfo ----------------------------- 
    *  ClusterInfo constructor.
    *
    *  @param  updbUpgrade boolean value indicating if this is a db Upgrade
    */
    public ClusterInfo(boolean updbUpgrade)
    {
        // Sets the class-wide flag. Passing true makes insert skip the device URL step for every
        // instance until another public constructor call changes it.
        dbUpgrade = updbUpgrade;
    }


    /** ---------------------------- ClusterInfo -----------------------------
     *  ClusterInfo constructor.
     *
     *  @param  rs resultSet in db
     */
    protected ClusterInfo(ResultSet rs) throws SQLException
    {
    	// Reads the row at the caller's current cursor position; the caller owns the ResultSet.
    	// String columns are trimmed, so stored padding such as two spaces reads back as an empty
    	// string.
    	clusterDeviceKey = new Integer(rs.getInt("ClusterDeviceKey"));
        clusterType      = new Integer(rs.getInt("ClusterType"));
        contactPerson    = rs.getString("ContactPerson").trim();
        contactPhone     = rs.getString("ContactPhone").trim();
        contactPager     = rs.getString("ContactPager").trim();
        contactEmail     = rs.getString("ContactEmail").trim();
        dialOutModem     = rs.getString("DialOutModem").trim();
        dialInModem      = rs.getString("DialInModem").trim();
        try
        {
            // When MxCMS.isPostgreSQL() is true, the three longer text columns are read as
            // strings. Otherwise their raw bytes are decoded as UTF-16LE, a charset every Java
            // platform must support.
            if (MxCMS.isPostgreSQL())
            {
                clusterLocation  = rs.getString("ClusterLocation").trim();
                applications     = rs.getString("Applications").trim();
                comments         = rs.getString("Comments").trim();
            }
            else
            {
                clusterLocation  = (new String(rs.getBytes("ClusterLocation"),"UTF-16LE")).trim();
                applications     = (new String(rs.getBytes("Applications"),"UTF-16LE")).trim();
                comments         = (new String(rs.getBytes("Comments"),"UTF-16LE")).trim();
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            // Leaving here skips the UpdateTime read, so updateTime stays null and any text column
            // not yet read keeps its default.
            return;
        }
        // UpdateTime is stored as epoch milliseconds, the same form insert and update write from
        // Date.getTime.
        updateTime  = new Date(rs.getLong("UpdateTime"));
    }

    /**
     * Only the no-argument insert, update and delete call this, and only after the connection
     * variant succeeds. After a Connection variant is called directly, the Prev values stay set
     * and the next update checks them again.
     */
    public void clearPreviousValues()
    {
        clusterDeviceKeyPrev = null;
        clusterTypePrev      = null;
        contactPersonPrev    = null;
        contactPhonePrev     = null;
        contactPagerPrev     = null;
        contactEmailPrev     = null;
        dialOutModemPrev     = null;
        dialInModemPrev      = null;
        clusterLocationPrev  = null;
        applicationsPrev     = null;
        commentsPrev         = null;
    }

    /** ---------------------------- update -----------------------------
     *  Updates the object in database. You must specify the previous value(s) for all attributes you wish to change.       *  If the previous values are not specified, no update are made. You must not specify
     *  previous values which don't changes.
     *
     *  @exception  DBException
     */
    public void update() throws DBException, SQLException
    {
        // Prev values are cleared only if update(connection) returns normally. On either exception
        // they stay set and the exception is logged and rethrown.
        Connection     connection = null;

        try
        {
            DebugOutput.log( deviceDebug,
                             10,
                             "ClusterInfo.update()");
            connection = DatabaseManager.getDefaultDatabase()
                             .getConnection("clustermonitor.database.ClusterInfo:494");
            update(connection);
            clearPreviousValues();
        }
        catch(SQLException ex)
        {
            DebugOutput.log(deviceDebug,
                            0,
                            "ClusterInfo.update(): exception "+ex);
            throw ex;
        }
        catch(DBException ex)
        {
            DebugOutput.log(deviceDebug,
                            0,
                            "ClusterInfo.update(): exception "+ex);
            throw ex;
        }
        finally
        {
            // Checked for null because getConnection may have thrown before the assignment.
            if (null != connection)
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(connection);
            }
        }
    }


    /** ---------------------------- update -----------------------------
     *  Updates the object in database. You must specify the previous value(s) for all attributes you wish to change.       *  If the previous values are not specified, no update are made. You must not specify
     *  previous values which don't changes.
     *
     *  @param  con the database connection to use
     *  @exception   DBException
     */
    public void update(Connection con) throws DBException, SQLException
    {
        // Optimistic update on the caller's connection: it loads the stored row, checks every
        // non-null Prev against it, and builds an update that lists only those columns. When no
        // Prev is set, nothing is written and no exception is raised. The key itself cannot be
        // changed through this method.
        ResultSet		  rs = null;
        ClusterInfo         newClusterInfo = null;
        PreparedStatement updateStmt = null;
        Statement         stmt = null;
        String            updateStr = "update clusterInfo set ";
        boolean			  paramAdded = false;
        Date              curDate;
        boolean clusterTypeChanged = false;
        boolean contactPersonChanged = false;
        boolean contactPhoneChanged = false;
        boolean contactPagerChanged = false;
        boolean contactEmailChanged = false;
        boolean dialOutModemChanged = false;
        boolean dialInModemChanged = false;
        boolean clusterLocationChanged = false;
        boolean commentsChanged = false;
        boolean applicationsChanged = false;

        try
        {
            DebugOutput.log(deviceDebug,
                            10,
                            "ClusterInfo.update(con)");
            // Changing the key makes clusterDeviceKeyPrev non-null, and that stops the update
            // before any query runs.
            if ( clusterDeviceKeyPrev != null) {
                throw new DBException(119);
	    }
            if (clusterDeviceKey == null) {
                throw new DBException(121);
	    }
            // check if the device is there or not
            stmt=con.createStatement();
            rs = stmt.executeQuery("select * from clusterInfo where ClusterDeviceKey = "+
                                   clusterDeviceKey);
            // The stored row is read through the ResultSet constructor, so the comparisons below
            // see trimmed values with the same text decoding as the finders.
            if (rs.next()) 
	    {
                newClusterInfo = new ClusterInfo(rs);
            }
	    else
	    {
                throw new DBException(104);
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            // check for all previous values as well and add the appropiate string
            if (null != clusterTypePrev) {
                if ( !clusterTypePrev.equals(newClusterInfo.clusterType) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(" ClusterType = ?");
                    paramAdded = true;
                    clusterTypeChanged = true;
		}
 	    }

            if (null != contactPersonPrev) {
                if ( !contactPersonPrev.equals(newClusterInfo.contactPerson) ) {
                    throw new DBException(120);
		} else {
                    // A leading comma is added only once some column is already in the list,
                    // giving for example " ClusterType = ?, ContactPerson = ?".
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" ContactPerson = ?");
                    paramAdded = true;
                    contactPersonChanged = true;
		}
 	    }

            if (null != contactPhonePrev) {
                if ( !contactPhonePrev.equals(newClusterInfo.contactPhone) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" ContactPhone = ?");
                    paramAdded = true;
                    contactPhoneChanged = true;
		}
 	    }

            if (null != contactPagerPrev) {
                if ( !contactPagerPrev.equals(newClusterInfo.contactPager) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" ContactPager = ?");
                    paramAdded = true;
                    contactPagerChanged = true;
		}
 	    }

            if (null != contactEmailPrev) {
                if ( !contactEmailPrev.equals(newClusterInfo.contactEmail) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" ContactEmail = ?");
                    paramAdded = true;
                    contactEmailChanged = true;
		}
 	    }

            if (null != dialOutModemPrev) {
                if ( !dialOutModemPrev.equals(newClusterInfo.dialOutModem) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" DialOutModem = ?");
                    paramAdded = true;
                    dialOutModemChanged = true;
		}
 	    }

            if (null != dialInModemPrev) {
                if ( !dialInModemPrev.equals(newClusterInfo.dialInModem) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" DialInModem = ?");
                    paramAdded = true;
                    dialInModemChanged = true;
		}
 	    }

            if (null != clusterLocationPrev) {
                if ( !clusterLocationPrev.equals(newClusterInfo.clusterLocation) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" ClusterLocation = ?");
                    paramAdded = true;
                    clusterLocationChanged = true;
		}
 	    }

            if (null != applicationsPrev) {
                if ( !applicationsPrev.equals(newClusterInfo.applications) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" Applications = ?");
                    paramAdded = true;
                    applicationsChanged = true;
		}
 	    }

            if (null != commentsPrev) {
                if ( !commentsPrev.equals(newClusterInfo.comments) ) {
                    throw new DBException(120);
		} else {
                    updateStr = updateStr.concat(((paramAdded)?"," :"")
                                                  +" Comments = ?");
                    paramAdded = true;
                    commentsChanged = true;
		}
 	    }

            // prepare the query string
            if ( paramAdded )
	    {
                // UpdateTime and the key go in as literal text, not parameters, so the placeholder
                // count equals the number of changed columns. The leading comma always has a
                // column before it, because this branch runs only when at least one column was
                // added.
                curDate = new Date();
		updateStr = updateStr.concat( ", UpdateTime = " + curDate.getTime() + 
                                      " where ClusterDeviceKey = "+clusterDeviceKey );

                // execute the statement
                updateStmt = con.prepareStatement(updateStr);
                // Parameters are bound in the same column order the clause was built in, and i
                // counts the placeholders. Reordering either sequence without the other would bind
                // values to the wrong columns. With only ContactPhone and Comments changed,
                // ContactPhone is bound to 1 and Comments to 2.
                int i=1;
                if (clusterTypeChanged)
		    updateStmt.setInt(i++, clusterType.intValue() );
		if (contactPersonChanged){
                    // An empty value is replaced by two spaces both in the bound parameter and in
                    // the field itself. After the update the object holds "  ", while a reload
                    // trims it back to an empty string.
                    if(contactPerson.length() ==0)
                        contactPerson = "  ";
                    updateStmt.setString(i++, contactPerson);
                }
		if (contactPhoneChanged){
                    if(contactPhone.length() ==0)
                        contactPhone = "  ";
                    updateStmt.setString(i++, contactPhone);
                }
		
		if (contactPagerChanged){
                    if(contactPager.length() ==0)
                        contactPager = "  ";
                    updateStmt.setString(i++, contactPager);
                }
		if (contactEmailChanged){
                    if(contactEmail.length() ==0)
                        contactEmail = "  ";
                    updateStmt.setString(i++, contactEmail);
                }
		if (dialOutModemChanged){
                    if(dialOutModem.length() ==0)
                        dialOutModem = "  ";
                    updateStmt.setString(i++, dialOutModem);
                }
		if (dialInModemChanged){
                    if(dialInModem.length() ==0)
                        dialInModem = "  ";
                    updateStmt.setString(i++, dialInModem);
                }
		if (clusterLocationChanged){
                    if(clusterLocation.length() ==0)
                        clusterLocation = "  ";
                    updateStmt.setString(i++, clusterLocation);
                }
		if (applicationsChanged){
                    if(applications.length() ==0)
                        applications = "  ";
                    updateStmt.setString(i++, applications);
                }
		if (commentsChanged){
                    if(comments.length() ==0)
                        comments = "  ";
                    updateStmt.setString(i++, comments);
                }
                DebugOutput.log(deviceDebug, 
                                10,
                                "ClusterInfo.update(con): updatestr <"+updateStr+">");
                updateStmt.executeUpdate();
                updateStmt.clearParameters();
                updateStmt.close();
                updateStmt = null;
		// update the time 
                stmt=con.createStatement();
                // Reads back the stored UpdateTime instead of keeping curDate, so the field
                // matches what the database holds.
                rs = stmt.executeQuery("select UpdateTime from clusterInfo where ClusterDeviceKey = "+
                                       clusterDeviceKey);
                if ( rs.next() )
                {
                    updateTime = new Date(rs.getLong("UpdateTime"));
                }
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;
            }
        }
        catch (SQLException e)
        {
            DebugOutput.log(deviceDebug, 0, "ClusterInfo.update(con): exception " + e);
            throw e;
        }
        finally
        {
            try
            {
                // Closes whatever is still open after an exception. On success all three were
                // already closed and set to null.
                if (null != rs)
                    rs.close();
                if (null != stmt)
                    stmt.close();
                if ( null != updateStmt )
                {
                    updateStmt.clearParameters();
                    updateStmt.close();
                }
            }
            catch(SQLException ex)
            {
                throw ex;
            }
        }
    }

    /**
     * Borrows a pooled connection, inserts, and clears the Prev values on success. The connection
     * is released whether or not the insert threw, and exceptions propagate unchanged.
     */
    public void insert() throws SQLException, Exception
    {
        Connection     connection = null;
        try
        {
            DebugOutput.log( deviceDebug,
                             10,
                             "ClusterInfo.insert()");
            connection = DatabaseManager.getDefaultDatabase()
                             .getConnection("clustermonitor.database.ClusterInfo:872");
            insert(connection);
            clearPreviousValues();
        }
        finally
        {
            DatabaseManager.getDefaultDatabase().releaseConnection(connection);
        }
    }

    /**
     * Inserts a full row on the caller's connection, then registers a device URL unless dbUpgrade
     * is set. clusterType must be non-null because its intValue is bound unconditionally. Every
     * string field must be non-null because length is called on it.
     */
    public void insert(Connection c) throws SQLException, Exception
    {
        PreparedStatement    insertStmt = null;
        Statement            stmt = null;
        String               insertStr = "insert into clusterInfo ";
        Date                 curDate;
        ResultSet		     rs = null;

        try
        {
            DebugOutput.log(deviceDebug, 10, "ClusterInfo.insert(con)");
            if (clusterDeviceKey == null)
            {  throw new Exception("missing key value"); }
            // The existence check runs through getClusterInfo on a separate pooled connection, not
            // on c. When a row already exists, the method returns after the finally block without
            // inserting, without registering a URL, and without an error. A failed lookup also
            // yields null here, so the insert is attempted.
            if (ClusterInfo.getClusterInfo(clusterDeviceKey) != null){
                return;
            }
            // The current time in milliseconds becomes UpdateTime and is bound as parameter 12.
            curDate = new Date();
            insertStr = insertStr +
                         "(ClusterDeviceKey,   ClusterType,        ContactPerson,      "+
                         "ContactPhone,       ContactPager,       ContactEmail,       "+
                         "DialOutModem,       DialInModem,        ClusterLocation,    "+
                         "Applications,       Comments,           UpdateTime)"+
                         "        values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 
		    insertStmt = c.prepareStatement(insertStr);
		    insertStmt.setInt(1, clusterDeviceKey.intValue());
		    insertStmt.setInt(2, clusterType.intValue());
                    // As in update, an empty string is bound as two spaces and the field is
                    // changed to match.
                    if(contactPerson.length() ==0)
                        contactPerson = "  ";
                    insertStmt.setString(3, contactPerson);
                    if(contactPhone.length() ==0)
                        contactPhone = "  ";
                    insertStmt.setString(4, contactPhone);
                    if(contactPager.length() ==0)
                        contactPager = "  ";
                    insertStmt.setString(5, contactPager);
                    if(contactEmail.length() ==0)
                        contactEmail = "  ";
                    insertStmt.setString(6, contactEmail);
                    if(dialOutModem.length() ==0)
                        dialOutModem = "  ";
                    insertStmt.setString(7, dialOutModem);
                    if(dialInModem.length() ==0)
                        dialInModem = "  ";
                    insertStmt.setString(8, dialInModem);
                    if(clusterLocation.length() ==0)
                        clusterLocation = "  ";
                    insertStmt.setString(9, clusterLocation);
                    if(applications.length() ==0)
                        applications = "  ";
                    insertStmt.setString(10, applications);
                    if(comments.length() ==0)
                        comments = "  ";
                    insertStmt.setString(11, comments);
                    insertStmt.setLong( 12, curDate.getTime() );

		    // insert the device into database
		    insertStmt.executeUpdate();
		    insertStmt.clearParameters();
		    insertStmt.close();
		    insertStmt = null;
		    //get the updatetime 
			stmt=c.createStatement();
			// Reading UpdateTime back sets the field to the stored value.
			rs = stmt.executeQuery("select UpdateTime from clusterInfo where ClusterDeviceKey = "+
                                       clusterDeviceKey);
            if ( rs.next() )
            {
                    updateTime = new Date(rs.getLong("UpdateTime"));
            }
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;	
        }
        catch (SQLException e)
        {
            DebugOutput.log(deviceDebug, 0, "ClusterInfo.insert(con): exception " + e);
            throw e;
        }
        finally
        {	
		try
            {
                if (null != rs)
                    rs.close();
                if (null != stmt)
                    stmt.close();
                if ( null != insertStmt )
                {
                    insertStmt.clearParameters();
                    insertStmt.close();
                }
            }
            catch(SQLException ex)
            {
                throw ex;
            }
        }
		// Runs only when the insert completed, since any exception leaves the method before this
		// point. The early return for an existing row skips it too. It is governed by the static
		// dbUpgrade flag, not by anything on this object.
		if(!dbUpgrade) 
		{
			// If no device has this key, nothing is registered, though the URL type has still been
			// looked up by name.
			Device clushost = Device.getDeviceById(clusterDeviceKey);
			DeviceUrlType clusterUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmma.CLUSTER_MONITOR");
			if (clushost!=null){
				// The URL text is the trimmed device name followed by a fixed suffix. For example,
				// a device named " n1 " gives "n1&menuIndex=2".
				String urlString = clushost.getDeviceName().trim() + "&menuIndex=2";
				DeviceUrl clusterUrl = new DeviceUrl(clushost.getDeviceDbKey(), clusterUrlType, urlString);
				NodeUrlManager.getDefaultManager().addDeviceUrl(clusterUrl);
			}
		}
        
    }

    /**
     * Same pattern as insert(): borrow a connection, delete, clear the Prev values, and always
     * release.
     */
    public void delete() throws SQLException, Exception
    {
        Connection connection = null;
        try
        {
            DebugOutput.log( deviceDebug,
                             10,
                             "ClusterInfo.delete()");
            connection = DatabaseManager.getDefaultDatabase()
                             .getConnection("clustermonitor.database.ClusterInfo:1035");
            delete(connection);
            clearPreviousValues();
        }
        finally
        {
            DatabaseManager.getDefaultDatabase().releaseConnection(connection);
        }
    }

    /**
     * Deletes by key on the caller's connection, and deleting a key that has no row is not an
     * error. When the statement succeeds, the device URL of the type insert uses is then removed
     * for the key, whether or not a row existed and regardless of dbUpgrade.
     */
    public void delete(Connection c) throws SQLException, Exception
    {
        Statement       stmt = null;

        try
        {
            DebugOutput.log( deviceDebug,
                             10,
                             "ClusterInfo.delete(con)");
            if (clusterDeviceKey == null) {
                throw new Exception("missing key value");
	    }
            stmt=c.createStatement();
            stmt.execute("delete from clusterInfo where  "+
                         " ClusterDeviceKey = "+clusterDeviceKey );
            stmt.close();
            stmt = null;        
        }
        catch (SQLException e)
        {
            DebugOutput.log(deviceDebug, 0, "ClusterInfo.delete(con): exception " + e);
            throw e;
        }
        finally
        {
            try
            {
                if (null != stmt)
                    stmt.close();
            }
            catch(SQLException ex)
            {
                throw ex;
            }
        }
    
       	// Reached only after the delete statement succeeded, because a SQLException is rethrown
       	// before this point.
       	DeviceUrlType clusterUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmma.CLUSTER_MONITOR");
       	NodeUrlManager.getDefaultManager().removeDeviceUrl(clusterDeviceKey.intValue(), clusterUrlType);
    }


    /** object getter methods
     */

    public Integer getClusterDeviceKey()
    { 
	return clusterDeviceKey;     
    }

    public void setClusterDeviceKey(Integer deviceKey)
    {
	// Unlike the string setters, a null current key is replaced without recording a Prev. Any real
	// change records the old key once, which later makes update(Connection) throw
	// DBException(119), while insert and delete simply use the new key.
	if (clusterDeviceKey != null)
    	{
            if ( !clusterDeviceKey.equals(deviceKey) )
            {
                if (null == clusterDeviceKeyPrev)
                    clusterDeviceKeyPrev = clusterDeviceKey;
                clusterDeviceKey = deviceKey;
            }
    	}
    	else // clusterDeviceKey is null so no need to update
        {
            clusterDeviceKey = deviceKey;
        }
    }

    /**
     * Boxes the value and goes through the same change tracking as the Integer setter.
     */
    public void setClusterDeviceKey(int deviceKey)
    {
        setClusterDeviceKey(new Integer(deviceKey));
    }

    public Integer getClusterType()
    { 
	return clusterType;     
    }

    public void setClusterType(Integer ClusterType)
    {
	// A null current type is set without recording a Prev, so the first assignment on a new object
	// does not count as a change. An equal value is ignored.
	if ( clusterType != null)
    	{
            if ( !clusterType.equals(ClusterType) ) 
	    {
                if (null == clusterTypePrev) 
	        { clusterTypePrev = clusterType; }
                clusterType = ClusterType;
            }
    	}
    	else // clusterType is null so no need to update
    	{ clusterType = ClusterType; }
    }

    public String getContactPerson()
    { 
	return contactPerson;     
    }

    public void setContactPerson(String ContactPerson)
    {
        // Every string setter below works the same way. An equal value changes nothing, the first
        // differing value saves the old one in the Prev field, and later values only replace the
        // current one. Setting the field back to its loaded value leaves the Prev set, so update
        // still writes the column. The current value must be non-null because equals is called on
        // it.
        if (this.contactPerson.equals(ContactPerson))
                ;
        else if ( null == contactPersonPrev )
        {   contactPersonPrev = contactPerson;
            contactPerson = ContactPerson; 
        }
        else
            contactPerson = ContactPerson;    
    }

    public String getContactPager()
    { 
	return contactPager;     
    }

    public void setContactPager(String ContactPager)
    {
        if (this.contactPager.equals(ContactPager))
                ;
        else if ( null == contactPagerPrev )
        {   contactPagerPrev = contactPager;
            contactPager = ContactPager; 
        }
        else
            contactPager = ContactPager;    
    }

    public String getContactPhone()
    { 
	return contactPhone;     
    }

    public void setContactPhone(String ContactPhone)
    {
    	if (this.contactPhone.equals(ContactPhone))
                ;
        else if ( null == contactPhonePrev )
        { contactPhonePrev = contactPhone;
        	contactPhone = ContactPhone;  
        }
        else
            contactPhone = ContactPhone;   
  	     
    }

    public String getContactEmail()
    { 
	return contactEmail;     
    }

    public void setContactEmail(String ContactEmail)
    {
        if (this.contactEmail.equals(ContactEmail))
                ;
        else if ( null == contactEmailPrev )
        {
            contactEmailPrev = contactEmail;
            contactEmail = ContactEmail;
	}
        else
            contactEmail = ContactEmail;
    }

    public String getDialOutModem()
    { 
	return dialOutModem;     
    }

    public void setDialOutModem(String DialOutModem)
    {
        if (this.dialOutModem.equals(DialOutModem))
                ;
        else if ( null == dialOutModemPrev )
        {
            dialOutModemPrev = dialOutModem;
            dialOutModem = DialOutModem;
        }
        else
            dialOutModem = DialOutModem;
    }

    public String getDialInModem()
    { 
	return dialInModem;     
    }

    public void setDialInModem(String DialInModem)
    {
        if (dialInModem.equals(DialInModem))
                ;
        else if ( null == dialInModemPrev )
        {
            dialInModemPrev = dialInModem;
            dialInModem = DialInModem;
        }
        else
            dialInModem = DialInModem;
    }

    public String getClusterLocation()
    { 
	return clusterLocation;     
    }

    public void setClusterLocation(String ClusterLocation)
    {
        if (clusterLocation.equals(ClusterLocation))
                ;
        else if ( null == clusterLocationPrev )
        {
            clusterLocationPrev = clusterLocation;
            clusterLocation = ClusterLocation;
        }
        else
            clusterLocation = ClusterLocation;
    }        

    public String getApplications()
    { 
	return applications;     
    }

       public void setApplications(String Applications)
    {
        if (applications.equals(Applications))
                ;
        else if ( null == applicationsPrev )
        {
            applicationsPrev = applications;
            applications = Applications;
        }
        else
            applications = Applications;
    }

    public String getComments()
    { 
	return comments;     
    }

    public void setComments(String Comments)
    {
        if (comments.equals(Comments))
                ;
        else if ( null == commentsPrev )
        {
            commentsPrev = comments;
            comments = Comments;
        }
        else
            comments = Comments;
    }        

    /**
     * Builds a new calendar on each call, so changing the returned calendar does not touch this
     * object. updateTime is set only after the object has been read from, inserted into or updated
     * in the database.
     */
    public GregorianCalendar getUpdateTime()
    {
        GregorianCalendar  gc = new GregorianCalendar();

        gc.setTime(updateTime);
        return gc;
    }
}
