package com.hp.clustermonitor.database;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.exceptions.MxException;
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

/**
* Class ClusterNodeInfo<p>
* Represents the properties of a node within a cluster.
* Contains eight String properties that can be edited <p>
*/

public class ClusterNodeInfo implements Serializable, Cloneable
{

 public static  DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem( "CmDB" );
 //
 //  Doing a DB upgrade
 // 
 private static boolean bDBUpgrade   = false;


 // Database Fields

 /**
 * Foreign Key to the devie id
 */
 Integer clusterDeviceKey=null;

 /**
 * Foreign Key to the devie id
 */
 Integer nodeDeviceKey=null;

 /**
 * Field representing the Contact Person  attribute
 */
 String contactPerson="";

 /**
 * Field representing the ContactPhone attribute in the database
 */
 String contactPhone="";

 /**
 * Field representing the Contact Pager attribute in the database
 */
 String contactPager="";

 /**
 * Field representing the Contact Email attribute in the database
 */
 String contactEmail="";

 /**
 * Field representing the  Dial Out Modem  attribute in the database
 */
 String dialOutModem="";

 /**
 * Field representing the Dial Inodem  attribute in the database
 */
 String dialInModem="";

 /**
 * Field representing the Applications attribute in the database
 */
 String applications="  ";

 /**
 * Field representing the Comments attribute in the database
 */
 String comments="  ";

 /**
 * Time of the last update in the database
 */
 Date updateTime=null;


 // Fields that may be updated

/**
 * Foreign Key to the devie id
 */
 Integer clusterDeviceKeyPrev=null;

 /**
 * Foreign Key to the devie id
 */
 Integer nodeDeviceKeyPrev=null;

 /**
 * Field representing the Contact Person  attribute Prev
 */
 String contactPersonPrev=null;

 /**
 * Field representing the ContactPhone attribute in the database Prev
 */
 String contactPhonePrev=null;

 /**
 * Field representing the Contact Pager attribute in the database Prev
 */
 String contactPagerPrev=null;

 /**
 * Field representing the Contact Email attribute in the database Prev
 */
 String contactEmailPrev=null;

 /**
 * Field representing the  Dial Out Modem  attribute in the database Prev
 */
 String dialOutModemPrev=null;

 /**
 * Field representing the Dial Inodem  attribute in the database Prev
 */
 String dialInModemPrev=null;

 /**
 * Field representing the Applications attribute in the database Prev
 */
 String applicationsPrev=null;

 /**
 * Field representing the Comments attribute in the database Prev
 */
 String commentsPrev=null;

  /**
 *  Creator. Fetches the ClusterNodeInfo list of a given cluster.
 *  @param p_ClusterDeviceKey devicekey of the cluster  which contains the nodes.
 * @exception SQLException if a database access error occurs.
 */

