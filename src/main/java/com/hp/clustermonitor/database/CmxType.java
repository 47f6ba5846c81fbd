/*
 * Maps one row of the cmxType table to an object and inserts, updates or deletes that row, while
 * also caching every row in two static lists split by DeviceType. Each setter keeps the value a
 * field held before its first change in a matching Prev field. update() reads the stored row
 * again, throws if any kept value no longer matches it, writes only the changed columns and then
 * clears the kept values. New keys come from a static counter seeded from the table's largest
 * CMX_Type plus one. The no-argument CRUD methods borrow and release a connection from the default
 * database, while the Connection overloads use the caller's connection and leave it open.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 *	CmxType
 *  Structure to support the Database table "cmxType".
 *
 **/
public class  CmxType implements Serializable, Cloneable {
   /**
    * Shared debug channel for this class: level 10 traces each call and level 0 reports SQL errors
    * before they are rethrown or swallowed.
    */
   public static DebugSubsystem deviceDebug =
            DebugOutput.getDebugSubsystem("CmDB");

   //  Locals: table vars
   Integer cmxType=null;
   /**
    * String columns start as empty strings because the applet getters call startsWith and length
    * on them, and update compares them with equals.
    */
   String cmxName="";
   String alias="";
   String description="";
   Integer deviceType=null;
   Integer clusterType=null;
   /**
    * These three numeric columns default to 0 so an insert of a fresh object writes 0 rather than
    * the text null, which is what a null Integer becomes when concatenated into the SQL.
    */
   Integer statusProp = new Integer(0);
   String propertyApplet="";
   String dataViewerApplet="";
   String aggregationApplet="";
   String deviceSupportClass="";
   Integer hasGlobalProperties = new Integer(0);
   Integer hasNodalProperties = new Integer(0);

   // Lists
   static Vector clusterCMXList=new Vector();
   /**
    * Both lists are shared by every instance and are filled together by initializeCMXLists: rows
    * whose DeviceType is 6 go to clusterCMXList and all other rows go here.
    */
   static Vector nodeCMXList=new Vector();

   // Internal Keys
   static Integer MaxTypeKey=null;

   // Statics
   // if we want to use numbers around the code
   public static final int STATUSPROP_NONE = 0;
   /**
    * Named values for the StatusProp column; 0 also matches the default given to statusProp.
    */
   public static final int STATUSPROP_NODE = 1;
   public static final int STATUSPROP_CLUSTER = 2;

	// Previous values, kept when a field is changed
   Integer cmxTypePrev=null;
   /**
    * A Prev field stays null until its setter first replaces a non-null value, then holds that
    * earlier value through later changes; update() treats a non-null Prev both as the sign that
    * the column must be written and as the value the database must still hold.
    */
   String cmxNamePrev=null;
   String aliasPrev=null;
   String descriptionPrev=null;
   Integer deviceTypePrev=null;
   Integer clusterTypePrev=null;
   Integer statusPropPrev=null;
   String propertyAppletPrev=null;
   String dataViewerAppletPrev=null;
   String aggregationAppletPrev=null;
   String deviceSupportClassPrev=null;
   Integer hasGlobalPropertiesPrev = null;
   Integer hasNodalPropertiesPrev = null;

	/**
	 * Becomes true only after one full read succeeds in initializeCMXLists(Connection); while it
	 * is true, both initializers return at once without querying.
	 */
	static boolean listsInitialized = false;
	
   //  PUBLIC METHODS (CRUD)
   public CmxType() {
      // A new object has a null key, so insert or update takes the next value from the shared
      // counter.
      return;
   };

