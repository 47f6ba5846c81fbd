/*
 * Reads and writes two tables through connections borrowed from the default database: deviceUrls
 * holds each device's URLs, and deviceUrlTypes holds the URL type definitions. Each method returns
 * its connection in a finally block. getAllUrlsForDevice resolves each stored URL name through the
 * type cache of NodeUrlTypeManager, which is filled from loadAllUrlTypes when that singleton is
 * built, so only rows whose type is in that cache come back. The per-device methods wrap
 * SQLException in MxDBOperationFailedException, while the type methods only log a failure and
 * return. insertNodeUrl and updateNodeUrl write nothing for a device that is missing, deleted or
 * pending.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.repository.MxDBOperationFailedException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 *  Implements Device Url persistence. This class provides abstract access for the
 *  Database queries that load, resolve and update the set of URLs for Devices
 */
public class NodeUrlRepositoryManager
{

    /**
     * Defined private debug level
     */
    private static final DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("nodeUrls");


    /**
     *  Given a deviceKey, loads all of the Urls for that deviceKey into a HashMap and returns it. The key
     * is the URL type and the data is a DeviceUrl object.
     *
     * @param  deviceKey  The DB key of the device whose urls we're trying to load
     * @return            HashMap with all URLS needed for that Node.
     */
    protected HashMap getAllUrlsForDevice(int deviceKey)
        throws MxDBOperationFailedException
    {
        // These start as null so the finally block can tell which resources were actually opened.
        Connection myConnection=null;
        Statement stmt=null;
        ResultSet rs=null;
        HashMap retUrlHash=null;


        try {
            // Get database connection
            myConnection = 
                DatabaseManager.getDefaultDatabase().getConnection("NodeUrlRepositoryManager.getAllUrlsForDevice()");
      
             // The map is keyed by the DeviceUrlType object from the type cache, not by the name
             // string.
             retUrlHash = new HashMap(5);
            // Read the Urls
            stmt = myConnection.createStatement();
            // RTRIM strips trailing blanks from the stored name and URL, so the name can match a
            // cached type name. deviceKey is an int, so it is appended as a plain number.
            rs=stmt.executeQuery(
                    new StringBuffer().append("select  RTRIM(urlName), RTRIM(url) from deviceUrls where DeviceKey = ").append(deviceKey).toString());
             while (rs.next())
            {
              
                String urlName = rs.getString(1);
                String urlInfo = rs.getString(2);
                // The lookup lower-cases the name, so "Foo" and "foo" resolve to the same type. A
                // row whose name has no registered type is dropped without any message.
                DeviceUrlType urlType=NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(urlName);
                if (urlType!=null)
                {
                    DeviceUrl dUrl=new DeviceUrl(deviceKey, urlType, urlInfo);
                    // Rows that resolve to the same cached type share one key, so a later row
                    // replaces an earlier one.
                    retUrlHash.put(urlType, dUrl);
                }
               
            }
        }
        catch(SQLException sqle) {
            if (myDebugLevel.check(1)){
                DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("Load Urls for device: query exception ").append(sqle).toString());
            }
            // The SQLException is passed into the wrapper exception, so the caller sees a failure
            // instead of a partial map.
            MxDBOperationFailedException e = new MxDBOperationFailedException(5, sqle);
            throw e;
        }
        finally {
            // Errors while closing are swallowed so they cannot replace the result or the
            // exception already being thrown.
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException sqle) {
            }
            // The connection is returned only if it was obtained.
            if (myConnection != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
                } catch (SQLException   sqle) {
                }
            }
        }
        // The map is empty when the device has no rows or none of them resolve. A failed query
        // throws instead of reaching this line.
        return retUrlHash;

    }

    /**
     *  Writes an updated node url back to the DB
     *
     * @param  theUpdateUrl               The updated Url to write back
     * @exception  MxDBOperationFailedException   Error writing back to the Database
     */

    protected void updateNodeUrl(DeviceUrl theUpdateUrl)
        throws MxDBOperationFailedException
    {
        // The device is looked up by the key stored in the URL. For a missing, deleted or pending
        // device the method logs and returns, and the caller is not told that nothing was written.
        Device theDevice=Device.getDeviceById(new Integer(theUpdateUrl.getDeviceKey()));
        if ( (theDevice == null) || theDevice.isDeviceDeleted() || theDevice.isDevicePending()) {
            DebugOutput.log(myDebugLevel, 1,  "Did not insert url, device is pending, deleted or non existent ");
            return;
        }

        Connection con = null;
        StringBuffer updateRequest=new StringBuffer(250);

        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Devices.DeviceUrl:update()");
            // The row is matched on device key and URL type name. The count of updated rows is not
            // checked, so if no row matches, the table is left unchanged and no error is raised.
            updateRequest.append("update deviceUrls set UrlDescription = ?, Url = ? where deviceKey = ? and urlName = ?");
            PreparedStatement updateStmt = con.prepareStatement(updateRequest.toString());
            updateStmt.setString(1, theUpdateUrl.getUrlDescription());
            updateStmt.setString(2, theUpdateUrl.getUrlInfo());
            updateStmt.setInt(3, theUpdateUrl.getDeviceKey());
            updateStmt.setString(4, theUpdateUrl.getUrlType().getUrlName());
            updateStmt.executeUpdate();
            updateStmt.close();

        } catch (SQLException sqle) {
            // The logged text contains only the SQL with its placeholders, not the bound values.
            DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("DatabaseError:deviceurl.updateRequest() error inserting the device url ").append(updateRequest).toString());
            MxDBOperationFailedException e = new MxDBOperationFailedException(5,
                    sqle);
            throw e;

        } finally {
            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException   sqle)
            {}

        }
    }


 /**
     *  Inserts a new node url  back to the DB
     *
     * @param  theUpdateUrl               The Url object to write to the DB
     * @exception  MxDBOperationFailedException   Error writing to the DB
     */

    protected void insertNodeUrl(DeviceUrl theUpdateUrl)
        throws MxDBOperationFailedException
    {

        Connection con = null;
        PreparedStatement InsertStmt = null;
        // This is the same guard as in updateNodeUrl. It runs before any connection is taken, so
        // an early return holds no resources.
        Device theDevice=Device.getDeviceById(new Integer(theUpdateUrl.getDeviceKey()));
        if ( (theDevice == null) || theDevice.isDeviceDeleted() || theDevice.isDevicePending()) {
            DebugOutput.log(myDebugLevel, 1,  "Did not insert url, device is pending, deleted or non existent ");
            return;
        }

        try {

            con = DatabaseManager.getDefaultDatabase().getConnection("NodeUrlRepoManager.insertNodeUrl()");
            StringBuffer insertRequest=new StringBuffer();
            insertRequest.append("INSERT into deviceUrls values(");
            // The insert lists no columns, so values must follow the table's column order: device
            // key, URL name, URL info, then description. That order differs from the update's
            // parameter order. The key comes from the Device object rather than from the URL.
            insertRequest.append(theDevice.getDeviceDbKey());
            insertRequest.append(", ?, ?, ?)");
            InsertStmt = con.prepareStatement(insertRequest.toString());
            InsertStmt.setString(1, theUpdateUrl.getUrlType().getUrlName());
            InsertStmt.setString(2, theUpdateUrl.getUrlInfo());
            InsertStmt.setString(3, theUpdateUrl.getUrlDescription());
            InsertStmt.executeUpdate();
            InsertStmt.close();
            // Clearing the reference keeps the finally block from closing the statement a second
            // time.
            InsertStmt = null;

        } catch (SQLException sqle) {
            DebugOutput.log(myDebugLevel, 1,  "DatabaseError:NodeUrlRepositoryManager.insert() error inserting the device url ");
            MxDBOperationFailedException e = new MxDBOperationFailedException(2,
                    sqle);
            throw e;

        } finally {
            try {
                // This closes the statement only when execution failed after it was prepared.
                if (InsertStmt != null) {
                    InsertStmt.close();
                    InsertStmt = null;
                }
            } catch (SQLException   sqle)
            {
            }

            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException   sqle)
            {       }


        }


    }


    /**
     *  Removes a specified URL
     *
     * @param  theDelUrl                  The DB Url object to remove
     * @exception  MxDBOperationFailedException   error removing from the DB
     */

    protected void removeNodeUrl(DeviceUrl theDelUrl)
        throws MxDBOperationFailedException
    {
        // No device check is made here, unlike insert and update. Deleting a row that does not
        // exist changes nothing and raises no error.
        Connection con = null;

        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Devices.DeviceUrl:76");
            PreparedStatement deleteStmt = con.prepareStatement("delete from deviceUrls where urlname = ? and devicekey = ?");
            deleteStmt.setString(1, theDelUrl.getUrlType().getUrlName());
            deleteStmt.setInt(2, theDelUrl.getDeviceKey());

            deleteStmt.executeUpdate();
            deleteStmt.close();

        } catch (SQLException sqle) {
            DebugOutput.log(myDebugLevel, 1,  "DatabaseError:deviceurl.Remove() failed to remove the URL");
            MxDBOperationFailedException e = new MxDBOperationFailedException(2,
                    sqle);
            throw e;

        } finally {
            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException   sqle)
            {       }


        }
    }


    /**
     * Return a HashMap of all URL types which are currently stored in the DB
     *
     * @return The list of URLTypes
     */
    protected HashMap loadAllUrlTypes()
    {
        // Set up the query
        HashMap hashUrlTypes = new HashMap(100);

        // These start as null so the finally block closes only what was opened.
        Connection myConnection = null;
        Statement stmt = null;
        ResultSet rs = null;

        // Execute the query
        try {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("Devices.DeviceUrlType:79");
            stmt = myConnection.createStatement();
            // The loop reads columns by position: 1 name, 2 type, 3 user class, 4 info, 5 builder,
            // 6 status source. This is the same order insertUrlType writes them in.
            rs = stmt.executeQuery("select * from deviceUrlTypes");

            // Create the DeviceUrlType objects for each entry
            while (rs.next()) {
                // Get the values
                String urlName = rs.getString(1).trim();
                // The ints are read unchanged and become the type code and privilege code of the
                // new DeviceUrlType.
                int appType = rs.getInt(2);
                int userclass = rs.getInt(3);
                String urlInfo = rs.getString(4).trim();
                String urlBuilder = rs.getString(5).trim();
                String urlStatusSrc = rs.getString(6).trim();
                // insertUrlType stores a null status source as an empty string, so turning it back
                // into null here makes null survive a round trip. Info and builder are left as
                // empty strings.
                if (urlStatusSrc.length() == 0) {
                    urlStatusSrc = null;
                }
                MxSubjectPrivilege priv = null;

                // A user class of 0 means no privilege, which matches the 0 that insertUrlType and
                // updateUrlType write when getPriv() is null.
                if (userclass != 0) {
                    priv = new MxSubjectPrivilege(userclass);
                }
                // Now Create the URL type
                DeviceUrlType dUrlType = new DeviceUrlType(urlName, appType, priv, urlInfo, urlBuilder, urlStatusSrc);

                // Put into hash. Used lower case as key.
                hashUrlTypes.put(urlName.toLowerCase(), dUrlType);
            }
        } catch (SQLException e) {
            // On a failed query the error is only logged, and the rows read so far are returned,
            // possibly none. The caller cannot tell a failure from an empty table.
            if (myDebugLevel.check(1)){
                DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("DatabaseError:deviceurltype.loadall() error ").append(e).toString());
            }
        }
        // Close the connection and statement
        finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException sqle) {
            }
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException sqle) {
            }
        }
        // Return the hash map
        return hashUrlTypes;
    }



    /**
     *  Inserts the given device URL type into the DB
     *
     * @param  urlType  A urlType to insert into the DB
     */
    protected void insertUrlType(DeviceUrlType urlType)
    {

        Connection myConnection=null;
        PreparedStatement stmt=null;
        // A null type is ignored without any message.
        if (urlType==null)
            return;

        DebugOutput.log(myDebugLevel, 10,  new StringBuffer().append("Insert new URL type ").append(urlType).toString());
        try {
        myConnection = DatabaseManager.getDefaultDatabase().getConnection("NodeUrlRepostitoryManger.updateUrlType()");
        StringBuffer sqlStr=new StringBuffer(250);
        int privLev=0;
        if (urlType.getPriv() != null)
            privLev=urlType.getPriv().getPrivilegeCode();
        // The type and privilege ints are built into the SQL text, and the strings are bound as
        // parameters. For example, type 3 with no privilege gives "insert into deviceUrlTypes
        // values(?,3,0,?,?,?)".
        sqlStr.append("insert into deviceUrlTypes values(?,");
        sqlStr.append(urlType.getType());
        sqlStr.append(",");
        sqlStr.append(privLev);
        sqlStr.append(",?,?,?)");
        stmt = myConnection.prepareStatement(sqlStr.toString());

        // String.valueOf turns a null name into the text "null"; a null builder or status
        // source is stored as an empty string.
        stmt.setString(1, String.valueOf(urlType.getUrlName()));
        // A null info is stored as an empty string.
        stmt.setString(2, (urlType.getUrlInfo()!=null) ? urlType.getUrlInfo() : "");
        stmt.setString(3, (urlType.getUrlBuilder()!=null) ? urlType.getUrlBuilder() : "");
        stmt.setString(4, (urlType.getStatusSourceName()!=null) ? urlType.getStatusSourceName() : "");
        // Duplicate names or other database errors end in the catch blocks below and are only
        // logged.
        stmt.executeUpdate();

        } catch (SQLException e) {
            if (myDebugLevel.check(1)){
                DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("DatabaseError:deviceurltype.insert() failed to insert the URL type ").append(e).toString());
            }
        } catch (Exception  e) {
            if (myDebugLevel.check(1)){
                DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("DatabaseError:deviceurltype.insert() failed to insert the URL ").append(e).toString());
            }
        }
        finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException sqle) {
            }
            try {
                // The connection is returned only if it was obtained.
                if (myConnection != null)
                    DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException sqle) {
            }

        }

    }


    /**
     *  Updates a given Device URL Type
     *
     * @param  urlType  updated Device URL type data
     */
    protected void updateUrlType(DeviceUrlType urlType)
    {
        Connection myConnection=null;
        PreparedStatement stmt=null;

        // A null type is ignored, as in insertUrlType.
        if (urlType==null)
            return;

        try {

            StringBuffer sqlStr=new StringBuffer(250);
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("Devices.DeviceUrlType:166");
            int privLev=0;
            if (urlType.getPriv() != null)
                privLev=urlType.getPriv().getPrivilegeCode();
            // For example, type 3 with privilege code 7 gives "update deviceUrlTypes set UrlType =
            // 3, UserClass = 7, UrlInfo = ?, UrlBuilder = ?, UrlStatusSource = ? where UrlName =
            // ?".
            sqlStr.append("update  deviceUrlTypes set UrlType = ");
            sqlStr.append(urlType.getType());
            sqlStr.append(", UserClass = ");
            sqlStr.append(privLev);
            sqlStr.append(", UrlInfo = ?, UrlBuilder = ?, UrlStatusSource = ? where UrlName = ?");
            stmt = myConnection.prepareStatement(sqlStr.toString());
            // Null strings are written as empty strings, and loadAllUrlTypes turns an empty status
            // source back into null.
            stmt.setString(1, (urlType.getUrlInfo()!=null) ? urlType.getUrlInfo() : "");
            stmt.setString(2, (urlType.getUrlBuilder()!=null) ? urlType.getUrlBuilder() : "");
            stmt.setString(3, (urlType.getStatusSourceName()!=null) ? urlType.getStatusSourceName() : "");
            // String.valueOf keeps the key the same as the one insertUrlType wrote, including the
            // text "null" for a null name.
            stmt.setString(4, String.valueOf(urlType.getUrlName()));
            // The row count is not checked, so a name with no stored row changes nothing and
            // raises no error.
            stmt.executeUpdate();

        } catch (SQLException e) {
            // The failure is only logged. Callers such as registerUrlType keep their in-memory
            // changes even if the row was not updated.
            if (myDebugLevel.check(1)){
                DebugOutput.log(myDebugLevel, 1,  new StringBuffer().append("DatabaseError:deviceurltype.update() failed to remove the URL ").append(e).toString());
            }
        }
        // Close the connection and statement
        finally {
            // Each resource is closed in its own try so a failure on one still lets the other be
            // released.
            try {
                if (stmt != null)
                    stmt.close();

            } catch (SQLException sqle) {
            }
            try {
                if (myConnection != null)
                    DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException sqle) {
            }
        }
    }
}