 public static Vector getClusterNodeInfoList( Integer p_ClusterDeviceKey ) throws SQLException {
 
 Connection  con = null;
 Vector nodeList = new Vector();

 try{
       DebugOutput.log( deviceDebug, 10, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfoList(Integer ")
	   .append(p_ClusterDeviceKey.intValue())
	   .append(")").toString());

       con = DatabaseManager.getDefaultDatabase().getConnection(""
	   +"clustermonitor.database.ClusterNodeInfo:198");
       nodeList = com.hp.clustermonitor.database.ClusterNodeInfo.getClusterNodeInfoList( p_ClusterDeviceKey, con );

 }catch(SQLException e) {
	   // The failure is logged at level 0 and rethrown to the caller.
	   DebugOutput.log( deviceDebug, 0, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfoList(Integer,Connection): query exception ")
	    .append(e).toString());
	    throw e;
 }finally{

       DatabaseManager.getDefaultDatabase().releaseConnection(con);
 }
       return nodeList;
}





 /**
 *  Creator. Fetches the ClusterNodeInfo list of a given cluster.
 *  @param p_ClusterDeviceKey the devicekey of the cluster to fetch.
 *  @param con database connection
 * @exception SQLException if a database access error occurs.
 */

 public static Vector getClusterNodeInfoList( Integer p_ClusterDeviceKey, Connection con ) throws SQLException {

 ResultSet rSet = null;
 // The statement is closed in finally even when the query fails.
 Statement s = null;
 Vector nodeList = new Vector();

 try{
	   DebugOutput.log( deviceDebug, 10, new StringBuffer()
		   .append("ClusterNodeInfo.getClusterNodeInfoList(Integer,Connection)")
		    .toString());

	   s = con.createStatement();
	   rSet = s.executeQuery( new StringBuffer().append(
		   "select * from clusterNodeInfo" +
		   " where ClusterDeviceKey  = " + p_ClusterDeviceKey)
		   .toString());
	   // Each row becomes a new object with no Prev values, so its setters start from the stored
	   // values.
	   while( rSet.next() ) {
		   nodeList.addElement(new com.hp.clustermonitor.database.ClusterNodeInfo( rSet ));
	   }
	   rSet.close();	rSet = null;
	   // Closing and setting to null here keeps the finally block from closing the same objects
	   // twice.
	   s.close();	s = null;
 }catch(SQLException e) {
	   DebugOutput.log( deviceDebug, 0, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfoList: query exception ")
	    .append(e).toString());
	    throw e;
 } finally
 {
	   if (null != rSet) {rSet.close();}
	   if (null != s)    {s.close();}
	   // When no row matches, this returns null rather than an empty Vector, so callers must check
	   // for null before iterating.
	   if (nodeList.isEmpty())
	   {
		   nodeList = null;
	   }
 }
	   return nodeList;
}


 /**
 *  Creator. Creates an ClusterNodeInfo from a given cluster and node device key.
 *  @param p_ClusterDeviceKey the devicekey of the cluster containing the node.
  *  @param p_nodeDeviceKey the devicekey of the node to fetch.
*/

public static ClusterNodeInfo getClusterNodeInfo(Integer p_ClusterDeviceKey, Integer p_nodeDeviceKey)
{
     Connection con = null;
     com.hp.clustermonitor.database.ClusterNodeInfo db=null;
     try{
	   DebugOutput.log( deviceDebug, 10, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfo(clusterId=")
	   .append(p_ClusterDeviceKey.intValue())
	   .append(", nodeId=")
	   .append(p_nodeDeviceKey.intValue())
	   .append(")"). toString());
	   con = DatabaseManager.getDefaultDatabase().getConnection(""
	   +"clustermonitor.database.ClusterNodeInfo:345");
	   db = getClusterNodeInfo(con, p_ClusterDeviceKey, p_nodeDeviceKey);
     }catch(SQLException e) {
	   DebugOutput.log( deviceDebug, 0, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfo: query exception ")
	    .append(e).toString());
       // Errors are logged and turned into a null result, so the caller cannot tell a missing row
       // from a failed query.
       db = null;
     } finally
     {
	try {
		// The connection is released only if one was obtained. Any failure while releasing it is
		// ignored so that the result can still be returned.
		if (con != null)
		{
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
	}catch (Exception e) { }
	return db;
     }
}


 /**
 *  Creator. Creates an ClusterNodeInfo from a given cluster and node device key.
 *  @param con database connection
 *  @param p_ClusterDeviceKey the devicekey of the cluster containing the node.
 *  @param p_nodeDeviceKey the devicekey of the node to fetch.
 */

 public static com.hp.clustermonitor.database.ClusterNodeInfo getClusterNodeInfo(
						Connection con,
					        Integer p_ClusterDeviceKey,
						Integer p_nodeDeviceKey
						) 
 {

 ResultSet rSet = null;
 Statement s = null;
 com.hp.clustermonitor.database.ClusterNodeInfo db = null;

 try{
	   DebugOutput.log( deviceDebug, 10, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfo(clusterId=")
	   .append(p_ClusterDeviceKey.intValue())
	   .append(", nodeId=")
	   .append(p_nodeDeviceKey.intValue())
	   .append(")"). toString());

	   s = con.createStatement();
	   rSet = s.executeQuery( new StringBuffer().append(
		   "select * from clusterNodeInfo" +
		   " where ClusterDeviceKey = " + p_ClusterDeviceKey +
		   " and  NodeDeviceKey    = " + p_nodeDeviceKey)
		   .toString());
	   // Only the first matching row is used. No match, or a query error, gives null.
	   if( rSet.next() ) {
		   db = new com.hp.clustermonitor.database.ClusterNodeInfo( rSet );
	   }

	   rSet.close();	rSet = null;
	   s.close();		s = null;
 }catch(SQLException e) {
	   DebugOutput.log( deviceDebug, 0, new StringBuffer()
	   .append("ClusterNodeInfo.getClusterNodeInfo: query exception ")
	    .append(e).toString());
	   db = null;
 } finally {
	try {
		if (rSet != null)
		{
	            rSet.close();
		}
		if (s != null)
		{
	            s.close();	
		}
	} catch (Exception e) { }
	return db;
 }
}



 public ClusterNodeInfo() {
   // bDBUpgrade is static, so every constructor call resets it for all instances. While it is
   // true, insert() on any instance skips URL registration.
   bDBUpgrade   = false;
 }

 /**
  * Pass true during a database upgrade so that insert() writes only the row and leaves device URLs
  * untouched.
  */
 public ClusterNodeInfo( boolean isDBUpgrade ) {
   bDBUpgrade = isDBUpgrade;
 }

  /**
  *  Creator. Creates a ClusterNodeInfo from a row in a result set with all fields
  *  @param rSet A ResultSet from which to initialize this node
  * @exception SQLException if a database access error occurs.
  */
private ClusterNodeInfo(ResultSet rSet)throws SQLException  {
	   // JDBC getInt returns 0 for SQL NULL, so a missing key becomes 0 rather than null.
	   clusterDeviceKey = new Integer(rSet.getInt("ClusterDeviceKey"));
	   nodeDeviceKey = new Integer(rSet.getInt("NodeDeviceKey"));
	   // The text columns are trimmed on read, just as the setters trim their input. This keeps a
	   // stored "  " and an empty setter value equal when update() compares its baselines.
	   contactPerson = rSet.getString("ContactPerson").trim();
	   contactPhone = rSet.getString("ContactPhone").trim();
	   contactPager = rSet.getString("ContactPager").trim();
	   contactEmail = rSet.getString("ContactEmail").trim();
	   dialOutModem = rSet.getString("DialOutModem").trim();
	   dialInModem = rSet.getString("DialInModem").trim();
     try
     {
         if(MxCMS.isPostgreSQL()) {
          applications = rSet.getString("Applications").trim();
	      comments = rSet.getString("Comments").trim();
         } else {
          // Outside PostgreSQL, Applications and Comments are read as raw bytes and decoded as
          // UTF-16LE. For example, the bytes 0x41 0x00 0x42 0x00 decode to "AB". The other text
          // columns go through getString on every database.
          applications = new String(rSet.getBytes("Applications"), "UTF-16LE").trim();
	      comments = new String(rSet.getBytes("Comments"), "UTF-16LE").trim();
      }
	   } catch (UnsupportedEncodingException e) {
		   // If the encoding is unavailable, the constructor returns at this point. Applications
		   // and comments keep whatever they held, and updateTime stays null.
		   return;
	   }
	   // UpdateTime is stored as milliseconds since the epoch in a long column, not as an SQL date
	   // type.
	   updateTime = new Date(rSet.getLong("UpdateTime"));
  }


 /**
 *  Clears saved previous values after successful updates
 * 
 */
    public void clearPreviousValues()
    {
 	clusterDeviceKeyPrev = null;
 	nodeDeviceKeyPrev = null;
 	contactPersonPrev = null;
 	contactPhonePrev = null;
 	contactPagerPrev = null;
 	contactEmailPrev = null;
 	dialOutModemPrev = null;
 	dialInModemPrev = null;
    // All ten baselines are cleared together. Afterwards update() writes nothing until a setter
    // records a change again.
    applicationsPrev = null;
 	commentsPrev = null;
    }
 /**
 *  Update the database tables from updatable fields
 *
 *  @exception SQLException if a database access error occurs
 *  @exception DBException if a database record has changed
 */

public void update() throws SQLException, DBException {
   Connection con = null;

   try {
 	DebugOutput.log( deviceDebug, 10, "ClusterNodeInfo.update()" );

 	con = DatabaseManager.getDefaultDatabase().getConnection(""
	    +"clustermonitor.database.ClusterNodeInfo:537");
 	update(con);
 	// Baselines are cleared only after update(con) returns normally. If the update throws, the
 	// Prev values survive and the same edit can be retried against them.
 	clearPreviousValues();
	return;

   }catch(SQLException e) {
 	DebugOutput.log( deviceDebug, 0, new StringBuffer()
	    .append("ClusterNodeInfo.update: exception ")
	    .append(e).toString());
     throw( e );
   }catch(DBException e) {
	DebugOutput.log( deviceDebug, 0, new StringBuffer()
 	    .append("ClusterNodeInfo.update: exception ")
 	    .append(e).toString());
      throw( e );
   }finally{
 	// The connection is released only if one was obtained.
 	if (con != null)
 		DatabaseManager.getDefaultDatabase().releaseConnection(con);
   }
}

/**
 *  Update database tables from updatable fields. This method assumes that
 *  the database connection and transaction context are provided by the caller.
 *  
 *  @param con database connection to use.
 *  @exception SQLException if a database access error occurs
 *  @exception DBException if item has been updated in the database or it does
 *  not exist in the database.
 */
        public void update(Connection con) throws SQLException, DBException {
            ResultSet rSet = null;
            com.hp.clustermonitor.database.ClusterNodeInfo db = null;
            PreparedStatement p = null;
            Statement s = null;

            try {
                DebugOutput.log(deviceDebug, 10, "ClusterNodeInfo.update(con)");

            /*
             *
             *  Check current record in database;
             *  throw exception if appropriate.
             *
             */
                if (clusterDeviceKeyPrev != null ||
                    nodeDeviceKeyPrev != null) {
                    // The two keys identify the row and cannot be changed through update(). Any
                    // key set to a different value records a Prev key and makes update() fail with
                    // 119. To move a node, delete the row and insert a new one.
                    throw new DBException(119);
                }

                s = con.createStatement();
                rSet = s.executeQuery(new StringBuffer().append("select * from clusterNodeInfo"
                        + " where ClusterDeviceKey = " + clusterDeviceKey
                        + " and  NodeDeviceKey    = " + nodeDeviceKey)
                            .toString());
                // The row is re-read so that each saved baseline can be compared with what is
                // stored now. If the row is missing, the update fails with 104.
                if (rSet.next() == true) {
                    db = new com.hp.clustermonitor.database.ClusterNodeInfo (rSet);
                } else {
                    throw new DBException(104);
                }
                rSet.close();
                rSet = null;
                s.close();
                s = null;

            /*
             *  Init flags
             */
                String updateStr = "update clusterNodeInfo set ";
                // attrChanged tells whether any column was added, and so whether a comma is needed
                // and whether the statement runs at all.
                boolean   attrChanged    = false;
                boolean contactPersonChanged = false;
                boolean contactPhoneChanged = false;
                boolean contactPagerChanged = false;
                boolean contactEmailChanged = false;
                boolean dialOutModemChanged = false;
                boolean dialInModemChanged = false;
                boolean commentsChanged = false;
                boolean applicationsChanged = false;

            /*
             *
             *  Check whether all old values agree with those in database;
             *  throw exception if values not equal.
             *
             *@See  DBException
             */
 

              if(contactPersonPrev != null) {
               // This is an optimistic check. The Prev field holds the value from before the first
               // edit since the last clear. If the database no longer holds that value, someone
               // else changed it, and nothing is written (120).
               if (!contactPersonPrev.equals(db.contactPerson)) {
                // Code 120 marks a value that changed in the database since it was loaded. The
                // comparison is exact and case-sensitive.
                throw new DBException(120);
               } else { //change contact person
                updateStr= updateStr.concat(" ContactPerson = ?");
                attrChanged = true;
                contactPersonChanged = true;
               }
              }

              if(contactPhonePrev != null) {
               if (!contactPhonePrev.equals(db.contactPhone))
                throw new DBException(120);
               else { //change contact phone
                // A comma is added only once a column is already present. The order of these
                // blocks must match the order of the setString calls below, because the parameters
                // are bound by position.
                updateStr= updateStr.concat( (attrChanged ?"," :"") +" ContactPhone = ?");
                attrChanged = true;
                contactPhoneChanged = true;
               }
              }

              if(contactPagerPrev != null) {
               if (!contactPagerPrev.equals(db.contactPager))
                throw new DBException(120);
               else { //change  contact pager
                updateStr= updateStr.concat((attrChanged ?"," :"")+" ContactPager = ?");
                attrChanged = true;
                contactPagerChanged = true;
               }
              }

              if(contactEmailPrev != null) {
               if (!contactEmailPrev.equals(db.contactEmail))
                throw new DBException(120);
               else { //change contact Email
                updateStr= updateStr.concat((attrChanged ?"," :"")+" ContactEmail = ?");
                attrChanged = true;
                    contactEmailChanged = true;
               }
              }

              if(dialOutModemPrev != null) {
               if (!dialOutModemPrev.equals(db.dialOutModem)) 
                throw new DBException(120);
               else { //change dial out Modem
                updateStr= updateStr.concat((attrChanged ?"," :"")+" DialOutModem = ?");
                attrChanged = true;
                dialOutModemChanged = true;
               }
              }

              if(dialInModemPrev != null) {
               if (!dialInModemPrev.equals(db.dialInModem))
                throw new DBException(120);
               else { //change dial in Modem
                updateStr= updateStr.concat((attrChanged ?"," :"")+" DialInModem = ?");
                attrChanged = true;
                dialInModemChanged = true;
               }
              }
 
              if(applicationsPrev != null) {
               if (!applicationsPrev.equals(db.applications))
                throw new DBException(120);
               else {//change applications
                updateStr= updateStr.concat((attrChanged ?"," :"")+" Applications = ?");
                attrChanged = true;
                     applicationsChanged = true;
               }
              }

              if(commentsPrev != null) {
               if (!commentsPrev.equals(db.comments))
                throw new DBException(120);
               else {//change comments
                updateStr= updateStr.concat((attrChanged ?"," :"")+" Comments = ?");
                attrChanged = true;
                   // Comments is the last column appended, so it is bound last.
                   commentsChanged = true;
               }
              }

            /*
             *
             *  Perform update if some fields have changed
             *
             */
                if (attrChanged == true) {
                    Date   d         = new Date();
                    // The leading comma is safe because this branch runs only when at least one
                    // column was appended. The time is written as a literal long, not as a
                    // parameter.
                    updateStr = updateStr.concat( ", UpdateTime = " + d.getTime()
                        + " where ClusterDeviceKey = " + clusterDeviceKey
                        + "   and NodeDeviceKey    = " + nodeDeviceKey);
                     // JDBC parameter indexes start at 1. The index rises once per changed column,
                     // in the same order the columns were appended above.
                     int index = 1;
                    p = con.prepareStatement(updateStr);

                    if(contactPersonChanged) {
                        // An empty value is replaced by two spaces before it is bound, and this
                        // replaces the field itself. The getter therefore returns "  " after the
                        // update until the row is read again. On read the ResultSet constructor
                        // trims it back to "". The same applies to every field below.
                        if (contactPerson.length() == 0) {
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            contactPerson = "  "; //replacing with space.
                        }
                        p.setString(index, contactPerson);
                        index++;
                    }

                    if(contactPhoneChanged){
                        if (contactPhone.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            contactPhone = "  "; //replacing with space.
                        }
                        p.setString(index, contactPhone);
                        index++;
                    }

                    if(contactPagerChanged){
                        if (contactPager.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            contactPager = "  "; //replacing with space.
                        }
                        p.setString(index, contactPager);
                        index++;
                    }

                    if(contactEmailChanged){
                        if (contactEmail.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            contactEmail = "  "; //replacing with space.
                        }
                        p.setString(index, contactEmail);
                        index++;
                    }

                    if(dialOutModemChanged){
                        if (dialOutModem.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            dialOutModem = "  "; //replacing with space.
                        }
                        p.setString(index, dialOutModem);
                        index++;
                    }

                    if(dialInModemChanged){
                        if (dialInModem.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            dialInModem = "  "; //replacing with space.
                        }
                        p.setString(index, dialInModem);
                        index++;
                    }

                    if(applicationsChanged){
                        if (applications.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            applications = "  "; //replacing with space.
                        }
                        p.setString(index, applications);
                        index++;
                    }

                    if(commentsChanged){
                        if (comments.length() == 0){
                            //non db enabled fields can be set to blank space.
                            //so it does not matter what we replace it with.
                            comments = "  "; //replacing with space.
                        }
                        p.setString(index, comments);
                        index++;
                    }

                 DebugOutput.log( deviceDebug, 10, new StringBuffer()
                 .append("ClusterNodeInfo.update(con): updatestr <")
                 .append(updateStr)
                 .append(">").toString());

                    p.executeUpdate();
                    // The statement is closed and set to null before the re-read, so the finally
                    // block does not close it again.
                    p.clearParameters();                   p.close();                   p = null;
                /*
                 *
                 *  Set updateTime member to value in database
                 *
                 */
                    s = con.createStatement();
                    // UpdateTime is read back from the row so the member matches the database, not
                    // the local clock value used in the statement.
                    rSet = s.executeQuery(new StringBuffer().append("select UpdateTime from clusterNodeInfo"
                        + " where ClusterDeviceKey = " + clusterDeviceKey
                            + "  and NodeDeviceKey    = " + nodeDeviceKey).toString());

                    // If the row vanished between the write and the re-read, updateTime keeps its
                    // old value.
                    if (rSet.next() == true) {
                        updateTime    = new Date(rSet.getLong("UpdateTime"));
                    }
                    rSet.close();
                    rSet = null;
                    s.close();
                    s = null;
                }
            } catch (SQLException e) {
                DebugOutput.log(deviceDebug, 0, new StringBuffer()
                    .append("ClusterNodeInfo.update(con): update exception ")
                        .append(e.toString()).toString());
                throw (e);
            } finally {
                if (rSet != null) rSet.close();
                if (s != null) s.close();
                if (p != null) {
                   p.clearParameters();
                   p.close();
                }
            }
        }


    /**
     *  Insert a new item For the clusterNodeInfo method to work, the clusterDeviceKey and
	 *  nodeDeviceKey cannot be null.
     *
     *  @exception SQLException if a database access error occurs.
	*/
	public void insert() throws SQLException
	{
		Connection con = null;
		try
		{
			DebugOutput.log( deviceDebug, 10,
			 "ClusterNodeInfo.insert()" );

			con = DatabaseManager.getDefaultDatabase().
			getConnection("clustermonitor.database.ClusterNodeInfo:880");
			insert(con);
			// After a successful insert the fields themselves become the baseline for later edits.
			clearPreviousValues();
		}
		finally
		{
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
     }

    /**
     *  Insert a new item into database.
     *  Inserting a node with the key of its cluster tags it as a part of
	 *  that cluster.
     *
     *@param  con database connection to use
     *@exception  SQLException  if a database access error occurs.
	*/
	public void insert( Connection con )
	throws SQLException
	{
		PreparedStatement p = null;
		ResultSet rSet = null;
		Statement s = null;

		try
		{
			DebugOutput.log( deviceDebug, 10,
			 "ClusterNodeInfo.insert(con). "
			 + "Node DeviceKey = " + nodeDeviceKey.intValue()
			 +" and Cluster Device Key = " + clusterDeviceKey.intValue() );

			Date   d         = new Date();

			// The eleven placeholders are bound by position. The column list and the
			// setInt/setString/setLong calls below must stay in the same order.
			String insertStr = "insert into clusterNodeInfo"
			+ " (ClusterDeviceKey,    NodeDeviceKey,       ContactPerson,       ContactPhone,        "
			+"ContactPager,        ContactEmail,        DialOutModem,        DialInModem,         "
			+"Applications,        Comments,            UpdateTime)         "
			+"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			p = con.prepareStatement(insertStr);

			//The keys cannot be null.
			p.setInt(1, clusterDeviceKey.intValue());
			p.setInt(2, nodeDeviceKey.intValue());

			if (contactPerson.length() == 0)
			{
				contactPerson = "  ";
			}
			p.setString(3, contactPerson);
			if (contactPhone.length() == 0)
			{
				contactPhone = "  ";
			}
			p.setString(4, contactPhone);
			if (contactPager.length() == 0)
			{
				contactPager = "  ";
			}
			p.setString(5, contactPager);
			if (contactEmail.length() == 0)
			{
				contactEmail = "  ";
			}
			p.setString(6, contactEmail);
			if (dialOutModem.length() == 0)
			{
				dialOutModem = "  ";
			}
			p.setString(7, dialOutModem);
			if (dialInModem.length() == 0)
			{
				dialInModem = "  ";
			}
			p.setString(8, dialInModem);
			if (applications.length() == 0)
			{
				applications = "  ";
			}
			p.setString(9, applications);
			if (comments.length() == 0)
			{
				comments = "  ";
			}
			p.setString(10, comments);

			// The insert time comes from the local clock. It is then read back from the row so the
			// member reflects what was stored.
			p.setLong(11, d.getTime());

			p.executeUpdate();
			p.clearParameters();
			p.close();
			p = null;

			s = con.createStatement();
			rSet = s.executeQuery(
				new StringBuffer().append(
					"select UpdateTime from clusterNodeInfo"
					+ " where ClusterDeviceKey = " + clusterDeviceKey
					+ "  and NodeDeviceKey    = " + nodeDeviceKey).toString());

			// If the row cannot be read back, updateTime stays at its previous value.
			if (rSet.next() == true) {
				updateTime    = new Date(rSet.getLong("UpdateTime"));
			}
			rSet.close();
			rSet = null;
			s.close();
			s = null;

		}

		catch (SQLException e) {
			DebugOutput.log(deviceDebug, 0, new StringBuffer()
			.append("ClusterInfo.insert: exception ")
			.append(e).toString());
			throw e;

		} finally
		{
			if (rSet != null)	rSet.close();
			if (s != null)    s.close();
			if (p != null) 
			{
				p.clearParameters();
				p.close();
			}
		}


		//
		//  This should only be done for normal admin operations
		//
		if ( ! bDBUpgrade ) {

 	     Device clusDev = Device.getDeviceById(clusterDeviceKey);
 	     Device nodeDev = Device.getDeviceById(nodeDeviceKey);
 	     DeviceUrlType cmUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmma.CLUSTER_MONITOR");

 	     // If either device cannot be found, no URL is added, but the row inserted above stays in
 	     // place.
 	     if(clusDev != null && nodeDev != null) {
 		    // URL is tied to node with the cluster name as a param
            String url = new StringBuffer()
         		        .append(clusDev.getDeviceName().trim())
         		        .append("&nodeName=")
         		        .append(nodeDev.getDeviceName().trim())
         		        .append("&menuIndex=2")
         		        .toString();

 		    // The URL is attached to the node device, not to the cluster. delete() removes it by
 		    // the node key and the same URL type name.
 		    DeviceUrl newUrl = new DeviceUrl( nodeDev.getDeviceDbKey(),
     						      cmUrlType, url );
 		    try 
 		    {
			  NodeUrlManager.getDefaultManager().addDeviceUrl(newUrl);
 		    }catch ( MxException ex ) {
 			DebugOutput.log( deviceDebug, 1, new StringBuffer()
     			.append("Error removing url ").append(ex).toString() );
 		    }catch ( Exception sqlE ) {
 			    DebugOutput.log( deviceDebug, 1, new StringBuffer()
     			    .append("Error adding url ").append(sqlE).toString() );
 		    }
 	    }
 	  } // End of if NOT bDBUpgrade
     }

 /**
 *  Delete this Cluster record from the table.
 *
 *  @exception SQLException if a database access error occurs.
 */
 public void delete() throws SQLException {
 
   Connection con = null;
 
   try {
 	DebugOutput.log( deviceDebug, 10, "ClusterNodeInfo.delete()" );
 	con = DatabaseManager.getDefaultDatabase().
 	    getConnection("clustermonitor.database.ClusterNodeInfo:1036");
 	delete(con);
 	// Baselines are cleared after the delete, so later setter calls on this object start from its
 	// current values.
 	clearPreviousValues();
   }
   finally
   {
 	DatabaseManager.getDefaultDatabase().releaseConnection(con);
   }
 }
 
  /**
 *  Delete this item record from the database tables.
 *
 *  @param con database connection to use
 *  @exception SQLException if database access error occurs.
 */
 public void delete( Connection con ) throws SQLException {
 
   Statement s = null;
 
   try {
 
 	DebugOutput.log( deviceDebug, 5,
 	    "ClusterNodeInfo.delete(con)" );
 
 	s = con.createStatement();
 	// The delete matches both keys, so only this node's row within this cluster is removed.
 	s.execute( new StringBuffer().append(
 	   "delete from clusterNodeInfo" + 
        " where     ClusterDeviceKey = " + clusterDeviceKey +
 	   " and NodeDeviceKey    = " + nodeDeviceKey)
 	   .toString());
 	s.close();	s = null;
   } catch( SQLException e ) {
 	DebugOutput.log( deviceDebug, 0, new StringBuffer()
 	    .append("ClusterNodeInfo.delete(con): exception ")
 	    .append(e).toString());
 	throw e;
   } finally {
 	if (s != null)    s.close();
   } 
 	     
   // The URL is removed after the row delete. If the removal fails with MxException, it is only
   // logged, and the row stays deleted.
   DeviceUrlType cmUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmma.CLUSTER_MONITOR");
 	         try 
 	         {
 				  // The URL is removed by node key and type, so every cluster-monitor URL on that
 				  // node goes, whichever cluster added it.
 				  NodeUrlManager.getDefaultManager().removeDeviceUrl(nodeDeviceKey.intValue(),cmUrlType);
 	         }catch ( MxException ex ) {
 	             DebugOutput.log( deviceDebug, 1, new StringBuffer()
 	               .append("Error removing url ").append(ex).toString() );
 	          }
 }


 /**
 * Method to get the Cluster Devicekey.
 */
 public Integer getClusterDeviceKey()
 {
   return clusterDeviceKey;
 }

  /**
 * Method to set the Cluster Device key.
 */
 public void setClusterDeviceKey(Integer devicekey)
 {
    // A Prev key is recorded only when a key was already present. The first assignment on a new
    // object is never treated as a change, so insert() and update() still work after it. Setting
    // the same key again records nothing.
    if (clusterDeviceKey !=null && clusterDeviceKeyPrev == null) {
   	  if (clusterDeviceKey.equals(devicekey) == false) {
   		clusterDeviceKeyPrev = clusterDeviceKey;
   	  }
    }
   clusterDeviceKey = devicekey;
   if (null == devicekey) {
	 DebugOutput.log(deviceDebug, 10, new StringBuffer().
		 append("ClusterNodeInfo.setClusterDeviceKey(").
		 append(devicekey).
		 append(") -- null devicekey!").
		 toString());
   } else if (0 == devicekey.intValue()) {
	 DebugOutput.log(deviceDebug, 10, new StringBuffer().
		 append("ClusterNodeInfo.setClusterDeviceKey(").
		 append(devicekey).
		 append(") -- 0 devicekey!").
		 toString());
   }
   
 }

 public void setClusterDeviceKey(int deviceKey)
 {
     // A zero key is logged here and then logged again by the Integer overload.
     if (0 == deviceKey) {
	 DebugOutput.log(deviceDebug, 10, new StringBuffer().
		 append("ClusterNodeInfo.setClusterDeviceKey(").
		 append(deviceKey).
		 append(") -- 0 deviceKey!").
		 toString());
     }
     setClusterDeviceKey(new Integer(deviceKey));
 }



 /**
 * Method to get the Node Device key.
 */
 public Integer getNodeDeviceKey()
 {
   return nodeDeviceKey;
 }

  /**
 * Method to set the Node Device key. 
 */
 public void setNodeDeviceKey(Integer deviceKey)
 {
   // This follows the same rule as setClusterDeviceKey. Only the first real change of an existing
   // key is remembered, and update() refuses any change.
   if (nodeDeviceKey !=null && nodeDeviceKeyPrev == null) {
   	 if (nodeDeviceKey.equals(deviceKey) == false) {
   	   nodeDeviceKeyPrev = nodeDeviceKey;
   	 }
   }
   nodeDeviceKey = deviceKey;
   // A null or zero key is only logged, never refused. It is still stored, and insert() would then
   // fail or write key 0.
   if (null == deviceKey) {
     DebugOutput.log(deviceDebug, 10, new StringBuffer().
	     append("ClusterNodeInfo.setNodeDeviceKey(").
	     append(deviceKey).
	     append(") -- null deviceKey!").
	     toString());
   } else if (0 == deviceKey.intValue()) {
     DebugOutput.log(deviceDebug, 10, new StringBuffer().
	     append("ClusterNodeInfo.setNodeDeviceKey(").
	     append(deviceKey).
	     append(") -- 0 deviceKey!").
	     toString());
   }
 }

 public void setNodeDeviceKey(int deviceKey)
 {
     // A zero key is logged here and then logged again by the Integer overload.
     if (0 == deviceKey) {
	 DebugOutput.log(deviceDebug, 10, new StringBuffer().
		 append("ClusterNodeInfo.setNodeDeviceKey(").
		 append(deviceKey).
		 append(") -- 0 deviceKey!").
		 toString());
     }
     setNodeDeviceKey(new Integer(deviceKey));
 }



 /**
 * Method to get the Contact Person for the node
 * @return A String object that represents the contact Person
 * If no contact person is set, a blank string is returned.
 */
 public String getContactPerson()
 {
 	return contactPerson;
 }


 /**
 * Method to set the Contact Person
 * @param contactPerson
 */
 public void setContactPerson(String contactPerson)
 {
   // The argument is trimmed before it is compared, so "  x " and "x" count as the same value and
   // record no change. A null argument is not accepted here, because trim is called on it.
   if (!this.contactPerson.equals(contactPerson.trim())){
   	// The Prev value is recorded only on the first change. After several edits it still holds the
   	// value loaded from the database, which is what update() checks against. Setting the field
   	// back to its original value leaves Prev set, so update() still writes that column.
   	if (contactPersonPrev == null) {
   	contactPersonPrev = this.contactPerson.trim();
   	}
   	this.contactPerson = contactPerson.trim();
   }
 }

 /**
 * Method to get the ContactPager for the node
 * If no ContactPager is set, a blank string is returned.
 */
 public String getContactPager()
 {
 	return contactPager;
 }

 /**
 * Method to set the Contact Pager
 * @param contactPager
 */
 public void setContactPager(String contactPager)
 {
   if (!this.contactPager.equals(contactPager.trim())){
    if (contactPagerPrev == null) {
   	contactPagerPrev = this.contactPager.trim();
   	}
   	this.contactPager = contactPager.trim();
   }
 }

 /**
 * Method to get the Contact Phone for the node
 * 
 */
 public String getContactPhone()
 {
 	return contactPhone;
 }

 /**
 * Method to set the Contact Phone
 * @param contactPhone
 */
 public void setContactPhone(String contactPhone)
 {
   if (!this.contactPhone.equals(contactPhone.trim())){
    if (contactPhonePrev == null) {
		 contactPhonePrev = this.contactPhone.trim();
   	}
   	this.contactPhone = contactPhone.trim();
   }
 }

 /**
 * Method to get the Contact Email for the node
 * 
 */
 public String getContactEmail()
 {
 	return contactEmail;
 }

 /**
 * Method to set the Contact Email
 * @param contactEmail
 */
 public void setContactEmail(String contactEmail)
 {
   if (!this.contactEmail.equals(contactEmail.trim())){
    if (contactEmailPrev == null) {
		 contactEmailPrev = this.contactEmail.trim();
   	}
   	this.contactEmail = contactEmail.trim();
   }
 }


 /**
 * Method to get the DialoutModem for the node
 * 
 */
 public String getDialOutModem()
 {
 	return dialOutModem;
 }

 /**
 * Method to set the DialoutModem
 * @param dialOutModem
 */
 public void setDialOutModem(String dialOutModem)
 {
   if (!this.dialOutModem.equals(dialOutModem.trim())){
    if (dialOutModemPrev == null) {
		 dialOutModemPrev = this.dialOutModem.trim();
   	}
   	this.dialOutModem = dialOutModem.trim();
   }
 }


 /**
 * Method to get the DialInModem for the node
 * 
 */
 public String getDialInModem()
 {
 	return dialInModem;
 }

 /**
 * Method to set the DialInModem
 * @param dialInModem
 */
 public void setDialInModem(String dialInModem)
 {
   if (!this.dialInModem.equals(dialInModem.trim())){
    if (dialInModemPrev == null) {
		 dialInModemPrev = this.dialInModem.trim();
   	}
   	this.dialInModem = dialInModem.trim();
   }
 }


 public String getApplications()
 {
 	return applications;
 }


 public void setApplications(String applications)
 {
   // Applications follows the same trim-and-baseline rule as the other text setters.
   if (!this.applications.equals(applications.trim())){
    if (applicationsPrev == null) {
		 applicationsPrev = this.applications.trim();
   	}
   	this.applications = applications.trim();
   }
 }

 /**
 * Method to get the comments for the Node
 * 
 */
 public String getComments()
 {
 	return comments;
 }


 /**
 * Method to set the comments for the Node
 * 
 */

 public void setComments(String comments)
 {
   // Comments follows the same trim-and-baseline rule as the other text setters.
   if (!this.comments.equals(comments.trim())){
    if (commentsPrev == null) {
		 commentsPrev = this.comments.trim();
   	}
   	this.comments = comments.trim();
   }
 }

 /**
 *  Return the update time
 *
 *  @return GregorianCalendar time of update
 */
 public GregorianCalendar getUpdateTime() {
   // A new calendar is built on each call, so changing it does not affect updateTime. updateTime
   // is null until a row has been read, inserted or updated.
   GregorianCalendar gc = new GregorianCalendar();
   gc.setTime(updateTime);
 	return gc;
 }

 /**
 *  Creator. Fetches all ClusterNodeInfo records
 *  @return a Vector of all the ClusterNodeInfo
 * @exception SQLException if a database access error occurs.
 */
 public static Vector getAll() throws SQLException {
 
   Vector clusternodeList = new Vector();
   Connection con = null;
 
   try {
 	DebugOutput.log( deviceDebug, 10, "ClusterNodeInfo.getAll()" );
 	con = DatabaseManager.getDefaultDatabase().getConnection(""
 	    +"clustermonitor.database.ClusterNodeInfo:1469");

 	// The connection is released in finally whether or not getAll(con) succeeded.
 	clusternodeList = getAll(con);
 
   } catch( SQLException e ) {
 	   throw e;
   } finally {
 	try {
 	        DatabaseManager.getDefaultDatabase().releaseConnection(con);
 	} catch (SQLException e1) {
 	    // An error while releasing the connection is rethrown.
 	    throw (e1);
 	}
      }
 	return clusternodeList;
 }


 /**
 *  Creator. Creates a complete list an ClusterNodeInfo from the database in given database context.
 *  @return a Vector of all the ClusterNodeInfo in the database.
 *  @param con the database connection object to use.
 * @exception SQLException if a database access error occurs.
 */

 public static Vector getAll( Connection con ) throws SQLException {

 Vector clusternodeList = new Vector();
 Statement s = null;
 ResultSet rSet = null;

 try {
	   DebugOutput.log( deviceDebug, 10, "ClusterNodeInfo.getAll(con)" );

	   s = con.createStatement();
	   // This reads every row with no filter or ordering. The order of the Vector is whatever the
	   // database returns.
	   rSet = s.executeQuery("select * from clusterNodeInfo ");

	   while( rSet.next() ) {
		   clusternodeList.addElement(new com.hp.clustermonitor.database.ClusterNodeInfo(rSet));
	   }

	   rSet.close();	rSet = null;
	   s.close();		s = null;
 } catch( SQLException e ) {
	   DebugOutput.log( deviceDebug, 0, new StringBuffer()
	   .append("ClusterNodeInfo.getAll(con): query exception ")
	    .append(e).toString());
	   // The list is set to null before the exception is rethrown.
	   clusternodeList = null;
		throw e;
 } finally {
	try {
		if (rSet != null) rSet.close();
		if (s != null) s.close();
	}catch (SQLException e1) {
	    // An error while closing is thrown in place of the original one.
	    throw (e1);
	}
 }
	return clusternodeList;
    }

}