   /*****
      Constructor, takes a row from "select * from cmxType"
   *****/
   protected CmxType(ResultSet rSet) throws SQLException {

      // Columns are read by name, so the row must carry every one listed here. JDBC getInt returns
      // 0 for SQL NULL, so the Integer fields are never null after this constructor and only the
      // String fields need the replacement below.
      this.cmxType = new Integer(rSet.getInt("CMX_Type"));
      this.cmxName = rSet.getString("CMX_Name");
      this.alias = rSet.getString("Alias");
      this.description = rSet.getString("Description");
      this.deviceType = new Integer(rSet.getInt("DeviceType"));
      this.clusterType = new Integer(rSet.getInt("ClusterType"));
      this.statusProp = new Integer(rSet.getInt("StatusProp"));
      this.propertyApplet = rSet.getString("PropertyURL");
      this.dataViewerApplet = rSet.getString("DataViewerURL");
      this.aggregationApplet = rSet.getString("AggregationURL");
      this.deviceSupportClass = rSet.getString("DeviceSupportClass");
      this.hasGlobalProperties = new Integer(rSet.getInt("HasGlobalProperties"));
      this.hasNodalProperties = new Integer(rSet.getInt("HasNodalProperties"));
      // For some reason, some of our strings get set to null by getString.
      // In order to simplify the logic, here's where we're going to get
      // rid of that.

      if (cmxName == null)
         cmxName=new String("");

      if (alias == null)
         alias=new String("");

      if (description == null)
         description=new String("");

      if (clusterType == null)
         clusterType=new Integer("");

      if (propertyApplet == null)
         propertyApplet=new String("");

      if (dataViewerApplet == null)
         dataViewerApplet=new String("");

      if (aggregationApplet == null)
         aggregationApplet=new String("");

      if (deviceSupportClass == null)
         deviceSupportClass=new String("");
   }

   // CRUD

   // Create
   public void insert() throws SQLException,
         Exception {
      // Borrows a connection, delegates to insert(Connection) and always hands the connection back
      // in finally, even when the insert throws; con is still null there if getConnection itself
      // failed.
      Connection con = null;
      try {
         DebugOutput.log(deviceDebug,10,"CmxType.insert()");
         con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.CmxType:464");
         insert(con);
      } finally {
         DatabaseManager.getDefaultDatabase().releaseConnection(con);
      }
   }

   /**
    * Writes this object as a new row on the caller's connection, first giving it a key when
    * cmxType is null.
    */
   public void insert(Connection con) throws SQLException,
         Exception {
      ResultSet rSet = null;
      PreparedStatement s = null;
      String insertStr;
      int val=0;

      DebugOutput.log(deviceDebug,10,"CmxType.insert(con)");
      // The key is taken under the class lock so two inserts in this process cannot take the same
      // value. The counter is seeded once from the table, this object takes its current value
      // (setCMXType records no Prev because cmxType is null) and the counter moves up by one.
      // Example: a largest stored key of 41 seeds 42, this row gets 42 and the counter becomes 43.
      if (cmxType == null) {
        synchronized (CmxType.class) {
          if (MaxTypeKey == null)
            setMaxTypeKey();

          setCMXType(MaxTypeKey);

         val = (MaxTypeKey).intValue();
         MaxTypeKey = new Integer(++val);
        }
      }

      try {
         // Numeric columns are concatenated into the SQL text, while the seven string columns are
         // ? placeholders filled below, so quotes in names or descriptions do not break the
         // statement.
         insertStr = "insert into cmxType " +
                            "(CMX_Type,            " +
                             "CMX_Name,            " +
                             "Alias,               " +
                             "Description,         " +
                             "DeviceType,          " +
                             "ClusterType,         " +
                             "StatusProp,          " +
                             "PropertyURL,         " +
                             "DataViewerURL,       " +
                             "AggregationURL,      " +
                             "DeviceSupportClass,  " +
                             "HasGlobalProperties, " +
                             "HasNodalProperties) " +
                             "values(" +
                             "              "
                    + cmxType + ",?,?,?,"
                    + deviceType + "," + clusterType + "," + statusProp + ",?,?,?,?,"
                    + hasGlobalProperties + "," + hasNodalProperties + ")";

         // string columns are bound as parameters
         s = con.prepareStatement(insertStr);
         // Placeholder positions must follow their order in insertStr: name, alias, description,
         // then the property, data viewer and aggregation URLs and the support class.
         s.setString(1, cmxName);
         s.setString(2, alias);
         s.setString(3, description);
         s.setString(4, propertyApplet);
         s.setString(5, dataViewerApplet);
         s.setString(6, aggregationApplet);
         s.setString(7, deviceSupportClass);

         s.executeUpdate();
      } catch (SQLException e) {
         // Only SQL errors are logged here; they are rethrown unchanged, and other exceptions pass
         // up without a log line.
         DebugOutput.log(deviceDebug,0,"CmxType.insert(con): exception " + e);
         throw e;
      } finally {
         if (rSet != null) {
            rSet.close();
         }

         if (s != null) {
            s.close();
         }
      }
   }

   // Update

   public void update() throws Exception,
         SQLException {
      // Same borrow and release pattern as insert(), except the connection is released only if one
      // was obtained.
      Connection con = null;
      try {
         DebugOutput.log(deviceDebug,10,"CmxType.update()");
         con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.CmxType:595");
         update(con);
      } catch (Exception e) {
         throw e;
      } finally {
         if (con != null) {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
         }
      }
   }

   /**
    * Optimistic update: reads the stored row again by key, checks every kept earlier value against
    * it, and writes only the columns whose setters changed them. If none changed, nothing is
    * written.
    */
   public void update(Connection con) throws Exception,
         SQLException {
      ResultSet rSet = null;
      CmxType db = null;
      Statement s = null;
      String updateStr;
      int val=0;
      boolean attrChanged = false;
      // values for the string columns, in the order of their placeholders
      Vector params = new Vector();

      DebugOutput.log(deviceDebug,10,"CmxType.update(con)");

      // A null key is filled from the same shared counter as insert, seeding it from the table
      // when needed, before the row is looked up by that key.
      if (cmxType == null) {
          if (MaxTypeKey == null)
            setMaxTypeKey();

          setCMXType(MaxTypeKey);

          val=MaxTypeKey.intValue();
          MaxTypeKey=new Integer(++val);
      }

      // A non-null cmxTypePrev means setCMXType replaced an existing key, which this method
      // refuses before it touches the database.
      try {
         // cannot change key field.
         if  (cmxTypePrev != null)
             throw new Exception("update cannot change key fields");

         s = con.createStatement();
         // The current row is read by key, with the Integer key concatenated into the query text.
         rSet = s.executeQuery("select * from cmxType where CMX_Type = " + cmxType);

         // A row deleted since it was read is reported as an exception rather than inserted again.
         if (!rSet.next()) {
            // no such record
            throw new Exception("Record no longer exists");
         }

         // The stored row goes through the same constructor, so its null strings are already empty
         // strings and compare equal to an object's empty defaults.
         db = new CmxType(rSet);

         rSet.close();
         rSet = null;

         // updateStr gains one clause per changed column, and attrChanged decides both whether a
         // comma comes before the next clause and whether any statement runs. Example: after
         // setAlias and setStatusProp(2) on key 7, the text is "update cmxType set  Alias = ?,
         // StatusProp = 2 where CMX_Type = 7" with one bound value.
         updateStr = "update cmxType set ";
         attrChanged = false;

         if (cmxTypePrev != null) {
            if (! cmxTypePrev.equals(db.cmxType))
                throw new Exception("Record changed since it was read");
            else {
               updateStr = updateStr.concat(" CMX_Type = " + cmxType);
               attrChanged = true;
            }
         }

         // Every column block uses the same rule: a kept earlier value that no longer equals the
         // stored one means the column changed after this object was read, so the update stops
         // with an exception before anything is written.
         if (cmxNamePrev != null) {
            if (! cmxNamePrev.equals(db.cmxName))
                throw new Exception("Record changed since it was read");
            else {
              // String columns add a placeholder and put the new value in params, so positions in
              // params match the order of the ? marks in updateStr.
              updateStr = updateStr.concat(((attrChanged)?",":"") + " CMX_Name = ?");
              params.addElement(cmxName);
              attrChanged = true;
            }
         }

         if (aliasPrev != null) {
            if (! aliasPrev.equals(db.alias))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " Alias = ?");
                params.addElement(alias);
                attrChanged = true;
            }
         }

         if (descriptionPrev != null) {
            if (! descriptionPrev.equals(db.description))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " Description = ?");
                params.addElement(description);
                attrChanged = true;
            }
         }

         if (deviceTypePrev != null) {
            if (! deviceTypePrev.equals(db.deviceType))
                 throw new Exception("Record changed since it was read");
            else {
                // Numeric columns are written as literal text and add nothing to params.
                updateStr = updateStr.concat(((attrChanged)?",":"") + " DeviceType = " + deviceType);
                attrChanged = true;
             }
         }

         if (clusterTypePrev != null) {
            if (! clusterTypePrev.equals(db.clusterType))
                 throw new Exception("Record changed since it was read");
            else {
                // ClusterType is the only numeric column written inside single quotes.
                updateStr = updateStr.concat(((attrChanged)?",":"") + " ClusterType = '" + clusterType + "'");
                attrChanged = true;
            }
         }

         if (statusPropPrev != null) {
            if (! statusPropPrev.equals(db.statusProp))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " StatusProp = " + statusProp);
                attrChanged = true;
            }
         }

         if (propertyAppletPrev != null) {
            if (! propertyAppletPrev.equals(db.propertyApplet))
                 throw new Exception("Record changed since it was read");
            else {
               updateStr = updateStr.concat(((attrChanged)?",":"") + " PropertyURL = ?");
               params.addElement(propertyApplet);
               attrChanged = true;
            }
         }

         if (dataViewerAppletPrev != null) {
            if (! dataViewerAppletPrev.equals(db.dataViewerApplet))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " DataViewerURL = ?");
                params.addElement(dataViewerApplet);
                attrChanged = true;
            }
         }

         if (aggregationAppletPrev != null) {
            if (! aggregationAppletPrev.equals(db.aggregationApplet))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " AggregationURL = ?");
                params.addElement(aggregationApplet);
                attrChanged = true;
            }
         }

         if (deviceSupportClassPrev != null) {
            if (! deviceSupportClassPrev.equals(db.deviceSupportClass))
                 throw new Exception("Record changed since it was read");
            else {
                updateStr = updateStr.concat(((attrChanged)?",":"") + " DeviceSupportClass = ?");
                params.addElement(deviceSupportClass);
                attrChanged = true;
            }
         }

         if (hasGlobalPropertiesPrev != null) {
            if (! hasGlobalPropertiesPrev.equals(db.hasGlobalProperties))
                 throw new Exception("Record changed since it was read");
            else {
               updateStr = updateStr.concat(((attrChanged)?",":"") + " HasGlobalProperties = " + hasGlobalProperties);
               attrChanged = true;
            }
         }

         if (hasNodalPropertiesPrev != null) {
            if (! hasNodalPropertiesPrev.equals(db.hasNodalProperties))
                 throw new Exception("Record changed since it was read");
            else {
               updateStr = updateStr.concat(((attrChanged)?",":"") + " HasNodalProperties = " + hasNodalProperties);
               attrChanged = true;
            }
         }

         // The where clause is added only when at least one clause exists, so the statement never
         // has an empty set list.
         if (attrChanged) {
            updateStr = updateStr.concat(" where CMX_Type = " + cmxType);
            // Assigning the prepared statement to s lets the finally block close it.
            PreparedStatement ps = con.prepareStatement(updateStr);
            s = ps;
            // JDBC parameters are numbered from 1, so element i of params fills placeholder i + 1.
            for (int i = 0; i < params.size(); i++)
               ps.setString(i + 1, (String) params.elementAt(i));
            ps.executeUpdate();
            // After a successful write every kept earlier value is cleared, so a second update()
            // writes nothing until a setter changes a field again, and later checks start from the
            // values just written.
            cmxNamePrev = aliasPrev = descriptionPrev = propertyAppletPrev = dataViewerAppletPrev = aggregationAppletPrev = deviceSupportClassPrev = null;
            deviceTypePrev = clusterTypePrev = statusPropPrev = hasGlobalPropertiesPrev = hasNodalPropertiesPrev = null;
         }

      } catch (SQLException e) {
         DebugOutput.log(deviceDebug,0,"CmxType.update(con): exception " + e);
         throw e;
      } finally {
         if (rSet != null) {
            rSet.close();
         }

         if (s != null) {
            s.close();
         }
      }
   }

   // Delete

   public void delete() throws SQLException,
         Exception {
      // Same borrow, delegate and release pattern as insert().
      Connection con = null;
      try {
         DebugOutput.log(deviceDebug,10,"CmxType.delete()");
         con = DatabaseManager.getDefaultDatabase()
               .getConnection("clustermonitor.database.CmxType:882");
         delete(con);
      } finally {
         DatabaseManager.getDefaultDatabase().releaseConnection(con);
      }
   }

   public void delete(Connection con) throws SQLException,
         Exception {
      Statement s = null;

      try {
         DebugOutput.log(deviceDebug,10,"CmxType.delete(con)");
         // A key is needed; a key that matches no row is not an error, because the delete then
         // simply removes nothing.
         if (cmxType == null)
            throw new Exception("missing key value");

         s = con.createStatement();

         // Deletion ignores the Prev fields, so the row is removed whatever its stored contents
         // are.
         s.execute("delete from cmxType where CMX_Type = " + cmxType);
      } catch (SQLException e) {
         DebugOutput.log(deviceDebug,0,"CmxType.delete(con): exception " + e);
         throw e;
      } finally {
         if (s != null) {
            s.close();
         }
      }
   }

   // Get / Set CmxType

   public Integer getCMXType() {
      return cmxType;
   }

   /**
    * Every setter follows this pattern: an equal value changes nothing; the first differing value
    * saves the old one in Prev, and later changes keep that first saved value; a null current
    * value is replaced without recording. Example: "a" set to "b" and then "c" leaves Prev "a" and
    * the field "c". Passing null over a held value records the old value and stores null.
    */
   public void setCMXType(Integer cmxType) {
      if (this.cmxType != null) {
         if (! this.cmxType.equals(cmxType)) {
            if (this.cmxTypePrev == null) {
               this.cmxTypePrev = this.cmxType;
            }

            this.cmxType = cmxType;
         }
      } else {
         this.cmxType = cmxType;
      }
   }

   //  Get / Set CmxName

   public String getCMXName() {
      return cmxName;
   }

   public void setCMXName(String cmxName) {
      if (this.cmxName != null) {
         if (! this.cmxName.equals(cmxName)) {
            if (this.cmxNamePrev == null) {
               this.cmxNamePrev = this.cmxName;
            }

            this.cmxName = cmxName;
         }
      } else {
         this.cmxName = cmxName;
      }
   }

   //  Get / Set Alias

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      if (this.alias != null) {
         if (! this.alias.equals(alias)) {
            if (this.aliasPrev == null) {
               this.aliasPrev = this.alias;
            }

            this.alias = alias;
         }
      } else {
         this.alias = alias;
      }
   }

   //  Get / Set Description

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      if (this.description != null) {
         if (! this.description.equals(description)) {
            if (this.descriptionPrev == null) {
               this.descriptionPrev = this.description;
            }

            this.description = description;
         }
      } else {
         this.description = description;
      }
   }

   //  Get / Set DeviceType

   public Integer getDeviceType() {
      return deviceType;
   }

   public void setDeviceType(Integer deviceType) {
      if (this.deviceType != null) {
         if (! this.deviceType.equals(deviceType)) {
            if (this.deviceTypePrev == null) {
               this.deviceTypePrev = this.deviceType;
            }

            this.deviceType = deviceType;
         }
      } else {
         this.deviceType = deviceType;
      }
   }

   //  Get / Set ClusterType

   public Integer getClusterType() {
      return clusterType;
   }

   public void setClusterType(Integer clusterType) {
      if (this.clusterType != null) {
         if (! this.clusterType.equals(clusterType)) {
            if (this.clusterTypePrev == null)
               this.clusterTypePrev = this.clusterType;

            this.clusterType = clusterType;
         }
      } else {
         this.clusterType = clusterType;
      }
   }

   //  Get / Set StatusProp

   public Integer getStatusProp() {
      return statusProp;
   }

   public void setStatusProp(Integer statusProp) {
      if (this.statusProp != null) {
         if (! this.statusProp.equals(statusProp)) {
            if (this.statusPropPrev == null) {
               this.statusPropPrev = this.statusProp;
            }

            this.statusProp = statusProp;
         }
      } else {
         this.statusProp = statusProp;
      }
   }

   //  Get / Set propertyApplet

   public String getPropertyApplet() {
      // Returns null for an empty value or one that starts with a space. Example: " x" gives null,
      // but "x " is returned unchanged.
      String rtn = propertyApplet;

      if (rtn.startsWith(" ") || (rtn.length() == 0)) {
         rtn = null;
      }

      return rtn;
   }

   public void setPropertyApplet(String propertyApplet) {
      if (this.propertyApplet != null) {
         if (! this.propertyApplet.equals(propertyApplet)) {
            if (this.propertyAppletPrev == null) {
               this.propertyAppletPrev = this.propertyApplet;
            }

            this.propertyApplet = propertyApplet;
         }
      } else {
         this.propertyApplet = propertyApplet;
      }
   }

   //  Get / Set dataViewerApplet

   public String getDataViewerApplet() {
      // Same rule as getPropertyApplet: an empty value or one with a leading space comes back as
      // null.
      String rtn = dataViewerApplet;

      if (rtn.startsWith(" ") || (rtn.length() == 0))
         rtn=null;

      return rtn;
   }

   public void setDataViewerApplet(String dataViewerApplet) {
      if (this.dataViewerApplet != null) {
         if (! this.dataViewerApplet.equals(dataViewerApplet)) {
            if (this.dataViewerAppletPrev == null) {
               this.dataViewerAppletPrev = this.dataViewerApplet;
            }

            this.dataViewerApplet = dataViewerApplet;
         }
      } else {
         this.dataViewerApplet = dataViewerApplet;
      }
   }

   //  Get / Set AggregationApplet

   public String getAggregationApplet() {
      String rtn = aggregationApplet;

      if (rtn.startsWith(" ") || (rtn.length() == 0))
         rtn=null;

      return rtn;
   }

   public void setAggregationApplet(String aggregationApplet) {
      if (this.aggregationApplet != null) {
         if (! this.aggregationApplet.equals(aggregationApplet)) {
            if (this.aggregationAppletPrev == null) {
               this.aggregationAppletPrev = this.aggregationApplet;
            }

            this.aggregationApplet = aggregationApplet;
         }
      } else {
         this.aggregationApplet = aggregationApplet;
      }
   }

   //  Get / Set deviceSupportClass

   public String getDeviceSupportClass() {
      // Only an empty value becomes null here; a leading space is returned as stored.
      return deviceSupportClass.length()==0?null:deviceSupportClass;
   }

   public void setDeviceSupportClass(String deviceSupportClass) {
      if (this.deviceSupportClass != null) {
         if (! this.deviceSupportClass.equals(deviceSupportClass)) {
            if (this.deviceSupportClassPrev == null) {
               this.deviceSupportClassPrev = this.deviceSupportClass;
            }

            this.deviceSupportClass = deviceSupportClass;
         }
      } else {
         this.deviceSupportClass = deviceSupportClass;
      }
   }

   //  Get / Set hasGlobalProperties

   public Integer getHasGlobalProperties() {
      return this.hasGlobalProperties;
   }

   public void setHasGlobalProperties(Integer hasGlobalProperties) {
      if (this.hasGlobalProperties != null) {
         if (! this.hasGlobalProperties.equals(hasGlobalProperties)) {
            if (this.hasGlobalPropertiesPrev == null) {
               this.hasGlobalPropertiesPrev = this.hasGlobalProperties;
            }

            this.hasGlobalProperties = hasGlobalProperties;
         }
      } else {
         this.hasGlobalProperties = hasGlobalProperties;
      }
   }

   //  Get / Set hasNodalProperties

   public Integer getHasNodalProperties() {
      return this.hasNodalProperties;
   }

   public void setHasNodalProperties(Integer hasNodalProperties) {
      if (this.hasNodalProperties != null) {
         if (! this.hasNodalProperties.equals(hasNodalProperties)) {
            if (this.hasNodalPropertiesPrev == null) {
               this.hasNodalPropertiesPrev = this.hasNodalProperties;
            }

            this.hasNodalProperties = hasNodalProperties;
         }
      } else {
         this.hasNodalProperties = hasNodalProperties;
      }
   }

   // class methods (static & synced)

   /*****
      Returns a copy of the cluster CMX types, loading the lists on first use.
   *****/
   public static synchronized Vector getClusterCMXList() {
      // Loads the lists if needed and returns a shallow clone, so callers may add or remove
      // elements without changing the cache, but the CmxType objects inside are the very instances
      // the cache holds. After a failed load the result is empty.
      initializeCMXLists();
		return (Vector) clusterCMXList.clone();
	}

	/**
	 * Same result, with any loading done on the caller's connection.
	 */
	public static synchronized Vector getClusterCMXList(Connection con) {
		initializeCMXLists(con);
		return (Vector) clusterCMXList.clone();
	}
   /*****
      Returns a copy of the node CMX types, loading the lists on first use.
   *****/
   public static synchronized Vector getNodeCMXList() {
      initializeCMXLists();
		return (Vector) nodeCMXList.clone();
	}

	public static synchronized Vector getNodeCMXList(Connection con) {
		initializeCMXLists(con);
		return (Vector) nodeCMXList.clone();
	}

   //  Internal methods
   static synchronized int initializeCMXLists() {
      // Returns 100 when the lists were already loaded or loading succeeds, and 116 after an
      // SQLException in this method's own try block. The delegate reports its own failures through
      // its return value, and listsInitialized stays false after a failure, so the next call
      // queries again.
      int rtn = 100;
      Connection con = null;

		if (listsInitialized == true) {
			return rtn;
		}

      try {
         DebugOutput.log(deviceDebug,10,"CmxType.initializeCMXLists()");
         con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.CmxType:295");
         rtn = initializeCMXLists(con);
      } catch (SQLException e) {
         rtn = 116;
         DebugOutput.log(deviceDebug,0,"CmxType.initializeCMXLists(): exception " + e);
         clusterCMXList.removeAllElements();
         nodeCMXList.removeAllElements();
      } finally {
         try {
             if (con != null) {
		    	    DatabaseManager.getDefaultDatabase().releaseConnection(con);
             }
         } catch (Exception e) {
         }
         // Because this return is inside finally, the method always returns rtn, and any exception
         // other than SQLException from the try block is dropped here.
         return rtn;
      }
   }

   /**
    * Rebuilds both lists from one full read of the table. Example: three rows with DeviceType 6, 2
    * and 6 give two cluster entries and one node entry.
    */
   static synchronized int initializeCMXLists(Connection con) {
      int rtn = 100;
      ResultSet rSet = null;
      Statement s = null;
      CmxType db = null;
		Vector tmp = new Vector();

      if (listsInitialized == true) {
            return rtn;
		}

      try {
         DebugOutput.log(deviceDebug,10,"CmxType.initializeCMXLists()");
         s = con.createStatement();
         rSet = s.executeQuery("select * from cmxType ");
         // The lists are emptied before refilling so a reload does not duplicate entries; on an
         // SQLException the catch empties them again, so callers never see a partly built list.
         clusterCMXList.removeAllElements();
         nodeCMXList.removeAllElements();

         while (rSet.next()) {
            db = new CmxType(rSet);

            if (db.deviceType.intValue() == 6)
               clusterCMXList.addElement(db);
            else
               nodeCMXList.addElement(db);
         }

			// release the result set right away
			rSet.close();
         rSet = null;
			// The flag is set only after every row has been placed, so a failure part way through
			// leaves the next call free to retry.
			listsInitialized = true;
      } catch (SQLException e) {
			rtn = 116;
			DebugOutput.log(deviceDebug,0,"CmxType.initializeCMXLists: exception " + e);
			clusterCMXList.removeAllElements();
         nodeCMXList.removeAllElements();
      } finally {
         try {
            if (rSet != null) {
               rSet.close();
            }

            if (s != null) {
               s.close();
            }
         } catch (Exception e) {
         }
         // As in the no-argument version, returning from finally drops any exception other than
         // SQLException and always yields rtn.
         return rtn;
      }
   }

   // Set the max key value to use...
   void setMaxTypeKey() {
      // Seeds the shared counter with one more than the largest stored key. It is an instance
      // method but writes only the static counter, and it takes its own connection even when the
      // caller already has one. On an SQLException the counter falls back to 1.
      Connection con=null;
      ResultSet rs=null;
      Statement f = null;

      try {
         con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.CmxType:1384");
         f = con.createStatement();
         rs=f.executeQuery("select max(CMX_Type) from cmxType");

         if (rs != null) {
            rs.next();
            // An empty table gives a NULL maximum, which getInt reads as 0, so the first key
            // handed out is 1.
            CmxType.MaxTypeKey=new Integer(rs.getInt(1)+1);
         } else {
            CmxType.MaxTypeKey=new Integer(1);
         }
      } catch (SQLException sqle) {
         CmxType.MaxTypeKey=new Integer(1);
      } finally {
         try {
            if (rs != null)
               rs.close();
            if (f != null)
				f.close();
            if (con != null)
				    DatabaseManager.getDefaultDatabase().releaseConnection(con);
         } catch (Exception e) {
         }
      }
   }
};
