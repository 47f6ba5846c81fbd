/*
 * Keeps one in-memory cache of every managed device, filled at startup from the devices table, and
 * supplies the persistence, lookup, naming, property and event logic that the concrete device
 * subclasses share. getDefaultDeviceManager builds a manager instance whose initializeCache reads
 * every device key and hands each row to loadDevice, which picks a subclass by product type and
 * calls that instance's loadData to pull its row, names, audit values, container role, extended
 * info and properties. Static hash tables index the loaded devices by key, by type-specific name,
 * by full DNS name and by agent GUID, and the setters keep those tables in step as names and GUIDs
 * change. A new device stays pending in memory until addDevice calls insert; after that, dirty
 * flags raised by the setters decide what update writes. Listeners on the one shared dispatcher
 * receive added, modified, renamed and removed events, except while the cache is loading.
 */
package com.hp.mx.core.nodemanager;

import com.hp.clustermonitor.identification.ClusterIdentification;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventNotifier;
import com.hp.mx.core.event.MxEventSupport;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxIdentifiable;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.utilities.TableIndexer;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseUtils;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.ApiUtility;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;
import com.hp.mx.utilities.enum_.MxEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * This is the super class for all device types. It is abstract and provides some
 * methods useful for all device types.
 */

public abstract class Device         implements DeviceTypesIfc,    DeviceNameSourcesIfc,
        MxEventNotifier, MxIdentifiable, MxEventType_t.Values {

    /**
     * Named debug channels used by the log calls below; the check(n) guards around some messages
     * let the code skip building costly log text when that level is not active.
     */
    public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("Device");
    protected static DebugSubsystem pollingDebug = DebugOutput.getDebugSubsystem("DevicePolling");
    protected static DebugSubsystem cacheDebug = DebugOutput.getDebugSubsystem("DevicePropertyCache");
    protected static DebugSubsystem rmWkrDebug = DebugOutput.getDebugSubsystem("RmWaker");

    // no instantiations outside device
    private static Device ourDeviceManager = null;

    /**
     * Indexes shared by every instance, created in initializeCache. Deleted devices can stay in
     * them for a while, because each lookup removes a deleted entry only when it meets one. Names
     * are stored under the subclass's TDN form, so devices of different kinds can share a plain
     * name without sharing a key. Only some code paths lock, and those synchronize on
     * ourHashDeviceById.
     */
    protected static Hashtable ourHashDeviceById; // device key, Device
    protected static Hashtable ourHashDeviceByName; // TDN, Device
    protected static Hashtable ourAgentGuidHash; // agent GUID, Device
    protected static Hashtable ourHashDeviceByFullDNSName;

    protected static String baseNameSource = null; // source for the deviceName

    /**
     * Set in initializeCache from the Demo_Mode global setting; true only when that setting equals
     * "enabled", ignoring case.
     */
    public static boolean demoMode = false;

    /**
     * One dispatcher shared by all devices. It is created in initializeCache after the devices are
     * loaded, so getDefaultDeviceManager must have run before addListener or removeListener is
     * called.
     */
    protected static MxEventSupport myEventDispatcher;

    // lock bits, can be combined
    public static final int LOCKF_NONE = 0x0;
    /**
     * Bit flags kept in lockFlags and combinable. LOCKF_TYPE turns the product type and sub-type
     * setters into no-ops; LOCKF_NAME blocks every setDeviceName(int, String) call except the full
     * DNS name, type 4. Example: flags 0x3 lock both the type and the name.
     */
    public static final int LOCKF_TYPE = 0x1; // locks the device type
    public static final int LOCKF_NAME = 0x2; // do not change or update device name

    /**
     * Values of myDeviceDbState. A new object starts PENDING; insert moves it to ADDING, and
     * addDevice moves it to NORMAL once the rows are written; loadData ends in NORMAL.
     * setDeviceDeleted picks DELETED_FROMPENDING when the device was still pending, and
     * isDevicePending still counts that state, so deleteDevice skips the table clean-up for rows
     * that were never written.
     */
    protected static int DEVICE_STATE_PENDING = 1;
    protected static int DEVICE_STATE_ADDING  = 2;
    protected static int DEVICE_STATE_NORMAL  = 3;
    protected static int DEVICE_STATE_DELETED = 4;
    protected static int DEVICE_STATE_DELETED_FROMPENDING = 5;

    /**
     * Tri-state protocol flags: -1 means not yet known, 0 means no and 1 means yes (the WBEM
     * positive value is named V1). The base class getters at the end return the UNKNOWN value;
     * subclasses override them.
     */
    public static final int DEVICE_DMIENABLED_UNKNOWN = -1;
    public static final int DEVICE_DMIENABLED_NO = 0;
    public static final int DEVICE_DMIENABLED_YES = 1;

    public static final int DEVICE_SNMPENABLED_UNKNOWN = -1; //not set, default
    public static final int DEVICE_SNMPENABLED_NO      =  0;
    public static final int DEVICE_SNMPENABLED_YES     =  1;

	  public static final int MAX_SNMP_ENABLE_FAILS = 5;

    public static final int DEVICE_HTTPENABLED_UNKNOWN = -1; //not set, default
    public static final int DEVICE_HTTPENABLED_NO      =  0;
    public static final int DEVICE_HTTPENABLED_YES     =  1;

    public static final int DEVICE_WBEMENABLED_UNKNOWN = -1; //not set, default
    public static final int DEVICE_WBEMENABLED_NO       =  0;
    public static final int DEVICE_WBEMENABLED_V1       =  1;

    public static final int DEVICE_SSHENABLED_UNKNOWN = -1; //not set, default
    public static final int DEVICE_SSHENABLED_NO       =  0;
    public static final int DEVICE_SSHENABLED_YES       =  1;

    public static final int DEVICE_SMHENABLED_UNKNOWN = -1; //not set, default
    public static final int DEVICE_SMHENABLED_NO       =  0;
    public static final int DEVICE_SMHENABLED_YES       =  1;


	/**
	 * Device property names. setDeviceProperty lower-cases every name before using it, and these
	 * constants are already lower case, so they match the keys stored in the cache and in
	 * deviceProperties.
	 */
	public static final String DP_SSOSUPPORT = "compaq.security.ssosupport";
	public static final String DP_STESUPPORT = "compaq.security.stesupport";
	
    // to be used as device properties:

    protected String deviceName;

    // The full DNS name is an empty string, not null, while it has never been set
    protected String deviceFullDNSName = "";

    // The agent GUID is the GUID value provided by the agent
    protected String agentBasedGuid = "";

    protected int  lockFlags = LOCKF_NONE; //per LOCKF_ flags

    /**
     * When true, setDeviceName leaves the name and DNS indexes untouched, addDevice refuses the
     * device, createNewGuid assigns no GUID or key, and deleteDevice returns true at once.
     */
    protected boolean isTempDevice = false; // transient means it will not be written into the database

    /**
     * Primary key of the devices row and also the key in ourHashDeviceById. A new device gets it
     * from its MxGUID in createNewGuid; a loaded device gets it from loadDevice before loadData
     * runs, because every query uses it.
     */
    protected int deviceDbKey; // Device Primary Key
    /**
     * Id of the informational alert raised by addDevice. A value of 0 means not known yet, and
     * getDiscoveredDeviceEventId then asks the alert controller for it.
     */
    protected int myDiscoveredDeviceAlertId = 0;

    /**
     * Management GUID and the object id that wraps it. The object id also carries the device name,
     * which setDeviceName(String) keeps current once the object id exists.
     */
    protected MxGUID myGuid = null;
    protected MxObjectID myObjectID = null;

    /**
     * Ordinals from the node type and sub-type mappers. The label forms written to the database
     * come back from the same mappers through getProductTypeStr and getProductSubTypeStr.
     */
    protected int deviceProductType = 0;
    protected int deviceProductSubType = 1;

    protected Calendar discoveredDateAndTime;

    /**
     * Names by name type. Index 0 is the main name; indexes 1 to 4 hold the SNMP, IPX, DMI and
     * full DNS names that match the columns of the deviceNames table. The database code here never
     * reads or writes index 5.
     */
    protected String[] arrayDeviceNames = new String[6];

    /**
     * Stored as the numeric status value; getOverallStatus turns it back into a DeviceStatusType.
     */
    protected int overallStatus = DeviceStatusType.NOSTATUS.getStatusValue();


    /**
     * Protocol state and version fields for subclasses. The base class getters below ignore them
     * and return the UNKNOWN defaults.
     */
    protected int snmpEnabled = DEVICE_SNMPENABLED_UNKNOWN;
    protected String mySnmpVerStr = "";

    protected int httpEnabled = DEVICE_HTTPENABLED_UNKNOWN;

    protected int dmiEnabled = DEVICE_DMIENABLED_UNKNOWN;
    protected String myDMIVerStr = "";

    protected int myWbemProtocolInfo = DEVICE_WBEMENABLED_UNKNOWN;
    protected String myWbemProtocolVer = "";

    protected int mySSHEnabled = DEVICE_SSHENABLED_UNKNOWN;
    protected String mySSHVerStr = "";

    protected int mySMHEnabled = DEVICE_SMHENABLED_UNKNOWN;
    protected String mySMHVerStr = "";

    protected long wmiProxyID = 0;

    /**
     * In-memory copy of the deviceProperties rows, keyed by lower-cased property name.
     * getDeviceProperty reads only this table; readPropertiesFromDb fills it during loadData, and
     * writeAllDeviceProperties flushes it during insert.
     */
    protected Hashtable devicePropertiesHash = new Hashtable(); // where the properties cache lives

    // names of non-persistent properties set while the device was pending,
    // so they are not written to the DB when the device is inserted
    private Vector propertyCacheNotPers = new Vector();

    /**
     * Automation events queued by addEventToDeviceAddQueue while the device is pending or being
     * inserted. addDevice fires them after the insert and deleteDevice drops them; both then set
     * the field to null. By then the device is either NORMAL or deleted, so
     * addEventToDeviceAddQueue no longer reaches the vector.
     */
    private Vector postAddEventsToSend = new Vector();

    /**
     * Change flags read by update(). myDeviceTableDirty selects a rewrite of the devices row,
     * myDBDeviceNameUpdated the deviceNames row, and myDeviceInfoExUpdated the DB_DeviceInfoEx
     * row. myDeviceTableDbgInfo only collects labels for the debug log. Setters raise the flags;
     * loadData, insert and update clear them.
     */
    protected boolean myDBDeviceNameUpdated = false;
    protected boolean myDeviceTableDirty    = false; // the devices table needs an update
    protected boolean mySnmpSettingsTableDirty = false;
    protected boolean myDeviceInfoExUpdated = false;
    protected String myDeviceTableDbgInfo   = ""; // what the changes were

    protected int myDeviceDbState = DEVICE_STATE_PENDING;

    /**
     * Extended-info fields. Their setters turn null into an empty string and raise
     * myDeviceInfoExUpdated. The product name is the exception: it raises myDeviceTableDirty
     * because it lives in the devices row.
     */
    protected String myProductName = "";
    protected String mySerialNumber = "";
    protected String myProductId = "";
    protected String myOSName = "";
    protected String myOSVersion = "";
    protected String myOSDescription = "";
    protected String myOSVendor = "";
    protected String myOSType = "";
    protected Boolean myTrustStatus = new Boolean(false);

    /**
     * Holds "ERROR" until setMibStatusArray is called. checkMibStatusArrayForMib treats that
     * value, like null, as no MIB supported.
     */
    private String cpqMibStatusArray = "ERROR";

    private String ServerRole = "";
  
    /**
     * Audit values mirrored in the deviceMxObjValues table. The defaults here apply to a new
     * object. loadData replaces them from the row, or derives them from the discovery time when no
     * row exists, and insert resets the times when the device is stored.
     */
    private String myCreatedBy;
    private long   myCreatedTime = System.currentTimeMillis();
    private String myModifiedBy;
    private long myModifiedTime = myCreatedTime;

    /**
     * Shared by all instances and set at the start of initializeCache. Every product type label
     * conversion needs them, so they must be set before any device is loaded.
     */
    private static NodeTypeMapper ourNodeTypeMapper = null;
    private static NodeSubTypeMapper ourNodeSubTypeMapper = null;


    /**
     * True from class load until initializeCache finishes. processEvent returns early while it is
     * set, so no events go out while devices are being restored from the database.
     */
    private static boolean isLoadingCache = true;
    /**
     * Runs once, through getDefaultDeviceManager. The order matters: mappers and subclass statics
     * must be ready before any device is built, and the hash tables before loadData registers
     * names. The DeviceKeys index is seeded with the highest existing key, then each row is loaded
     * on its own so one bad row is logged and skipped. The dispatcher and the status and URL
     * managers are set up after the load, and only then is isLoadingCache cleared.
     */
    protected void initializeCache()
    {
        isLoadingCache = true;
        ourNodeTypeMapper = NodeTypeMapper.getDefaultMapper();
        ourNodeSubTypeMapper = NodeSubTypeMapper.getDefaultMapper();
        AddressableDevice.initStatics();
        RackDevice.initStatics();
        EnclosureDevice.initStatics();
        demoMode =
          GlobalSettings.getProperty("Demo_Mode","disabled").equalsIgnoreCase("enabled");
    
    if (demoMode)
    {
    System.out.println("\n\n  *** Demo Mode enabled!\n\n");
    }

        // 179 is only an initial capacity; Hashtable grows as devices are added.
        ourHashDeviceByName = new Hashtable(179);
        ourHashDeviceById = new Hashtable(179);
        ourAgentGuidHash = new Hashtable(179);
        ourHashDeviceByFullDNSName =  new Hashtable(179);

      long stTime = System.currentTimeMillis();
      Connection myInitConnection = null;
      try 
      {

        // Stays 1 only when the query yields no result set. An empty devices table returns SQL
        // NULL for max, and getInt reads that as 0, so the index is then seeded with 0.
        int minDevId = 1;
        myInitConnection = DatabaseManager.getDefaultDatabase().getConnection("Devices.Device:313");
        Statement f = myInitConnection.createStatement(); //
        ResultSet rs = f.executeQuery("select max(deviceKey) from devices");

        if (rs != null) 
        {
          rs.next();
          minDevId = rs.getInt(1);
          rs.close();
          rs = null;
        }
        f.close();

        // Seeds the index named by getClassIndexId with the highest key found, so
        // MxGUID.getNewInstance in createNewGuid can draw keys from it.
        TableIndexer.createNewIndex("DeviceKeys", minDevId);

        f = myInitConnection.createStatement(); //
        long st = System.currentTimeMillis();
        // Only the key and type columns are read here; loadData fetches everything else per device
        // once the subclass is chosen.
        rs = f.executeQuery("select deviceKey, productTypeStr, ProductSubType from devices");
        while (rs.next()) 
        {
          int curDevId = rs.getInt(1);
          String productTypeStr = rs.getString(2).trim();
          String productSubTypeStr = rs.getString(3).trim();
          // An unknown type label is printed and the ordinal stays 0, which loadDevice builds as
          // an AddressableDevice. This covers both a thrown lookup and a null result, because
          // either one ends in the catch.
          int productType = 0;
          try 
          {
            MxEnum curEnum = ourNodeTypeMapper.getByLabel(productTypeStr);
            productType = curEnum.getOrdinal();
          } catch (Exception ex) 
          {
            System.out.println("Error loading device type not found " + productTypeStr);
          }
          // Per-device try, so an exception from one device's load is printed and the loop moves
          // on to the next row.
          try {
            loadDevice(curDevId, productType, productSubTypeStr);
          } catch (Exception ex) {
            System.out.println("Error loading device " + curDevId + " " + ex);
            ex.printStackTrace();
          }
            
        }
        DebugOutput.log(deviceDebug, 5,
                        "Done Caching all devices in " +
                        (System.currentTimeMillis()-st) + " ms");
        rs.close();
        rs = null;
        f.close();

      } catch (SQLException sqle) 
      {
        DebugOutput.log(deviceDebug, 5,
                        "Error on init device class " + sqle);
      }  finally
      {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myInitConnection);
        } catch (SQLException sqle) {}
      }

    
      DebugOutput.log(deviceDebug, 12,
          "The devices were loaded in " +
          (System.currentTimeMillis()-stTime) +
          " ms ");

      // Created only after the load. Events raised during loading never reach it, because
      // processEvent returns early while isLoadingCache is true.
      myEventDispatcher = new MxEventSupport();

      // Calling the default managers here creates them now. A failure to load node status is
      // logged and start-up carries on.
      try {
        NodeStatusManager.getDefaultManager();
      } catch (MxObjectPersistenceException ope) {
        DebugOutput.log(deviceDebug, 5,
            "could not load node status ");
      }

      NodeUrlManager.getDefaultManager();

      isLoadingCache = false;
    }

    protected static boolean getIsLoadingCache()
    {
      return isLoadingCache;
    }

    // return instance for THIS device, either device or sub device.
    protected abstract String getDeviceTDN();
    /**
     * Subclasses give the keys under which the device is stored in ourHashDeviceByName (TDN) and
     * ourHashDeviceByFullDNSName (full TDN). Both are computed from the current names, so
     * setDeviceName removes the old key before it changes the name field.
     */
    protected abstract String getDeviceFullTDN();
    public abstract boolean getCanDeviceBePolled();

    /**
     * Fills this object from the database for its preset deviceDbKey and returns false when no
     * devices row exists. It holds the ourHashDeviceById lock while it reads the devices,
     * deviceNames and deviceMxObjValues rows over one connection. Outside the lock it loads the
     * container role, extended info and properties, which open their own connections. A missing or
     * malformed stored MxGUID is rebuilt from the key and written back.
     */
    protected boolean loadData() {

        // if loading the data succeeds the device is good, else
        // it will be deleted.

        Statement stmt = null;
        ResultSet rSet = null;
        Connection myConnection = null;

        // A fresh array, so names from an earlier load cannot survive; the setDeviceName calls
        // below record each name again.
        arrayDeviceNames = new String[6];

        synchronized (ourHashDeviceById) {
            try {
              myConnection = DatabaseManager.getDefaultDatabase().getConnection("Device.Device.loadData()");

              try {
                  stmt = myConnection.createStatement(); //

                rSet = stmt.executeQuery(
                "select RTRIM(Name), RTRIM(Guid), Discovered, RTRIM(ProductSubType), " +
                  "RTRIM(ProductTypeStr), RTRIM(ProductName),  " +
                    " LockFlags, overallStatus, RTRIM(MxGUID) from devices where DeviceKey = "
                              + getDeviceDbKey());

              if (rSet.next()) {

                    // Name and agent GUID are restored before setLockFlags runs further down, so a
                    // stored LOCKF_NAME cannot block restoring the stored name.
                    // setDeviceName(String) also registers the name in ourHashDeviceByName.
                    setDeviceName(rSet.getString(1).trim());
                    setDeviceGuid(rSet.getString(2).trim());

                    try
                     {
                        // Discovered holds epoch milliseconds and is wrapped in a GMT calendar. A
                        // failure here is logged and leaves discoveredDateAndTime unset.
                        long discTimeEpoch = rSet.getLong(3); // discover date
                        Calendar discoveredTime = Calendar.getInstance(TimeZone
                                .getTimeZone("GMT"));
                        discoveredTime.setTimeInMillis(discTimeEpoch);
                        setDiscoveredDateAndTime(discoveredTime);
                    } catch (Exception ex) {
                      deviceDebug.log(1,
                          "error processing the device discover timestamp " + ex);
                    }
                    try
                     {
                        // The sub-type and the type each get their own try, so an unknown label
                        // loses only that field and the rest of the row still loads.
                        setProductSubType(rSet.getString(4).trim());
                    } catch (Exception ex) {
                        deviceDebug.log(1,
                            "error processing the device sub type " + ex);
                    }
                    
                    try {
                      setProductType(rSet.getString(5).trim());
                    } catch (Exception ex) {
                      deviceDebug.log(1,
                          "error processing the device type " + ex);
                    }

                    // These setters raise dirty flags. The flags are cleared further down after
                    // all tables are read, so a freshly loaded device does not rewrite its own row
                    // on the first update().
                    setProductModel(rSet.getString(6));
                    setLockFlags(rSet.getInt(7));

                    // Assigned directly rather than through setOverallStatus, because that setter
                    // writes the value back to the database.
                    overallStatus = rSet.getInt(8);

                    String mxGuidString = rSet.getString(9); // can be null or valid string
                    // A usable MxGUID string is 32 characters after trimming. Anything else,
                    // including null, leads to the else branch, which builds a GUID from the
                    // device key.
                    if (mxGuidString != null && mxGuidString.trim().length() == 32) { // found a good GUID
                      myGuid = new MxGUID(mxGuidString);
                      myObjectID = new MxObjectID(myGuid);
                      myObjectID.setObjectName(new MxNodeName(getDeviceName()));
                      if (deviceDebug.check(25)) {
                        DebugOutput.log(deviceDebug, 25,
                          "loaded GUIDString " + mxGuidString + " the deviceKey from the guid string is " + myGuid.getKey());
                      }

                    } else { // need to generate the MXGUID from the device key
                      // The GUID is derived from the existing key, so key and GUID stay
                      // consistent. updateTheGuidOnly saves it, so the next start finds a valid
                      // GUID in the row.
                      myGuid = MxGUID.getNewInstance(this, getDeviceDbKey());
                      myObjectID = new MxObjectID(myGuid);
                      myObjectID.setObjectName(new MxNodeName(getDeviceName()));
                      updateTheGuidOnly();
                      DebugOutput.log(deviceDebug, 5,
                        " created new GUID for device from existing deviceKey " + myGuid);

                    }

                } else {
                    // no devices row for this key; the caller deletes the device
                    setDeviceDeleted();
                    return false;
                }
                } catch (SQLException sqle) 
                {
                  DebugOutput.log(deviceDebug, 1,
                      "DatabaseError:device constructor() Error reading device information from the database dev "
                      + getDeviceDbKey());
                  DebugOutput.log(deviceDebug, 1,
                  "name " + getDeviceName() + " guid " + getAgentGuid());
                 // With assertions enabled a read failure stops here. Otherwise the method goes on
                 // with whatever fields were already set and still ends by returning true.
                 assert false;
                }  finally
                {
                  try {
                    if (rSet != null)  { rSet.close(); rSet = null; }
                    if (stmt != null)  { stmt.close(); stmt = null; }
                  } catch (SQLException sqle) {
                      DebugOutput.log(deviceDebug, 1,
                        "DatabaseError:device constructor()  "+
                        sqle);
                  }
                }

                // the additional device names; all of them can be null.

                try {
                  stmt = myConnection.createStatement(); //
                    rSet = stmt
                            .executeQuery("select RTRIM(nameSnmp), RTRIM(nameIPX), RTRIM(nameDMI), RTRIM(nameFullDNS) from deviceNames where DeviceKey = "
                                    + getDeviceDbKey());

                    // Columns 1 to 4 map to name types 1 to 4; setDeviceName(int, String) turns a
                    // null column into an empty string.
                    if (rSet.next()) {

                        String name = rSet.getString(1);
                        setDeviceName(1, name);
                        name = rSet.getString(2);
                        setDeviceName(2, name);
                        name = rSet.getString(3);
                        setDeviceName(3, name);
                        name = rSet.getString(4);
                        setDeviceName(4, name);
                        // The setDeviceName calls above raised this flag; the values match the
                        // database, so it is cleared again.
                        myDBDeviceNameUpdated = false;
                    }

                    rSet.close(); rSet = null;
                    stmt.close(); stmt = null;
                } catch (SQLException sqle) {
                    DebugOutput.log(deviceDebug, 1,
                        "DatabaseError:device constructor() Error reading device information for device "
                                + sqle);
                    sqle.printStackTrace();
                }  finally
                {
                  try {
                    if (rSet != null)  rSet.close();
                    if (stmt != null)  stmt.close();
                  } catch (SQLException sqle) {}
                }

              // Name, Guid and ProductType and SubType are set. Now load the
              // MxObjValues including createdBy, createdTime, modifiedBy and modifiedTime

              myDeviceTableDirty = false;
              // Clear every flag the setters above raised, so the first update() after loading
              // writes nothing unless something really changed afterwards.
              myDBDeviceNameUpdated = false;
              mySnmpSettingsTableDirty = false;
              myDeviceTableDbgInfo = "";

               try {
                    stmt = myConnection.createStatement(); //

                    rSet = stmt
                            .executeQuery("select RTRIM(createdBy), createdTime, RTRIM(modifiedBy), modifiedTime  from deviceMxObjValues where DeviceKey = "
                                    + getDeviceDbKey());
                    // without a row, default values are taken from the discovery info

                    if (rSet.next()) {
                      myCreatedBy = rSet.getString(1);
                      myCreatedTime = rSet.getLong(2);
                      myModifiedBy = rSet.getString(3);
                      myModifiedTime = rSet.getLong(4);
                    } else {
                      // No audit row: created-by and modified-by default to Discovery, the created
                      // time to the discovery time and the modified time to now, and the row is
                      // inserted immediately so later updates find it.
                      myCreatedBy = "Discovery";
                      myCreatedTime = getDiscoveredDateAndTime().getTimeInMillis();
                      myModifiedBy = "Discovery";
                      myModifiedTime = System.currentTimeMillis();

                      // and insert this into the DB
                      insertDeviceMxObjectValues();

                    }

                    rSet.close(); rSet = null;
                    stmt.close(); stmt = null;
                } catch (SQLException sqle) {
                    DebugOutput.log(deviceDebug, 1,
                            "DatabaseError:device constructor() Error reading device information for device "
                                    + sqle);
                    sqle.printStackTrace();
                } finally
                {
                  try {
                    if (rSet != null)  rSet.close();
                    if (stmt != null)  stmt.close();
                  } catch (SQLException sqle) {}
                }

            } catch (Exception ex) 
            {
                DebugOutput.log(deviceDebug, 1,
                    "DatabaseError:device constructor() Error reading device information for device "
                        + ex);
                ex.printStackTrace();
            } finally
            {
              try {
                // setDeviceInDb runs in this finally block, after the connection is released, so
                // the state is NORMAL whenever the locked section is left.
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
                setDeviceInDb();
                if (!demoMode) {
                }
              } catch (SQLException sqle) {}
            }
        } // end synchronized

        // loadDevContainerAndRole returns early for pending or deleted devices, so it depends on
        // the NORMAL state set in the finally block above.
        loadDevContainerAndRole();
        loadDeviceInfoExInformation();
        readPropertiesFromDb();

        return true;
    }

    // Called AFTER device is loaded into the cache
    protected void postLoadConfig() {}

    // cannot just create the object must also load the device data
    // from the database. Else this will break the uniqueness of the
    // hash
    private static final Device loadDevice(int deviceKey, int prodType, String prodSubTypeStr) {
        // The whole check-create-load-register sequence runs under the ourHashDeviceById lock.
        // loadData takes the same lock again, which Java allows for the same thread, so two
        // callers cannot load one key twice. A key that is already cached returns the cached
        // device.
        synchronized (ourHashDeviceById) {
            Integer iObj = new Integer(deviceKey);
            Device loadedDev = null;

            if ((loadedDev = ((Device) ourHashDeviceById.get(iObj))) != null) {
                System.out.println("Warning, loaded a device twice !! " + deviceKey);
                return loadedDev;
            }

            // The type ordinal picks the subclass: 13 builds a RackDevice, 14 an EnclosureDevice,
            // and 6 checks the sub-type label to choose between a dedicated subclass and an
            // AddressableDevice. Every other value, known or not, builds an AddressableDevice. The
            // key is set before loadData because every query in it uses the key.
            switch (prodType) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                       loadedDev = new AddressableDevice();
                       loadedDev.setDeviceDbKey(deviceKey);
                        break;

            case 6:
                // compareToIgnoreCase returns 0 for labels that differ only in letter case, so
                // those still select the dedicated subclass.
                if (prodSubTypeStr.compareToIgnoreCase("HP Serviceguard") == 0) {
                  loadedDev = new ServiceguardDevice();
                    } else {
                      loadedDev = new AddressableDevice();
                    }
                    loadedDev.setDeviceDbKey(deviceKey);
                    break;
            case 13:
                    loadedDev = new RackDevice();
                    loadedDev.setDeviceDbKey(deviceKey);
                    break;
            case 14:
                    loadedDev = new EnclosureDevice();
                    loadedDev.setDeviceDbKey(deviceKey);
                    break;
            default:
                    loadedDev = new AddressableDevice();
                    loadedDev.setDeviceDbKey(deviceKey);
            }

            if (loadedDev == null) {
                System.out.println("Could not load device of type " + prodType); 
              return null;
            } else {
             // Only a device whose data loaded is registered in the key index, and only after that
             // does postLoadConfig run. Otherwise the object goes to deleteDevice and the method
             // returns null.
             if (loadedDev.loadData()) {
              ourHashDeviceById.put(iObj, loadedDev); // all devices in here.
              loadedDev.postLoadConfig();
             } else {
               // could not load the data
               try {
                 loadedDev.deleteDevice();
               } catch (MxException mex) {
                 System.out.println("Error deleteing partial device on startup " + mex); 
               }
               loadedDev = null;

             }
            }
            return loadedDev;
        }
    }

    /**
     * Creates an empty pending device. The key, GUID and names are set afterwards, through
     * createNewGuid and the setters for a new device, or through loadDevice for a stored one.
     */
    public Device(boolean createAsTemp) {
        isTempDevice = createAsTemp;
    }
    
    public boolean isTempDevice(){
      return isTempDevice;
    }

    // generate the NEW guid for this object; the device key is taken from it
    public void createNewGuid()
    {
      // Temporary devices keep their key and GUID unset. Otherwise the key is read back from the
      // new GUID, so the devices row, the cache key and the GUID agree. Call this before insert,
      // which writes myGuid.
      if (!isTempDevice) {
          myGuid = MxGUID.getNewInstance(this);
          myObjectID = new MxObjectID(myGuid);
            int nextDeviceKey = myGuid.getKey();
            setDeviceDbKey(nextDeviceKey);
            DebugOutput.log(deviceDebug, 15,
            "Created new GUID for device of "+
            myGuid + "  the key from GUID is "+ nextDeviceKey);
        }

    }

    /**
     * Inserts the device into the database and notifies the listeners
     * that the device was added.
     */

    public synchronized boolean addDevice() {
    // Synchronized on the device. The flow is: refuse temporary devices; insert the rows, which
    // caches the device and marks it ADDING; raise the discovered-device alert; mark the device
    // NORMAL; fire the queued automation events; send OBJECT_ADDED_EVENT. A repeat call for a
    // device already stored, or already deleted, prints a warning and returns true without doing
    // anything.
    if (isTempDevice) {
      System.out.println("ATTEMPT TO ADD TEMP DEVICE ");
      return false;
    }


     if (!isDeviceInDB() && !isDeviceDeleted()){  
     
        DebugOutput.log(deviceDebug, 10,
            "Going to add new device ");
        boolean status = insert();

        if (status) {
          try {
            // A failure to create the alert is logged only; the device stays added, and
            // getDiscoveredDeviceEventId can look the id up later.
            myDiscoveredDeviceAlertId = AlertController.getDefaultController()
            .addNewAlert("Insight.DiscoveredDevice", AlertState.ACTIVE,
                AlertSeverity.INFORMATIONAL, this);

            if (deviceDebug.check(7)){
              StringBuffer sb = new StringBuffer(256);
              sb.append("DeviceAdd: new device added OK ");
              sb.append(getDeviceName());
              sb.append(" address ");
              sb.append(getWorkingAddress());
              sb.append(" deviceKey ");
              sb.append(getDeviceDbKey());
              DebugOutput.log(deviceDebug, 7, sb.toString());
            }
          } catch (Exception ne) {
            deviceDebug.log(3, "discovered device notice add Exception on"
                + getDeviceName() + " " + ne);
            deviceDebug.exception(ne);
          }
        }

        if (!status) {
          return false;
        }

        // The state becomes NORMAL before the queue is drained, so any event offered from now on
        // goes straight to the engine in addEventToDeviceAddQueue and cannot land in the vector
        // after it is cleared.
        setDeviceInDb();

        if (postAddEventsToSend != null) {
          Enumeration e = postAddEventsToSend.elements();
          while(e.hasMoreElements()) {
            AutomationEvent ev = (AutomationEvent)e.nextElement();
            InterconnectEngine.maEngine.fireEvent(ev);
          }
          postAddEventsToSend.removeAllElements();
          postAddEventsToSend = null;
        }

        processEvent(new MxEvent(this, OBJECT_ADDED_EVENT, myGuid));
        return status;
      } else {
        System.out.println("Warning: attempt to add device twice ");
        return true;
      }
    }

    /**
     * Events for deleted devices are dropped. A NORMAL device fires the event at once, and a
     * pending or ADDING device queues it for addDevice. Example: an event raised between insert()
     * and setDeviceInDb sees the ADDING state, is queued, and is then fired by addDevice.
     */
    public void addEventToDeviceAddQueue(AutomationEvent ev) {
      if (isDeviceDeleted()) {
        return;
      }
      // events for a pending device or one being added are queued until the add is done
      if (!isDevicePending() && !isDeviceBeingAddedToDB()) {
        if (isDeviceInDB()) {
          InterconnectEngine.maEngine.fireEvent(ev);
        }
      } else {
        postAddEventsToSend.addElement(ev);
      }
    }

    public static final boolean getDemoMode() {
        return demoMode;
    }

    /**
     * Lazily creates the manager, a temporary AddressableDevice whose only job here is to run
     * initializeCache. The class lock means the first caller performs the load exactly once. Every
     * static lookup in this class depends on that load having run.
     */
    public static synchronized Device getDefaultDeviceManager() {
        if (ourDeviceManager == null) {
            ourDeviceManager = new AddressableDevice(true);
            ourDeviceManager.initializeCache();
        }

        return ourDeviceManager;
    }

    // MxEventNotifier

    /**
     * Adds a MxEventListener to the device event dispatcher. The listener will
     * be notified of all events.
     * 
     * @param listener
     *            A MxEventListener.
     */
    public synchronized void addListener(MxEventListener listener) {
        // Synchronized on this device and then on the shared dispatcher. The dispatcher lock is
        // what serialises listener changes across all devices, because every instance shares one
        // dispatcher.
        assert listener != null;
        synchronized (myEventDispatcher) {
            myEventDispatcher.addListener(listener);
        }
    }

    /**
     * Remove a currently registered listener from the device event dispatcher.
     * 
     * @param listener
     *            A MxEventListener.
     */
    public void removeListener(MxEventListener listener) {
        assert listener != null;
        synchronized (myEventDispatcher) {
            myEventDispatcher.removeListener(listener);
        }
    }

    /**
     * Events are dropped during the startup load. Otherwise the event is tagged with the concrete
     * class name of this device before it is dispatched.
     */
    protected void processEvent(MxEvent event) {
      // no events while the cache is loading
      if (isLoadingCache) return;
      event.setSource( this.getClass().getName());
      myEventDispatcher.dispatchEvent(event);
    }

    /**
     * getDeviceByMxGUID
     * 
     * @return The device or throw an MxInvalidNodeOperationException if there is
     *         an invalid node reference or an MxUndefinedNodeException if not found
     * 
     * @param searchGuid
     *            The GUID to look up
     */

    public final static Device getDeviceByMxGUID(MxGUID searchGuid)
            throws MxInvalidNodeOperationException, MxUndefinedNodeException {
        Integer searchDevKey = null;

        Device retDevice = null;

        // Only a GUID whose class id is 3, the value getClassID returns for devices, can name a
        // device. The key carried inside the GUID is the device key.
        if (searchGuid.getClassID() != 3){
            throw new MxInvalidNodeOperationException(4);
        }
        
        searchDevKey = new Integer(searchGuid.getKey());
        
        retDevice = getDeviceById(searchDevKey);
        if (retDevice == null) {
            throw new MxUndefinedNodeException("Key=" + searchDevKey);
        }

        return retDevice;
    }

    public final static Device getDeviceById(Integer deviceKey) {

        // we have a device from the cache or null
        if (deviceKey == null) return null;
        
        Device d = null;
        // The lookup and the purge happen under the table lock. A deleted device found here is
        // removed, so later lookups miss it straight away.
        synchronized (ourHashDeviceById)
        {
          d = (Device) ourHashDeviceById.get(deviceKey);
          if (d != null && d.isDeviceDeleted()) 
           {
             ourHashDeviceById.remove(deviceKey);
             d = null;
            }
          }
         
          return d;
    }

    public static List getAllDeviceKeys()
    {
      // The size read before the lock is only a capacity hint. The list is a snapshot taken under
      // the lock, and later changes to the cache do not show in it.
      List allKeysList = new ArrayList(ourHashDeviceById.size());

      synchronized (ourHashDeviceById)
      {
        Iterator iter = ourHashDeviceById.keySet().iterator();
        while(iter.hasNext())
        {
           allKeysList.add((Integer) iter.next());
        }
      }

      return allKeysList;
    }


    //IN deviceName, get the device object.

    public static Device getAddressableDeviceByName(String name) {
      // Looks only under the addressable form of the name. It reads ourHashDeviceByName without
      // locking and removes a deleted entry when it meets one.
      if (name == null) return null;

        Device d = null;

        String lookupName = AddressableDevice.getDeviceTDN(name);

        d = (Device) ourHashDeviceByName.get(lookupName);
        if (d != null) {
          if (d.isDeviceDeleted()) {
            ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
          }
        } else
        return null;

    }

    // DEVICE
    public static Device getDeviceByName(String name, int preferredType) {
      if (name == null) return null;

        Device d = null;

        String lookupName = AddressableDevice.getDeviceTDN(name);

        // The preferred type chooses which subclass turns the name into a hash key: types 0 to 12
        // use the addressable form, 13 the rack form and 14 the enclosure form. Example:
        // preferredType 13 with the name R1 looks up RackDevice.getDeviceTDN("R1").
        switch (preferredType) {

            //special types of devices that have their own type and device name
            //pattern so that they dont clash.

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            lookupName = AddressableDevice.getDeviceTDN(name);
            break;

        case 13:
             lookupName = RackDevice.getDeviceTDN(name);
            break;
        case 14:
            lookupName = EnclosureDevice.getDeviceTDN(name);
            break;
        // Any other preferred type returns null without a lookup.
        default:
            lookupName = AddressableDevice.getDeviceTDN(name);
            return null;
        }

        d = (Device) ourHashDeviceByName.get(lookupName);
        if (d != null) {
          if (d.isDeviceDeleted()) {
            ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
          }
        } else
        return null;

    }

    /**
     * Tries the addressable, enclosure and rack full-TDN forms in turn and returns the first live
     * match. A deleted match is removed and ends the search with null, without trying the
     * remaining forms.
     */
    public static final Device getDeviceByFullDNSName(String name) {
      if (name == null) return null;

      String lookupName = AddressableDevice.getDeviceFullTDN(name);
      Device d =         (Device) ourHashDeviceByFullDNSName.get(lookupName); // try with an addressable device
      if (d != null) {
        if (d.isDeviceDeleted()) 
        {
          ourHashDeviceByFullDNSName.remove(lookupName);
          return null;
        } else 
        {
          return d;
        }
      }

	    lookupName = EnclosureDevice.getDeviceFullTDN(name);
		  d =  (Device) ourHashDeviceByFullDNSName.get(lookupName); // try with an enclosure device
      if (d != null) 
      {
        if (d.isDeviceDeleted()) 
        {
          ourHashDeviceByFullDNSName.remove(lookupName);
          return null;
		  } else
        {
          return d;
        }
	  }
	  
    	lookupName = RackDevice.getDeviceFullTDN(name);
    	d =  (Device) ourHashDeviceByFullDNSName.get(lookupName); // try with a rack device
      if (d != null) 
      {
        if (d.isDeviceDeleted()) 
        {
          ourHashDeviceByFullDNSName.remove(lookupName);
          return null;
		    } else
        {
          return d;
        }
    	}

		return null;
	}
   

    // all named devices share this lookup; it is up to the caller
    // to make sure that the name is unique.
    public static Device getDeviceByName(String name) {
      // Tries four key forms in this order: addressable, enclosure, and then the two other
      // subclass forms as written. The first device found decides the result; if it is deleted, it
      // is removed and null is returned without trying the later forms.
      if (name == null) return null;

        Device d = null;

        String lookupName = AddressableDevice.getDeviceTDN(name);
        d = (Device) ourHashDeviceByName.get(lookupName); // try with an addressable device
        if (d != null) {
          if (d.isDeviceDeleted()) {
          ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
          }
        }
        lookupName = EnclosureDevice.getDeviceTDN(name);
        d = (Device) ourHashDeviceByName.get(lookupName); // try with an enclosuredevice
        if (d != null) {
          if (d.isDeviceDeleted()) {
          ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
          }
        }

        lookupName = ServiceguardDevice.getDeviceTDN(name);
        d = (Device) ourHashDeviceByName.get(lookupName); // try with a serviceguard device
        if (d != null) {
          if (d.isDeviceDeleted()) {
          ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
          }
        }

      lookupName = RackDevice.getDeviceTDN(name);
      d = (Device) ourHashDeviceByName.get(lookupName); // try with an rackdevice
      if (d != null) {
        if (d.isDeviceDeleted()) {
        ourHashDeviceByName.remove(lookupName);
          return null;
          } else {
          return d;
        }
      }

      return null;
    }

  /**
   * Counts devices rows with the given name in the database rather than in the cache, so devices
   * that are still pending are not counted. String.valueOf turns a null name into the text "null".
   * Errors are logged and give 0.
   */
  public static int getDvcCountByName(String name)
  {
      int deviceCount = 0;
      Statement myStatement = null;
    Connection myConnection = null;
    ResultSet myResultSet = null;

    try 
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.updateDeviceInfoExInformation()");
      myStatement = myConnection.createStatement();
      myResultSet = myStatement.executeQuery("SELECT COUNT (devicekey) FROM devices where name='" + InvalidCharCheck.sqlSafeThis(String.valueOf(name))+"'");
      if (myResultSet.next())
               deviceCount = myResultSet.getInt(1);

       myResultSet.close();
       myResultSet = null;
       myStatement.close();
       myStatement = null;
       
     } catch (SQLException myException)
     {
       DebugOutput.log(deviceDebug, 5,
                 "Failed to find device count for devices named  "+name + "\n"+  myException);
     } finally
     {
       if (myResultSet != null) {
         try {
           myResultSet.close();
         } catch (SQLException myException) {}
       }
       if (myStatement != null) {
         try {
           myStatement.close();
         } catch (SQLException myException) {}
        }
       if (myConnection != null) {
         try {
           DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
         } catch (SQLException myException) {}
        }
      }
     
      return deviceCount;
    }

  public static Device getDeviceByAgentGuid(String agentGuid) {

    // Agent GUIDs are used as given, with no TDN conversion and no case change. setDeviceGuid
    // stores only non-empty GUIDs in this table.
    if (agentGuid == null) return null;

    Device d = null;

    d = (Device) ourAgentGuidHash.get(agentGuid);
    if (d != null) {
      if (!d.isDeviceDeleted()) {
        return d;
      } else {
        ourAgentGuidHash.remove(agentGuid);
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * 3 identifies devices inside an MxGUID, as getDeviceByMxGUID checks. "DeviceKeys" matches the
   * index that initializeCache seeds from the devices table.
   */
  public int getClassID() {return 3;}

  public String getClassIndexId() {return "DeviceKeys";}

  public  boolean isDeviceDeleted()
  {
    // Both deleted states count, whether or not the device was ever stored.
    return ((myDeviceDbState == DEVICE_STATE_DELETED) ||
      (myDeviceDbState == DEVICE_STATE_DELETED_FROMPENDING));
  }

  private void setDeviceDeleted()
  {
    // The state the device is leaving decides which deleted state it takes; see the state
    // constants for why this matters.
    if (myDeviceDbState == DEVICE_STATE_PENDING) {
      myDeviceDbState = DEVICE_STATE_DELETED_FROMPENDING;
      } else {
      myDeviceDbState =     DEVICE_STATE_DELETED;
      }
  }

  public boolean isDeviceInDB()
  {
    // ADDING counts as stored, so a second addDevice during an insert is refused, and insert's own
    // check rejects a repeat.
    return ( (myDeviceDbState == DEVICE_STATE_NORMAL) || (myDeviceDbState == DEVICE_STATE_ADDING));
  }

  private void setDeviceInDb()
  {
    myDeviceDbState = DEVICE_STATE_NORMAL;
  }

  protected boolean isDeviceBeingAddedToDB()
  {
    return (myDeviceDbState == DEVICE_STATE_ADDING);
  }

  private void setDeviceBeingAddedToDB()
  {
    myDeviceDbState = DEVICE_STATE_ADDING;
  }

  public boolean isDevicePending()
  {
    // DELETED_FROMPENDING also counts as pending, so database writes stay skipped for a device
    // that never had rows.
    return ((myDeviceDbState == DEVICE_STATE_PENDING) ||
      (myDeviceDbState == DEVICE_STATE_DELETED_FROMPENDING));
  }

  public boolean isAddressable()
  {
    if (this instanceof AddressableDevice) {
        return true;
    }
    return false;
  }

  public synchronized boolean  deleteDevice()
    throws MxNodeDeleteException
  {

    // Synchronized on the device. Deleted devices and the local host device are refused. The
    // device is marked deleted before anything is cleaned, so concurrent lookups already miss it.
    // It is then dropped from the key, name and agent GUID indexes, its properties, associations,
    // status and URLs are cleared, and, for stored devices only, the tables, audit row and cluster
    // data are cleaned, the node is deleted through the controller and OBJECT_REMOVED_EVENT is
    // sent.
    if (isTempDevice) {
      return true;
    }

    if (isDeviceDeleted())
    {
      throw new MxNodeDeleteException(3);
    }

    // A device whose key matches the one from DiscoverTheCMSLocalHost.getTheXeDevice is refused
    // with an exception.
    if ((DiscoverTheCMSLocalHost.getTheXeDevice()!= null) &&
      (DiscoverTheCMSLocalHost.getTheXeDevice().getDeviceDbKey() == getDeviceDbKey()))
    {
      throw new MxNodeDeleteException(1);
    }

    CleanDeviceDbTables myDeleter;
    int delState = 0 ;
    MxNode delNode = null;
    // The node object is built before any state changes and is handed to the node controller near
    // the end; only addressable devices get one.
    if (this instanceof AddressableDevice) {
        delNode = MxNodeAddressableDeviceMediator.createMxNode((AddressableDevice)this);
    }

    // From here on, getDeviceById and the name lookups treat this device as gone.
    setDeviceDeleted();
    TableModelHandler.notifyViewTopoHasChanged();

    DebugOutput.log(deviceDebug, 10,
                        "device being deleted " + this.getDeviceName());
    // An exception in any clean-up step is printed and skips the rest of this block. The event
    // queue clearing, the controller deletion and the removal event below still run.
    try {
      ourHashDeviceByName.remove(getDeviceTDN());
      if (getAgentGuid() != null)  ourAgentGuidHash.remove(getAgentGuid());
      ourHashDeviceById.remove(new Integer(getDeviceDbKey()));

      deleteAllDeviceProperties();

      NodeAssociationsManager.getDefaultManager().deleteDeviceAssociations(this);
      NodeStatusManager.getDefaultManager().removeStatus(getDeviceDbKey());
      NodeUrlManager.getDefaultManager().removeAllUrls(getDeviceDbKey());

      // A device deleted while pending never wrote rows, and setDeviceDeleted gave it
      // DELETED_FROMPENDING, so it skips the table clean-up.
      if (!isDevicePending()) {
        myDeleter = new CleanDeviceDbTables();
        delState = myDeleter.cleanDeviceDbTables(this);
        removeDeviceMxObjectValues();
       
        ClusterIdentification clusterIdent = new ClusterIdentification();
        clusterIdent.deleteCluster(this);
      }

    } catch (Exception ex) 
    {
      System.out.println("DB or other error on delete device " + ex);
    }

    if (postAddEventsToSend != null) {
      postAddEventsToSend.removeAllElements();
      postAddEventsToSend = null;
    }

    if (!isDevicePending()) {
      try {
        // The controller deletion runs in a core transaction attributed to the administrative user
        // id built here.
        MxObjectID adminID = new MxObjectID(new MxUserName("mxadmin"));
        MxCoreTransaction coreTrans = new MxCoreTransaction(adminID);
        MxNodeController nodeController = MxNodeController.getDefaultController();
        if (delNode != null) {
          nodeController.deleteNode(coreTrans, delNode);
        }
      } catch (Exception e) {
        DebugOutput.log(deviceDebug,  5, "Failed to delete device via the controller " + e);
      }

      processEvent(new MxEvent(this, OBJECT_REMOVED_EVENT, myGuid));
      }

    return true;

  }

  public void setDeviceName(String name)
  {
    MxNodeName tmpName = null;
    // Validates the name by building an MxNodeName. A name rejected as too long is cut to 256
    // characters; any other rejection turns every character that is whitespace or not a letter,
    // dot or hyphen into a hyphen, and the check is tried again. Example: "web srv_1" becomes
    // "web-srv--", because the digit is replaced too.
    try {
      tmpName = new MxNodeName(name);
    } catch (MxInvalidNodeNameException e) {
      DebugOutput.log(deviceDebug, 5, "InvalidNodeNameException " + name);
      if (e.getMessageKey().equals("NAME_TOO_LONG_MESSAGE")) {
        name = name.substring(0, 256);
      } else {
        name = name.replaceAll("[\\s[^a-zA-Z\\.\\-]]", "-");
      }

      try {
        tmpName = new MxNodeName(name);
      } catch (MxInvalidNodeNameException e2) {
        DebugOutput.log(deviceDebug, 5, "2nd InvalidNodeNameException " + name);
      }
    }

    // The adjusted name is stored even if it still fails validation. The object id is renamed only
    // when a valid MxNodeName exists.
    setDeviceName(0, name);
    if (myObjectID != null && tmpName != null) {
      myObjectID.setObjectName(tmpName);
    }

  }

  public String  getDeviceName() {
    return getDeviceName(0);
  }

  public String getDeviceNameStandard(){
    // Prefers the full DNS name, then the main name, then the working address, which the base
    // class returns as null.
    if (deviceFullDNSName != null && deviceFullDNSName.length() > 0) return deviceFullDNSName;
    if (deviceName != null && deviceName.length() > 0) return deviceName;
    return getWorkingAddress();
  }

  public final String getDeviceFullDNSName() {return deviceFullDNSName;}

  // set the device name of the given name type.

  public void setDeviceName(int nameType, String name)
  {
    // Limit applied to the stored array entry at the end of this method.
    int maxSize = 256;
    // a locked name can still get its full DNS name
    if (((getLockFlags() & LOCKF_NAME) != 0) && (nameType != 4)){
      return;
    }

    // For the full DNS name (type 4) and the main name (type 0), the index entry is moved. The old
    // key is removed while the field still holds the old name, because the TDN is computed from
    // it; the new key is put after the field changes. The comparisons ignore case, so a change of
    // letter case alone is not treated as a rename.
    if (nameType == 4)
    {
        if (deviceFullDNSName != null && deviceFullDNSName.length() > 0 &&
          !deviceFullDNSName.equalsIgnoreCase(name) && !isTempDevice) {
          ourHashDeviceByFullDNSName.remove(getDeviceFullTDN());
        }
        if ((deviceFullDNSName == null) || (!deviceFullDNSName.equalsIgnoreCase(name)))
        {
            deviceFullDNSName = name;
            myDeviceTableDirty = true;
            if(!isTempDevice){
              Device oldDev = null;
              // put returns any device already stored under that key. A different device there is
              // reported with a stack dump when debug level 5 is on, and this device replaces it
              // in the index.
              if ((oldDev = (Device)ourHashDeviceByFullDNSName.put(getDeviceFullTDN(), this)) != null){
                if (deviceDebug.check(5) && (oldDev != this)){
                  StringBuffer alw = new StringBuffer(256);
                  alw.append("Warning got dup dev name in hash table for full DNS Name device = ");
                  alw.append(deviceName);
                  alw.append(" old= ");
                  alw.append(oldDev.getDeviceDbKey());
                  alw.append(" new ");
                  alw.append(getDeviceDbKey());
                  System.out.println(alw.toString());
                  Thread.dumpStack();
                }
              }
            }
        }
    }

    if (nameType == 0)
    {
      // Same move-the-key pattern as the full DNS name above, using getDeviceTDN for
      // ourHashDeviceByName.
      if (deviceName != null && deviceName.length() > 0 &&
                !deviceName.equalsIgnoreCase(name) && !isTempDevice) {
                ourHashDeviceByName.remove(getDeviceTDN());
            }
        if ((deviceName == null) || (!deviceName.equalsIgnoreCase(name)))
        {
            deviceName = name;
            myDeviceTableDirty = true;

        if (deviceDebug.check(10))
            myDeviceTableDbgInfo = myDeviceTableDbgInfo + "DeviceName, ";

          if(!isTempDevice){
            Device oldDev = null;
            if ((oldDev = (Device)ourHashDeviceByName.put(getDeviceTDN(), this)) != null){
              if (deviceDebug.check(5) && (oldDev != this)){
                StringBuffer alw = new StringBuffer(256);
                alw.append("Warning got dup dev name in hash table for ");
                alw.append(deviceName);
                alw.append(" old= ");
                alw.append(oldDev.getDeviceDbKey());
                alw.append(" new ");
                alw.append(getDeviceDbKey());
                System.out.println(alw.toString());
                Thread.dumpStack();
              }
            }
        }
        }
    }

        try {
           // Every name type ends up in arrayDeviceNames: null and the text "null" become empty,
           // longer values are cut to 256 characters, and a change that ignores case marks the
           // deviceNames row for rewriting. A type outside 0 to 5 throws inside this try and is
           // ignored.
           if (name == null || name.equals("null")){
             name = "";
           }
           if (name.length() > maxSize)
           {name = name.substring(0, maxSize);}
            if (!name.equalsIgnoreCase(arrayDeviceNames[nameType]))
              myDBDeviceNameUpdated = true;
            arrayDeviceNames[nameType] = name;
        } catch (Exception e) {
            // do nothing
        }

    }

    public String getDeviceName(int nameType)
    {
        // Unset or out-of-range name types read as empty text, never null.
        try {
            if (arrayDeviceNames[nameType] == null){
              return "";
            }
            return arrayDeviceNames[nameType];

        } catch (Exception e) {
            return "";
        }
    }
    
    public String getDeviceLinkName(){
        return getDeviceLinkName(0);
    }

    public String getDeviceLinkName(int ip){
      // Link format 2 uses the IP address at the given index, 3 the full DNS name, and any other
      // value the main name. An empty result falls back to getDeviceNameStandard.
      String linkName = "";
      if (GlobalSettings.getDeviceLinkFormat() == 2){
        linkName = getIpAddress(ip);
      } else if (GlobalSettings.getDeviceLinkFormat() == 3){
        linkName = getDeviceFullDNSName();
      } else {
        linkName = getDeviceName();
      }
      if (linkName == null || linkName.length() <= 0){
        linkName = getDeviceNameStandard();
      }
      return linkName;
    }

  /**
   * isPollable -
   * Determines if a click on the node should attempt to poll the node data.
   * @return boolean
   */
  public boolean isPollable() {
    // Types 13 and 14 are the ordinals that loadDevice builds as rack and enclosure devices;
    // everything else is pollable.
    if (getProductType() == 13 ||
        getProductType() == 14){
        return false;
    }
    return true;
  }



    //state set automatically by the nodestatus info
    protected void setOverallStatus(DeviceStatusType statusType) {

        // The status is written to the database only when the value actually changes.
        // updateDeviceStatus itself skips pending and deleted devices.
        if (overallStatus != statusType.getStatusValue()){
        overallStatus = statusType.getStatusValue();

        updateDeviceStatus(); // change device device status in the database
    }
    }

    public void setProductType(int pType) {
         // Ignored when the type is locked or unchanged; otherwise the devices row is marked dirty
         // and written by the next update().
         if (((getLockFlags() & LOCKF_TYPE) == 0) && (deviceProductType != pType)) {
         if (deviceDebug.check(10)) {
          DebugOutput.log(deviceDebug,
                          15,
                          "Set product Type to " + pType + " from " +
                          deviceProductType + " " + getDeviceName());
           myDeviceTableDbgInfo = myDeviceTableDbgInfo + "productType, ";
             }

                deviceProductType = pType;
                myDeviceTableDirty = true;
        }
    }

    public void setProductType(String pTypeStr)
    {
      // Converts the label through the node type mapper. A null or blank label leaves the type
      // unchanged. loadData wraps this call, so a label the mapper cannot resolve loses only the
      // type.
      if ((getLockFlags() & LOCKF_TYPE) != 0) return;

      int pType;
      if ( (pTypeStr == null) || (pTypeStr.trim().length() == 0))
      {
        pType = 11;
        return;
      } else {
      MxEnum curEnum = ourNodeTypeMapper.getByLabel(pTypeStr);
      pType = curEnum.getOrdinal();
      }

        if (deviceProductType != pType){
          if (deviceDebug.check(10)) {
            DebugOutput.log(deviceDebug,
                          15,
                          "Set product Type to " + pType + " from " +
                          deviceProductType + " " + getDeviceName());
                myDeviceTableDbgInfo = myDeviceTableDbgInfo + "productType, ";
        }

        deviceProductType = pType;
        myDeviceTableDirty = true;
    }
    }

    public int getProductType() {
        return deviceProductType;
    }

    public String getProductTypeStr() {
      // Maps the ordinal back to its label. The label is written to ProductTypeStr, which
      // initializeCache reads at the next start to choose the subclass.
      MxEnum curEnum = ourNodeTypeMapper.getByOrdinal(deviceProductType);
      return curEnum.toString();
    }

    public synchronized  int changeProductType(int currentType, int newType){
    // A compare-and-set under the device lock: returns 1 when the current type matched and the new
    // type was passed to setProductType, and 0 otherwise. With LOCKF_TYPE set the method still
    // returns 1 even though the type stays the same.
    if (currentType == getProductType()) {
            setProductType(newType);
            return 1;
        }
    return 0;
    }

    // SUBTYPE
    public void setProductSubType(int pSType) {
      if (((getLockFlags() & LOCKF_TYPE) == 0) && (deviceProductSubType != pSType)){
         if (deviceDebug.check(10)) {
           DebugOutput.log(deviceDebug,
                      15,
                      "Set product sub Type to " + pSType + " from " +
                      deviceProductSubType + " " + getDeviceName());
           myDeviceTableDbgInfo = myDeviceTableDbgInfo + "Type, ";
          }

               deviceProductSubType = pSType;
               myDeviceTableDirty = true;
        }
    }

    public void setProductSubType(String pSTypeStr) {

      // Same rules as setProductType(String): locked or null or blank input changes nothing;
      // otherwise the label goes through the sub-type mapper.
      if ((getLockFlags() & LOCKF_TYPE) != 0) return;

      int pSType;
      if ( (pSTypeStr == null) || (pSTypeStr.trim().length() == 0))
      {
        pSType = 1;
        return;
      } else 
      {
        MxEnum curEnum = ourNodeSubTypeMapper.getByLabel(pSTypeStr);
        pSType = curEnum.getOrdinal();
      }

      if (deviceProductSubType != pSType) {
          if (deviceDebug.check(10)) {
            DebugOutput.log(deviceDebug,
                          15,
                          "Set product sub Type to " + pSType + " from " +
                          deviceProductSubType + " " + getDeviceName());
            myDeviceTableDbgInfo = myDeviceTableDbgInfo + "Type, ";
          }

      deviceProductSubType = pSType;
      myDeviceTableDirty = true;
      }
    }

    public int getProductSubType() {
        return deviceProductSubType;
    }

    public String getProductSubTypeStr() {
      MxEnum curEnum = ourNodeSubTypeMapper.getByOrdinal(deviceProductSubType);
      return curEnum.toString();
    }

    // AGENT GUID. ONLY from the supporting agent
    public void setDeviceGuid(String Id)
    {
        // Null becomes empty. The index changes only on a real change: the old entry is removed,
        // and the new GUID is stored when it is non-empty, so a device is indexed under one agent
        // GUID at a time. Unlike names, the comparison is case-sensitive.
        if (Id == null) {
            Id = "";
        }

        if ((agentBasedGuid == null) ||
          (agentBasedGuid.length() == 0) ||
          ! agentBasedGuid.equals(Id))
        {
            if (agentBasedGuid != null && agentBasedGuid.length() > 0) {
                ourAgentGuidHash.remove(agentBasedGuid);
            }
            agentBasedGuid = Id;
            myDeviceTableDirty = true;
        if (deviceDebug.check(10))
            myDeviceTableDbgInfo = myDeviceTableDbgInfo + "GUID, ";
            if (Id.length() > 0) {
                ourAgentGuidHash.put(Id, this);
            }
        }
    }

    public String getAgentGuid() {
        return agentBasedGuid;
    }

    public MxGUID getGuid() {
      return myGuid;
    }

    public MxObjectID getObjectID() {return myObjectID;}

    public void setGuid(MxGUID theGuid)
    {
      // Replaces only myGuid; myObjectID and deviceDbKey keep their values.
      myGuid = theGuid;
    }

  public int getDeviceDbKey() {

    // At debug level 15, a key of 0 or less prints a stack trace showing who read it before
    // createNewGuid or loadDevice set it.
    if (deviceDebug.check(15)){
      if (deviceDbKey <= 0){
        System.out.println("Warning! Attempt to access a device key before it is set!");
        Thread.dumpStack();
      }
    }
    return deviceDbKey;
  }

  protected void setDeviceDbKey( int devKey)
  {deviceDbKey = devKey;}

  public int getDiscoveredDeviceEventId()
  {
    // After a restart the id is 0, so it is fetched from the alert controller by device key and
    // cached. A failure is logged and 0 is returned, and the next call tries again.
    if (myDiscoveredDeviceAlertId == 0)
    {
      try {
        myDiscoveredDeviceAlertId = AlertController.getDefaultController().getDiscoveredDeviceNotice(getDeviceDbKey());
      } catch (MxException ex)
      {
        deviceDebug.exception(ex);
      }
    }
    return myDiscoveredDeviceAlertId;
  }

  /**
   * Forces the devices row and the extended-info row to be written and a modified event to be
   * sent; the deviceNames row is written only if the names really changed.
   */
  public void update(boolean force)
  {
      //force the update to happen
      myDeviceTableDirty = true;
      myDeviceInfoExUpdated = true;
      update();
  }

    // writes the dirty parts of the device to the database
    public void update() {

        // The devices table is written when it is dirty, the device names
        // when they changed and the extended device info when it changed.
        boolean sendMxUpdateEvent = false;
        // Writes nothing for pending or deleted devices. The devices row and the deviceNames row
        // share one connection. When anything was written, the modified time and audit row are
        // refreshed. After the lock is released, a rename event is sent if names changed, followed
        // by a modified event. The name flag is captured here so the rename decision survives the
        // clearing of the flags.
        boolean deviceNameUpdated = myDBDeviceNameUpdated;

        // The lock is the current deviceName string object, so concurrent update() calls on the
        // same device serialise only while the name object stays the same.
        synchronized (deviceName) {
            if (isDeviceDeleted()) {return;}
            if (isDevicePending()) {return;} // device not added yet

            Connection con = null;
            Statement updateStmt = null;

            try {
                if (deviceDebug.check(10)) {
                    DebugOutput.log(deviceDebug,
                                10,
                                "Device UPDATE " + myDeviceTableDbgInfo + " " + getDeviceName());
                }

                // The whole devices row is rewritten from memory, with a new epoch-millisecond
                // timestamp. The name, full DNS name and product model go through
                // InvalidCharCheck.sqlSafeThis before they are placed inside the quotes.
                if (myDeviceTableDirty) {

                    con = DatabaseManager.getDefaultDatabase().getConnection("Device.update()");
                    updateStmt = con.createStatement();

                    StringBuffer sb = new StringBuffer(512);

                    sb.append( "UPDATE devices SET ProductSubType='");
                    sb.append(getProductSubTypeStr());
                    sb.append( "', name='");
                    sb.append(InvalidCharCheck.sqlSafeThis(getDeviceName()));
                    sb.append( "', guid='");
                    sb.append(getAgentGuid());
                    sb.append( "', ProductType=");
                    sb.append(getProductType());
                    sb.append( ", ProductTypeStr='");
                    sb.append(getProductTypeStr());
                    sb.append( "', LockFlags=");
                    sb.append(getLockFlags());
                    sb.append(", fullDNSName='");
                    sb.append(InvalidCharCheck.sqlSafeThis(getDeviceFullDNSName()));
                    sb.append( "', timestamp = ");
                    sb.append( (new Date()).getTime());
                    sb.append( ", productName = '");
                    sb.append(InvalidCharCheck.sqlSafeThis(getProductModel()));
                    sb.append( "' WHERE DeviceKey=");
                    sb.append(getDeviceDbKey());

                    updateStmt.executeUpdate(sb.toString());
                    updateStmt.close();
                    updateStmt = null;

                }
                else
                {
                  DebugOutput.log(deviceDebug, 30,
                                  "Attempt to update device table, but not needed ");
                }

                // Reuses the devices connection if one was opened. dbUpdateDeviceNames inserts the
                // row when no row exists yet.
                if (myDBDeviceNameUpdated) {
                                        if (con == null){
                        con = DatabaseManager.getDefaultDatabase().getConnection("Device.update() b");
                    }
                    updateStmt = con.createStatement();
                    dbUpdateDeviceNames(con, updateStmt);
                    updateStmt.close();
                    updateStmt = null;
                }
            } catch (SQLException sqle) 
            {
              if (deviceDebug.check(1)) {
                    DebugOutput
                            .log(deviceDebug,
                                        1,
                                       "DatabaseError:device.update() error updating device information");
              }
            } catch (Exception ex) {
                DebugOutput
                        .log(deviceDebug,
                             1,
                             "device.update() error updating device information "
                                        + ex);
            }  finally
            {
              if (con != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
                } catch( SQLException sqle){}
              }
            }

            // Runs outside the try above, with its own connection. It also calls
            // markDeviceInfoAsChanged, which sends a modified event of its own.
            if(myDeviceInfoExUpdated)
               updateDeviceInfoExInformation();

            // The flags are cleared below whatever the outcome of the writes above.
            if (myDeviceTableDirty || myDBDeviceNameUpdated || myDeviceInfoExUpdated) {

              myModifiedTime = System.currentTimeMillis();
              updateDeviceMxObjectValues();

              sendMxUpdateEvent = true;
            }

            myDeviceTableDirty = false;
            myDBDeviceNameUpdated = false;
            myDeviceInfoExUpdated = false;
            myDeviceTableDbgInfo = "";
        }

        // Events are sent outside the synchronized block, so listeners do not run while the name
        // lock is held.
        if (sendMxUpdateEvent) {

        if (deviceNameUpdated) {
                processEvent(new MxEvent(this, OBJECT_RENAMED_EVENT, myGuid));
        }

          processEvent(new MxEvent(this, OBJECT_MODIFIED_EVENT, myGuid));
        }
    }

  /**
   * Stores myGuid in the MxGuid column of the existing devices row and bumps its timestamp.
   * loadData calls it when the stored GUID was missing or malformed.
   */
  private void updateTheGuidOnly() {
    Connection con = null;
    Statement updateStmt = null;

    try {
      con = DatabaseManager.getDefaultDatabase().getConnection("Device.updateStatus");
      updateStmt = con.createStatement();
      StringBuffer sb = new StringBuffer(512);
      sb.append("UPDATE devices set MxGuid = '");
      sb.append(myGuid.toString());
      sb.append("', timestamp = ");
      sb.append( (new Date()).getTime());
      sb.append( " WHERE deviceKey = ");
      sb.append(getDeviceDbKey());

      updateStmt.executeUpdate(sb.toString());
      updateStmt.close();

    } catch (SQLException sqle)
    {
      if (deviceDebug.check(1))
      {
        DebugOutput.log(deviceDebug,
                       1,
                       "DatabaseError:device.update() error updating device status ");
      }
    } finally
    {
      if (con != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException sqle) {
        }
      }
    }
  }

  /**
   * Saves overallStatus and a new epoch-millisecond timestamp. setOverallStatus is its only caller
   * here, and it calls only when the value changed.
   */
  private void updateDeviceStatus() {

        if (isDeviceDeleted()) {
            return;
        }
        if (isDevicePending())
        {return;}

        Connection con = null;
        Statement updateStmt = null;

        try {
          con = DatabaseManager.getDefaultDatabase().getConnection("Device.updateStatus");
          updateStmt = con.createStatement();
            StringBuffer sb = new StringBuffer(512);
            sb.append("UPDATE devices SET OverallStatus = ");
            sb.append(overallStatus);
            sb.append(", timestamp = ");
            sb.append( (new Date()).getTime());
            sb.append( " WHERE deviceKey = ");
            sb.append(getDeviceDbKey());

            updateStmt.executeUpdate(sb.toString());

            updateStmt.close();

        } catch (SQLException sqle) 
        {
              DebugOutput
                      .log(deviceDebug,
                           1,
                           "DatabaseError:device.update() error updating device status ");
        } finally
        {
          if (con != null) {
            try {
              DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException sqle) {
            }
          }
        }
  }

    // updates the device timestamp in the database and notifies that the device changed
    public void markDeviceInfoAsChanged()
    {
        // Bumps the devices timestamp, refreshes the modified time and audit row, then sends
        // OBJECT_MODIFIED_EVENT. isDeviceInDB lets ADDING devices through the checks, so they get
        // the timestamp and audit update during insert, but the event below is held back for them.
        if (isDeviceDeleted()) {
            return;
        }
        if (isDevicePending())
        {return;}

        if (!isDeviceInDB()){
            return;
        }

        Connection con = null;
        Statement updateStmt = null;

        try {

            DebugOutput.log(deviceDebug,
                                    10,
                                   "Device table timestamp " + getDeviceName());

            con = DatabaseManager.getDefaultDatabase().getConnection("Device.markDeviceInfoAsChanged");
            updateStmt = con.createStatement();

                    StringBuffer updateStr = new StringBuffer(512);
                    updateStr.append("UPDATE devices SET timestamp = ");
                    updateStr.append((new Date()).getTime());
                    updateStr.append(" WHERE deviceKey = ");
                    updateStr.append(getDeviceDbKey());

                    updateStmt.executeUpdate(updateStr.toString());
                    updateStmt.close();
                    updateStmt = null;

        } catch (SQLException sqle) 
        {
            DebugOutput.log(deviceDebug,
                                   1,
                                   "DatabaseError:device.markDeviceInfoAsChanged() error updating device information");
        } catch (Exception ex) {
            DebugOutput
                    .log(deviceDebug,
                         1,
                         "device.markDeviceInfoAsChanged() error updating device information "
                                    + ex);
        }
        finally
        {
          if (con != null) {
            try {
              DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch(SQLException sqle ) {}
          }
        }

        myModifiedTime = System.currentTimeMillis();
        updateDeviceMxObjectValues();

        // ADDING devices get no event here; addDevice sends OBJECT_ADDED_EVENT for them instead.
        if (isDeviceInDB() && !isDeviceBeingAddedToDB()) {

              processEvent(new MxEvent(this, OBJECT_MODIFIED_EVENT, myGuid));
        }

    } // end mark device as changed

  /**
   * Writes a placeholder devices row named orphan_ followed by the key, with empty fields and a
   * GUID built from the key, then loads it through loadDevice so it is cached like any stored
   * device. Example: key 57 gives the name orphan_57. An SQL error is printed and null is
   * returned.
   */
  public static Device createTempDev(int deviceKey) {

        Connection con = null;
        Statement stmt = null;
        Device theTmpDevice = null;

        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Devices.Device:2985");
            stmt = con.createStatement();

            StringBuffer insertRequest = new StringBuffer(512);
            // The new AddressableDevice(true) serves only as the argument for building the GUID
            // for the given key.
            MxGUID aGuid = MxGUID.getNewInstance(new AddressableDevice(true),deviceKey);
            insertRequest
            .append( "INSERT into devices (DeviceKey, Name, Guid, LockFlags, ProductSubType, ProductName, " +
                "OverallStatus, ProductTypeStr, fullDNSName, timeStamp, MxGuid) values (")
            .append(deviceKey)
            .append( ", 'orphan_")
            .append(deviceKey)
            .append( "',     '',           0,             '',          '',             0,             '',  '',  0, '")
            .append(aGuid.toString())
            .append( "')");

            stmt.executeUpdate(insertRequest.toString());
            stmt.close();
                       // Type 0 and an empty sub-type label make loadDevice build an
                       // AddressableDevice.
                       theTmpDevice = loadDevice(deviceKey, 0, "");
        } catch (SQLException sqle) 
        {
            sqle.printStackTrace();
        } finally
        {
          if (con != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
          } catch (SQLException e ){}
          }
        }
        return theTmpDevice;
  }

    protected boolean insert()
    {
      // Writes a new device and refuses one that is deleted or already stored. The device is
      // cached and marked ADDING first, under the cache lock; then the devices and deviceNames
      // rows are written, followed by extended info, cached properties, URLs, the container row,
      // an empty status and the audit row. On a false return the device keeps the ADDING state and
      // its cache entry.
      Connection con = null;
      StringBuffer insertRequest = new StringBuffer(512);

        // A device cannot be added twice.

        if (isDeviceDeleted()) {
            return false;
        }
        if (isDeviceInDB()){
    System.out.println("Warning device insert called when it is in DB ");
            return false;
        }

        DebugOutput.log(deviceDebug,
                10,
               "Inserting new device to repository " + getDeviceName());

        try {
          insertRequest.append( "INSERT into devices (DeviceKey, Name, Guid, LockFlags, Discovered, " +
              "ProductSubType, OverallStatus, ProductType, ProductTypeStr, ProductName, " +
              "fullDNSName, MxGuid,  timeStamp) values ( ");

          // the device goes into the cache and is marked as being added before the insert is sent
          synchronized (ourHashDeviceById) {
            // From here the device is found by getDeviceById, and isDeviceInDB reports true,
            // before the row exists.
            ourHashDeviceById.put(new Integer(getDeviceDbKey()), this);
            setDeviceBeingAddedToDB();
          }
          // One GMT timestamp fills both Discovered and timeStamp, and after success it becomes
          // discoveredDateAndTime.
          Calendar discTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          insertRequest.append(" ");
          insertRequest.append(getDeviceDbKey());
          insertRequest.append( ",'");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceName()));
          insertRequest.append( "', '");
          insertRequest.append(getAgentGuid());
          insertRequest.append( "',  ");
          insertRequest.append(getLockFlags());
          insertRequest.append( ", ");
          insertRequest.append(discTime.getTimeInMillis());
          insertRequest.append( ", '");
          insertRequest.append(getProductSubTypeStr());
          insertRequest.append( "',  ");
          insertRequest.append(overallStatus);
          insertRequest.append( ",  ");
          insertRequest.append(getProductType());
          insertRequest.append( ", '");
          insertRequest.append(getProductTypeStr());
          insertRequest.append( "', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(getProductModel()));
          insertRequest.append( "', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceFullDNSName()));
          insertRequest.append( "', '");
          // myGuid must already be set, normally by createNewGuid. A null GUID throws here, ends
          // in the generic catch and gives false.
          insertRequest.append(myGuid.toString());
          insertRequest.append( "', ");
          insertRequest.append(discTime.getTimeInMillis());
          insertRequest.append( "  )");

          con = DatabaseManager.getDefaultDatabase().getConnection("Device.insert");
          Statement InsertStmt = con.createStatement(); 

          InsertStmt
            .executeUpdate(insertRequest.toString());

          InsertStmt.close();

          // the names are only written once the device insert was OK
          InsertStmt = con.createStatement();
          // The name row is written only after the device row succeeded; dbInsertDeviceNames
          // swallows its own SQL errors.
          dbInsertDeviceNames(con, InsertStmt);
          InsertStmt.close();

          setDiscoveredDateAndTime(discTime);

        } catch (SQLException sqle) 
        {
          DebugOutput.log(deviceDebug,
                  1,
                 "DatabaseError:device.insert() error inserting new device " +
                 sqle.toString() + " " + insertRequest);
          return false;
        } catch (Exception ex) 
        {
          DebugOutput.log(deviceDebug,
            1,
            "DatabaseError:device.insert() error inserting new device " + ex);
          return false;
        } finally
        {
          if (con != null) {
            try {
              DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException sqle) {}
          }
        }
        // These run after the connection is released. updateDeviceInfoExInformation and
        // updateDevContainerAndRole get past their pending checks because the state is ADDING now,
        // not PENDING.
        updateDeviceInfoExInformation();
        writeAllDeviceProperties();

        try {
          NodeUrlManager.getDefaultManager().insertAllUrls(getDeviceDbKey());
        } catch (MxException nupe){
       	   DebugOutput.log(deviceDebug, 15, "Error adding the url " + nupe);
        }

        // update the container and role
        // insert the empty status
        // insert the time created and time modified
        try {


          updateDevContainerAndRole();

          NodeStatus emptyStatus = new NodeStatus(getDeviceDbKey());
          NodeStatusManager.getDefaultManager().add(emptyStatus);

          // A creator set beforehand through setCreatedBy is kept; both times are reset to now.
          if (myCreatedBy == null ) myCreatedBy = "Discovery";
          myCreatedTime =  System.currentTimeMillis();
          myModifiedBy = myCreatedBy;
          myModifiedTime = System.currentTimeMillis();
          insertDeviceMxObjectValues();


        } catch (NodeStatusPersistenceException nspe) 
        {
          DebugOutput.log(deviceDebug,
              1,
              "DatabaseError:device.insert() error inserting new device status " +
              nspe + " " + insertRequest);
          return false;
        }

        // Everything in memory has just been written, so the first update() after the insert
        // writes nothing extra.
        myDBDeviceNameUpdated = false;
        myDeviceInfoExUpdated = false;
        myDeviceTableDirty = false;
        myDeviceTableDbgInfo = "";

        return true;

    } // end insert

    // the lock flags are written out with the next devices table update.

    public int setLockFlags(int flags)
    {
      // Replaces the whole flag set rather than adding bits, and returns the previous set so a
      // caller can restore it. Example: with LOCKF_TYPE set, setLockFlags(LOCKF_NAME) returns 0x1
      // and leaves the type unlocked.
      int originalFlags = lockFlags;
      lockFlags = flags;
      myDeviceTableDirty = true;

      return originalFlags;
    }

    public int getLockFlags()
    {
      return lockFlags;
    }

    /**
     * Writes name types 1 to 4 into a new deviceNames row, leaving nameActiveDisc empty. SQL
     * errors are swallowed, so a failed insert shows up only in later reads.
     */
    protected void dbInsertDeviceNames(Connection con, Statement InsertStmt)
    {

        if (isDeviceDeleted()) {
            return;
        }

        try {

            StringBuffer insertRequest = new StringBuffer(512);
            insertRequest
                            .append( "INSERT INTO deviceNames (DeviceKey, nameSNMP, nameIPX, nameDMI, nameFullDNS, nameActiveDisc)"
                    + " VALUES (");
            insertRequest.append(getDeviceDbKey());
            insertRequest.append( ",  '");
            insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceName(1)));
            insertRequest.append( "',  '");
            insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceName(2)));
            insertRequest.append( "',  '");
            insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceName(3)));
            insertRequest.append( "', ");
            insertRequest.append( " '");
            insertRequest.append(InvalidCharCheck.sqlSafeThis(getDeviceName(4)));
            insertRequest.append( "', '')");

            InsertStmt
                    .executeUpdate(insertRequest.toString());

        } catch (SQLException sqle)
        {
        }

    }

    /**
     * Updates first. Zero updated rows means no row exists yet, so an insert follows. An SQL error
     * also falls back to the insert and is then logged.
     */
    protected void dbUpdateDeviceNames(Connection con, Statement InsertStmt)
    {

        if (isDeviceDeleted()) {
            return;
        }

        try {

            StringBuffer updateStr = new StringBuffer(300);
            updateStr.append("UPDATE deviceNames SET nameSnmp='");
            updateStr.append(InvalidCharCheck.sqlSafeThis(getDeviceName(1)));
            updateStr.append( "', nameIPX='");
            updateStr.append(InvalidCharCheck.sqlSafeThis(getDeviceName(2)));
            updateStr.append( "', nameDMI='");
            updateStr.append(InvalidCharCheck.sqlSafeThis(getDeviceName(3)));
            updateStr.append( "', ");
            updateStr.append( "nameFullDNS='");
            updateStr.append(InvalidCharCheck.sqlSafeThis(getDeviceName(4)));
            updateStr.append( "' WHERE DeviceKey=");
            updateStr.append(getDeviceDbKey());

            // Example: a device whose name row was never written returns 0 here and gets its row
            // through the insert.
            int rowsUpdated = InsertStmt.executeUpdate(updateStr.toString());
            if (rowsUpdated == 0)
              // no names row yet, insert one
              dbInsertDeviceNames(con, InsertStmt);

        } catch (SQLException sqle) 
        {

            dbInsertDeviceNames(con, InsertStmt);

          DebugOutput.log(deviceDebug,
                                    1,
                                    "DatabaseError:device.dbUpdateDeviceNames() error adding device name "
                                        + sqle);
        }

    }

    /**
     * The same write as updateDeviceStatus, followed for product type 12 by a notice that the
     * topology view changed.
     */
    protected void updateDeviceOverallStatus() {

        if ((isDeviceDeleted()) || (isDevicePending())){
            return;
        }

        Connection con = null;
        Statement Stmt = null;

        try {
          con = DatabaseManager.getDefaultDatabase().getConnection(
            "Device.updateOverallStatus " + getDeviceName());
          Stmt = con.createStatement();
          StringBuffer sb = new StringBuffer(256);
          sb.append("update devices set OverallStatus=");
            sb.append(overallStatus);
          sb.append(", timestamp = ");
          sb.append( (new Date()).getTime());
          sb.append( " where DeviceKey=");
          sb.append(getDeviceDbKey());

          Stmt.executeUpdate(sb.toString());
            Stmt.close();
          Stmt = null;

        } catch (SQLException e) 
        {
            DebugOutput.log(deviceDebug,
                    3,
                            "Could not save overall Status " + overallStatus +   " "
                                + getDeviceName() + " " + e);
        } finally
        {
          if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
          if (con != null) {
            try {
              DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException sqle) {
            }
          }
        }

        if (getProductType() == 12)
        {
          TableModelHandler.notifyViewTopoHasChanged();
        }
    }

    public Calendar getDiscoveredDateAndTime() {
        return discoveredDateAndTime;
    }

    private void setDiscoveredDateAndTime(Calendar theDate) {
      discoveredDateAndTime = theDate;
    }

    /**
     * These setters change memory only. insert writes the created values; update and
     * markDeviceInfoAsChanged write the modified ones through updateDeviceMxObjectValues.
     */
    public void setCreatedBy(String creator) {
      myCreatedBy = creator;
    }

    public String getCreatedBy() {
      return myCreatedBy;
    }

    public void setCreatedTime(long milliseconds) {
      myCreatedTime = milliseconds;
    }

    public long getCreatedTime() {
      return myCreatedTime;
    }

    public void setModifiedBy(String modifier) {
      myModifiedBy = modifier;
    }

    public String getModifiedBy() {
      return myModifiedBy;
    }

    public void setModifiedTime(long milliseconds) {
      myModifiedTime = milliseconds;
    }

    public long getModifiedTime() {
      return myModifiedTime;
    }

    // Add a value to the properties for this device
    public void setDeviceProperty(String propName, String propVal, boolean useCache, boolean persitant){

    // propName must not be null, since it is lower-cased first. A cached value that matches,
    // ignoring case, ends the call. Otherwise the value goes into the cache, and for persistent
    // properties on stored devices it is also written to deviceProperties by an update followed,
    // if needed, by an insert. Non-persistent names set while the device is pending are remembered
    // so that insert skips them.
    propName = propName.toLowerCase();

    DebugOutput.log(cacheDebug, 30, "[DP] "+ getDeviceName() + ".setDeviceProperty(" + propName + "=" + propVal + "," + useCache + ")");

      if(isDeviceDeleted()){
        return;
      }

      // returns null if not in hash
      String valTest = getDeviceProperty(propName, true);
      // Example: a cached "Yes" and a new "yes" count as equal, so nothing is written and the
      // stored letter case stays.
      if ((valTest != null) &&
        valTest.equalsIgnoreCase(propVal)){
        DebugOutput.log(cacheDebug, 30, "[DP] " + propName + " is already " + propVal + " on " + this.getDeviceName());
        return;
      }
      if ((propName != null) && (propVal != null)){
      try{
        DebugOutput.log(cacheDebug, 30, "[DP] Caching "+ propName + "=" + propVal + " on " + this.getDeviceName());
        devicePropertiesHash.put(propName, propVal);
      } catch(NullPointerException n){
        DebugOutput.log(deviceDebug, 5, "Null pointer exception adding " + propName + "=" + propVal + " to device properties hash");
      }
    }

    // Non-persistent values live only in the cache. Recording the name while pending keeps
    // writeAllDeviceProperties from saving it during insert.
    if (!persitant){
    DebugOutput.log(cacheDebug, 30, "[DP] wont save in db " + propName + "=" + propVal + " on " + this.getDeviceName());
      if (isDevicePending()){
        propertyCacheNotPers.addElement(propName);
      }
      return;
    }
      // Persistent values set on a pending device stay in the cache until writeAllDeviceProperties
      // stores them during insert.
      if (isDevicePending()){
        return;
      }

    DebugOutput.log(cacheDebug, 30, "[DP]  nto DB with " + propName + "=" + propVal + " on " + this.getDeviceName());


    Connection con = null;
    Statement Stmt = null;

    try {

      con = DatabaseManager.getDefaultDatabase().getConnection("Device.setDeviceProperty ");
      // Prepared statements bind the value and name, so no escaping is needed here. An update that
      // matches no row is followed by an insert of a new row.
      PreparedStatement pStmt = con.prepareStatement(
        "update deviceProperties set PropertyValue=? where DeviceKey=? and PropertyName=?");
      Stmt = pStmt;
      pStmt.setString(1, propVal);
      pStmt.setInt(2, getDeviceDbKey());
      pStmt.setString(3, propName);
      // update the current value if its there
      int cntUpdated = pStmt.executeUpdate();
      Stmt.close();
      Stmt = null;

      if (cntUpdated == 0){
        // insert a line to contain the name and value
         pStmt = con.prepareStatement( "insert into deviceProperties (DeviceKey, PropertyName, PropertyValue) " +
           "Values (?, ?, ?)");
         Stmt = pStmt;
         pStmt.setInt(1, getDeviceDbKey());
         pStmt.setString(2, propName);
         pStmt.setString(3, propVal);

       pStmt.executeUpdate();
          Stmt.close();
          Stmt = null;

      }

    } catch (SQLException e) 
    {

      DebugOutput.log(deviceDebug,
              3,
              "Could not set property value " + propName +  " " +
                      this.getDeviceName() + " " + e);

    } finally
    {
      if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
      if (con != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException sqle) {
        }
      }
    }
  }

  /**
   * Called from insert to flush the cache. Each entry is updated or, when no row matched,
   * inserted, except names recorded as non-persistent. One SQL error stops the remaining entries
   * and is logged.
   */
  protected void writeAllDeviceProperties()
  {
    if(this.devicePropertiesHash.size() == 0)
    {
      return;
    }

    Enumeration keys = devicePropertiesHash.keys();

    Connection con = null;
    Statement Stmt = null;

    try {

      con = DatabaseManager.getDefaultDatabase().getConnection("Device.setDeviceProperty ");

      while (keys.hasMoreElements()){
          String propName = (String) keys.nextElement();
        String propVal = (String) devicePropertiesHash.get(propName);

        if (propVal == null) continue;

        // Names set with persistent false while pending are skipped, so they never reach the
        // table.
        if (propertyCacheNotPers.contains(propName)) continue;


        PreparedStatement pStmt = con.prepareStatement(
          "update deviceProperties set PropertyValue=? where DeviceKey=? and PropertyName=?");
        Stmt = pStmt;
        pStmt.setString(1, propVal);
        pStmt.setInt(2, getDeviceDbKey());
        pStmt.setString(3, propName);
        // update the current value if its there
        int cntUpdated = pStmt.executeUpdate();
        Stmt.close();
        Stmt = null;

        if (cntUpdated == 0){
          // insert a line to contain the name and value
           pStmt = con.prepareStatement( "insert into deviceProperties (DeviceKey, PropertyName, PropertyValue) " +
             "Values (?, ?, ?)");
           Stmt = pStmt;
           pStmt.setInt(1, getDeviceDbKey());
           pStmt.setString(2, propName);
           pStmt.setString(3, propVal);

         pStmt.executeUpdate();
            Stmt.close();
            Stmt = null;

        }
      }

    } catch (SQLException e) 
    {

      DebugOutput.log(deviceDebug,
              3,
              "Could not save all properties " + e);

    } finally
    {
      if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
      if (con != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException sqle) {
        }
      }
    }
  }

  /**
   * Both shorter forms cache and persist. The three-argument form passes true for useCache
   * whatever value it received.
   */
  public void setDeviceProperty(String propName, String propVal, boolean useCache){
    setDeviceProperty(propName, propVal, true, true); // by default, save in DB
  }

  public void setDeviceProperty(String propName, String propVal){
    setDeviceProperty(propName, propVal, true, true); // by default, save in DB
  }

    /**
     * Removes the lower-cased name from the cache, and then from the database unless the device is
     * pending. Unlike the setter, it does not check whether the device is deleted.
     */
    public void deleteDeviceProperty(String propName){

        propName = propName.toLowerCase();

        if (devicePropertiesHash != null)
      devicePropertiesHash.remove(propName);

      if (isDevicePending()){
        return;
      }

      Connection con = null;
      Statement Stmt = null;

      try {
        con = DatabaseManager.getDefaultDatabase().getConnection("Device.deleteDeviceProperty ");
        PreparedStatement pStmt = con.prepareStatement(
          "delete from deviceProperties where DeviceKey=? and PropertyName=?");
        Stmt = pStmt;
        pStmt.setInt(1, getDeviceDbKey());
        pStmt.setString(2, propName);

          pStmt.executeUpdate();
          Stmt.close();
          Stmt = null;
        } catch (SQLException e) 
      {
          DebugOutput.log(deviceDebug,
                  3,
                  "Could remove property from device " + propName + "  " + e);

      } finally
      {
        if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
        if (con != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
          } catch (SQLException sqle) {
          }
        }
      }

    }

    /**
     * Clears the cache, then deletes every deviceProperties row for the key unless the device is
     * pending. deleteDevice calls it after marking the device deleted; a stored device is then
     * DELETED, which isDevicePending does not count, so its rows are removed.
     */
    public void deleteAllDeviceProperties(){
      try {
        if (devicePropertiesHash != null)
          devicePropertiesHash.clear();
      } catch (UnsupportedOperationException u) {
        DebugOutput.log(deviceDebug, 5, "Error clearing device properties cache");
      }

      if (isDevicePending()){
        return;
      }

      Connection con = null;
      Statement Stmt = null;

      try {
         con = DatabaseManager.getDefaultDatabase().getConnection("Device.deleteAllDeviceProperties ");
         Stmt = con.createStatement();
         String delstr = "delete from deviceProperties where DeviceKey=" + getDeviceDbKey();
          Stmt.executeUpdate(delstr);
          Stmt.close();
          Stmt = null;
      } catch (SQLException e) 
      {
          DebugOutput.log(deviceDebug,
                  3,
                  "Could remove all properties from device  " + e);

      }   finally
      {
        if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
        if (con != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
          } catch (SQLException sqle) {
          }
        }
      }
    }

      /** retrieves the devicePropertiesHash
     *
    */

    public Hashtable getDevicePropertiesHash()
    {
      // Returns the live table, not a copy, so changes made through it bypass the database writes.
      return devicePropertiesHash;
    }

    public String getDeviceProperty(String propName) {
      return getDeviceProperty(propName, true); // by default looks in cache
    }

    // looks the property up in the cache only

    public String getDeviceProperty(String propName, boolean useCache){
        // Answers from the cache whatever useCache is. Null is returned both for a property that
        // is not cached and for a deleted device, and callers cannot tell these two cases apart.
        String rVal = null;

        propName = propName.toLowerCase();

        DebugOutput.log(cacheDebug, 30, "[DP] "+ this.getDeviceName() + ".getDeviceProperty(" + propName + "," + useCache + ")");

      if(isDeviceDeleted()){
        return null;
      }

      if (devicePropertiesHash != null) {
        DebugOutput.log(cacheDebug, 30, "[DP] Checking cache for "+ propName + " on " + this.getDeviceName());
        String hashVal = (String) devicePropertiesHash.get(propName);
        if (hashVal != null){
        DebugOutput.log(cacheDebug, 30, "[DP] Returning "+ hashVal + " from cache for " + propName + " on " + this.getDeviceName());

          return hashVal;
        } // null here just means not cached
      }

       DebugOutput.log(cacheDebug, 30, "[DP] Fall through: Returning "+ rVal + " for " + propName + " on " + this.getDeviceName());

       return rVal;

    }

  // loads all device properties from the database into the cache
  private void readPropertiesFromDb(){

    // Called at the end of loadData. Names are lower-cased to match the setter's keys; values keep
    // the form RTRIM gives them. Rows with a null name or value are skipped.
    DebugOutput.log(cacheDebug, 30, "[DP] [ID " + getDeviceDbKey() + "] Reading DB for Properties");


    String rVal = null;
    String rName = null;
    Connection con = null;
    Statement Stmt = null;
    ResultSet rs = null;

    try {
      con = DatabaseManager.getDefaultDatabase().getConnection("Device.getDeviceProperty ");
      Stmt = con.createStatement();
      String selstr = "select RTRIM(PropertyName), RTRIM(PropertyValue) from deviceProperties where DeviceKey=" + getDeviceDbKey();
      rs = Stmt.executeQuery(selstr);

      while (rs.next())
      {
        rName = rs.getString(1);
        rVal = rs.getString(2);
        if (rName != null && rVal != null) {
          if (cacheDebug.check(30)){
          DebugOutput.log(cacheDebug, 30, "     NAME/VAL=" + rName.trim() + "/" + rVal.trim());
          }
          // put replaces any value already cached under the same lower-cased name, so the last
          // such row read wins.
          devicePropertiesHash.put(rName.toLowerCase(), rVal);
        }
      }
      rs.close(); rs = null;
      Stmt.close(); Stmt = null;
    } catch (SQLException e)
      {
        String failStr = "Could not read properties from DB" + e;

        DebugOutput.log(deviceDebug,
            3,
            failStr);
    } finally
    {
      if (rs != null) {try {rs.close(); rs = null;} catch (SQLException sqle){}}
      if (Stmt != null){try {Stmt.close(); Stmt = null;} catch (SQLException sqle){}}
      if (con != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException sqle) {}
      }
    }
  }


    /**
     * Gets a list of devicekeys of devices that have a particular property set. Devicekeys can be used to retrieve the device objects.
     */
    public static List getListOfDevicesThatHaveThisProperty(String propertyName, String propertyValue) {
      // Queries the database, not the caches, so only stored rows are found. The name is matched
      // as given, while setDeviceProperty stores lower-cased names. An error is logged and the
      // keys collected so far are returned.
      Statement myStatement = null;
      Connection myConnection = null;
      ResultSet myResultSet = null;

      // get the list of deviceKeys that match
      List allDevicesThatHaveThisProperty = new ArrayList();

      try {
        myConnection = DatabaseManager.getDefaultDatabase().getConnection("Identification.miDevIDRequestor:556");
        myStatement = myConnection.createStatement();
        // String.valueOf turns a null argument into the text "null" before sqlSafeThis; both
        // values are placed inside quotes.
        myResultSet = myStatement.executeQuery("select devicekey from deviceproperties where propertyname='" +
                                               InvalidCharCheck.sqlSafeThis(String.valueOf(propertyName)) +
                                               "' and propertyvalue='" +
                                               InvalidCharCheck.sqlSafeThis(String.valueOf(propertyValue)) +
                                               "'");

        while (myResultSet.next()) {
          allDevicesThatHaveThisProperty.add(new Integer(myResultSet.getInt("DeviceKey")));
        }
        myResultSet.close();
      }
      catch (SQLException myException) {
        DebugOutput.log(deviceDebug, 5,
                       "setAssociationsForTheListOfAssociatedDevices failed to produce a list of devicekeys  " +
                       myException);
      }
      finally {
        if (myResultSet != null) {
          try {
            myResultSet.close();
          }
          catch (SQLException myException) {
          }
        }
        if (myStatement != null) {
          try {
            myStatement.close();
          }
          catch (SQLException myException) {
          }
        }
        if (myConnection != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
          }
          catch (SQLException myException) {
          }
        }
      }
      return allDevicesThatHaveThisProperty;
    }

    /**
     * Null becomes empty. This value is the ProductName column of the devices row, so it marks
     * that row dirty.
     */
    public void setProductModel(String productModel)
    {
      if (productModel == null)
      {
        myProductName = "";
      } else {
        myProductName = productModel;
      }
      myDeviceTableDirty = true;
    }

    public String getProductModel()
    {
      return myProductName;
    }

    // SERIAL NUMBER

    public void setSerialNumber(String nodeSerialNumber)
    {
      // Like every extended-info setter below, this sets myDeviceInfoExUpdated even when the value
      // is unchanged, so the next update() rewrites DB_DeviceInfoEx and sends a modified event.
      if (nodeSerialNumber == null)
      {
        mySerialNumber = "";
      } else
      {
        mySerialNumber = nodeSerialNumber;
      }

      myDeviceInfoExUpdated = true;

    }

    public String getSerialNumber()
    {
      return mySerialNumber;
    }

    // PRODUCT ID
    public void setProductId(String nodeProductId)
    {
      if (nodeProductId == null)
      {
        myProductId = "";
      } else
      {
        myProductId = nodeProductId;
      }

      myDeviceInfoExUpdated = true;
    }

    public String getProductId()
    {
      return myProductId;
    }

    // OS NAME
    public void setOSName(String OSName)
    {
      if (OSName == null)
      {
        myOSName = "";
      }else
      {
        myOSName = OSName;
      }
      myDeviceInfoExUpdated = true;
    }

    public String getOSName()
    {
      return myOSName;
    }

    // OS TYPE
    public void setOSType(String OSType)
    {
      if (OSType == null)
      {
        myOSType = "";
      } else
      {
        myOSType = OSType;
      }
      myDeviceInfoExUpdated = true;
    }

    public String getOSType()
    {
      return myOSType;
    }

    // OS VERSION
    public void setOSVersion(String OSVersion)
    {
      if (OSVersion == null)
      {
        myOSVersion = "";
      } else
      {
        myOSVersion = OSVersion;
      }
      myDeviceInfoExUpdated = true;
    }

    public String getOSVersion()
    {
      return myOSVersion;
    }

    // OS DESC

    public void setOSDescription(String OSDescription)
    {
      if (OSDescription == null)
      {
        myOSDescription = "";
      } else
      {
        myOSDescription = OSDescription;
      }
      myDeviceInfoExUpdated = true;
    }

    public String getOSDescription()
    {
      return myOSDescription;
    }

    /**
     * Converts the stored numeric value back through DeviceStatusType.
     */
    public  DeviceStatusType getOverallStatus()
    { 
      return DeviceStatusType.getStatusTypeByVal(overallStatus);
    }

    // OS VENDOR

    public void setOSVendor(String OSVendor)
    {
      if (OSVendor == null)
      {
        myOSVendor = "";
      } else
      {
        myOSVendor = OSVendor;
      }
      myDeviceInfoExUpdated = true;
    }

    public String getOSVendor()
    {
      return myOSVendor;
    }

    // TRUST STATUS

    public void setTrustStatus(Boolean trustStatus)
    {
      // Null becomes false. The value is written as 1 or 0 when an existing DB_DeviceInfoEx row is
      // updated.
      if (trustStatus == null)
      {
        myTrustStatus = new Boolean(false);
      } else
      {
        myTrustStatus = trustStatus;
      }
      myDeviceInfoExUpdated = true;
    }

    public Boolean getTrustStatus()
    {
      return myTrustStatus;
    }

	/**
	 * Reads the enclosure name for type 14 and the rack name otherwise from devContainerAndRole,
	 * then resolves it through getDeviceByName(String). A missing row, a null name or a name that
	 * matches no cached device gives null.
	 */
	public Device getContainer(int devType)
	{
		Device dev = null; 
		String queryString;
		if (devType == 14) {
			queryString = "select RTRIM(EnclosureName) from devContainerAndRole where DeviceKey = " + getDeviceDbKey();
		} else {
			queryString = "select RTRIM(RackName) from devContainerAndRole where DeviceKey = " + getDeviceDbKey();
		}
		Connection myConnection = null;
		Statement stmt = null;
		ResultSet rSet = null;

    try {

      myConnection = DatabaseManager.getDefaultDatabase().getConnection("Device.Device.getContainer()");
      stmt = myConnection.createStatement();
		rSet = stmt.executeQuery(queryString); 
		if (rSet.next()) {
			String devString = rSet.getString(1); 
			// The name passes through getDeviceByName(String), which tries every subclass key
			// form.
			if (devString != null) {
				devString.trim();
				dev = getDeviceByName(devString);
			}
		}
    } catch (SQLException e) 
	{
      e.printStackTrace();
    } finally
    {
      try {
        rSet.close();
        stmt.close();
        DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
      } catch (SQLException sqle) {}
    }
	return dev;
}

    /**
     * Writes the extended device info (serial number, OS data, trust status) to the database.
     */
    protected void updateDeviceInfoExInformation()
    {
      // Skips pending and deleted devices. Checks whether a DB_DeviceInfoEx row exists: an
      // existing row is updated, and otherwise a new one is inserted with zero memory and empty
      // ROM version, asset tag and cluster name. The method ends with markDeviceInfoAsChanged,
      // even after an SQL error.
      if (isDeviceDeleted()) return;
      if (isDevicePending()) return;
      Statement myStatement = null;
      Connection myConnection = null;
      ResultSet myResultSet = null;
      try 
      {
        // UpdateTime in the insert uses the database's own current-time function, chosen by the
        // dbType setting: getDate() by default and current_timestamp for PostgreSQL.
        String dbType = GlobalSettings.getProperty("dbType", "MSSQL");
        String dateStr = "getDate()";
        if (dbType.equalsIgnoreCase("PostgreSQL")) {
          dateStr = "current_timestamp";
        }

        myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.updateDeviceInfoExInformation()");
        myStatement = myConnection.createStatement();
        myResultSet = myStatement.executeQuery("select DeviceKey from DB_DeviceInfoEx where DeviceKey=" + getDeviceDbKey());
        StringBuffer insertRequest = new StringBuffer(512);
        if (myResultSet.next())
        {
          // row exists, use update
          myResultSet.close();
          myResultSet = null;
          myStatement.close();
          myStatement = null;

          myStatement = myConnection.createStatement();
          insertRequest.append("update DB_DeviceInfoEx set ");
          insertRequest.append("SerialNumber = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(mySerialNumber));
          insertRequest.append("', ProductId = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myProductId));
          insertRequest.append("', OSName = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSName));
          insertRequest.append("', OSDescription = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSDescription));
          insertRequest.append("', OSVersion = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSVersion));
          insertRequest.append("', OSVendor = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSVendor));
          insertRequest.append("', OSType = '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSType));
          insertRequest.append("', TrustStatus = ");
          // myTrustStatus is unboxed here and written as 1 for true, 0 for false.
          if (myTrustStatus)
          {
            insertRequest.append("1");
          } else
          {
            insertRequest.append("0");
          }
          insertRequest.append(" where DeviceKey = ");
          insertRequest.append(getDeviceDbKey());
          myStatement.executeUpdate(insertRequest.toString());
        } else
        {
          // update using an insert
          myResultSet.close();
          myResultSet = null;
          myStatement.close();
          myStatement = null;

          myStatement = myConnection.createStatement();
          // The insert does not list TrustStatus, so that column takes whatever default the table
          // defines.
          insertRequest.append("insert into DB_DeviceInfoEx (DeviceKey, UpdateTime, ");
          insertRequest.append("TotalMemory, ROMVersion, SerialNumber, ProductId, AssetTag, ClusterName, OSName, OSVersion, OSType, OSDescription, OSVendor) ");
          insertRequest.append("values (" + getDeviceDbKey());
          insertRequest.append("," + dateStr + ",");
          insertRequest.append("0, '', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(mySerialNumber));
          insertRequest.append("', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myProductId));
          insertRequest.append("', '', '', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSName));
          insertRequest.append("', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSVersion));
          insertRequest.append("','" );
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSType));
          insertRequest.append("', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSDescription));
          insertRequest.append("', '");
          insertRequest.append(InvalidCharCheck.sqlSafeThis(myOSVendor));
          insertRequest.append("')");
          myStatement.executeUpdate(insertRequest.toString());
        }
      } catch (SQLException myException)
      {
        DebugOutput.log(deviceDebug, 5,
                       "failed to update product name " + myException);

      }  finally
      {
        if (myResultSet != null){
          try {
            myResultSet.close();
          } catch (SQLException myException){}
        }
        if (myStatement != null) {
          try {
            myStatement.close();
          } catch (SQLException myException) {
          }
        }
        if (myConnection != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
          } catch (SQLException myException) {
          }
        }
      }
      markDeviceInfoAsChanged();
    }

    /**
     * Called from loadData. With no row, the in-memory values stay as they are. Values read from
     * the row can be null, unlike the empty strings that the setters enforce.
     */
    protected void loadDeviceInfoExInformation()
    {
      Statement myStatement = null;
      Connection myConnection = null;
      ResultSet myResultSet = null;

      try {
        StringBuffer sqlTxt = new StringBuffer(250);

        myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.loadDeviceInfoExInformation()");
        myStatement = myConnection.createStatement();
        sqlTxt.append("select  RTRIM(SerialNumber), RTRIM(OSName), RTRIM(OSType), RTRIM(OSVersion), RTRIM(OSDescription), RTRIM(OSVendor), TrustStatus, RTRIM(ProductID)  ");
        sqlTxt.append("  from DB_DeviceInfoEx where DeviceKey = ");
        sqlTxt.append(getDeviceDbKey());
        myResultSet = myStatement.executeQuery(sqlTxt.toString());

        if (myResultSet.next())
        {
          mySerialNumber = myResultSet.getString(1);
          myOSName = myResultSet.getString(2);
          myOSType = myResultSet.getString(3);
          myOSVersion = myResultSet.getString(4);
          myOSDescription = myResultSet.getString(5);
          myOSVendor = myResultSet.getString(6);
          int tmpInt = myResultSet.getInt(7);
          myProductId = myResultSet.getString(8);

          // Any non-zero TrustStatus counts as true.
          if (tmpInt != 0)
          {
            myTrustStatus = new Boolean(true);
          } else
          {
            myTrustStatus = new Boolean(false);
          }

        }
        myResultSet.close();


      } catch (SQLException myException)
      {
        DebugOutput.log(deviceDebug, 5,
                       "failed to get product name and other DB device Info " + myException);
      }  finally
      {
        if (myResultSet != null){
        try {
          myResultSet.close();
        } catch (SQLException myException){}
        }
        if (myStatement != null) {
          try {
            myStatement.close();
          } catch (SQLException myException) {
          }
        }
        if (myConnection != null) {
          try {
            DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
          } catch (SQLException myException) {
          }
        }
      }

    }

    /**
     * This method stores the rack and enclosure containing the device
     * @param rackName
     * @param enclosureName
     */
    public void updateDevContainerAndRole(String rackName, String enclosureName)
    {
      // Pending and deleted devices are ignored. Each name is checked against the device caches
      // first, and a name that resolves to no device is saved as empty. Example: an unknown rack
      // R7 and a known enclosure E2 store RackName "" and EnclosureName E2. The method ends with
      // markDeviceInfoAsChanged.
      if (this.isDeviceDeleted()) return;
      if (this.isDevicePending()) return;
      // Check to see if the racks and enclosures are actually defined

      Device dev = getDeviceByName(rackName);
      // getDeviceByName returns null for a null name, so a null argument is also stored as empty.
      if (dev == null) rackName = "";

      dev = getDeviceByName(enclosureName);
      if (dev == null) enclosureName = "";


      Statement myStatement = null;
      Connection myConnection = null;
      ResultSet myResultSet = null;

    try {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.updatedevContainerAndRole()");
      myStatement = myConnection.createStatement();
      myResultSet = myStatement.executeQuery("select * from devContainerAndRole where DeviceKey=" + getDeviceDbKey());
      if (myResultSet.next())
      {
        myResultSet.close();
        myResultSet = null;
        myStatement.close();
        myStatement = null;

        // The row exists, so only the two container names change; ContainerChain and ServerRole
        // keep their values.
        PreparedStatement pStmt = myConnection.prepareStatement(
            "update devContainerAndRole set EnclosureName=?, RackName=? where DeviceKey=?");
        myStatement = pStmt;
        pStmt.setString(1, enclosureName);
        pStmt.setString(2, rackName);
        pStmt.setInt(3, getDeviceDbKey());
        pStmt.executeUpdate();
      } else
      {
        myResultSet.close();
        myResultSet = null;
        myStatement.close();
        myStatement = null;

        PreparedStatement pStmt = myConnection.prepareStatement(
            "insert into devContainerAndRole (DeviceKey, EnclosureName , RackName ,ContainerChain , ServerRole ) " +
            "values(?, ?, ?, '', '')");
        myStatement = pStmt;
        pStmt.setInt(1, getDeviceDbKey());
        pStmt.setString(2, enclosureName);
        pStmt.setString(3, rackName);
        pStmt.executeUpdate();
      }

    } catch (SQLException myException)
  {
      DebugOutput.log(deviceDebug, 5,
                     "failed to update devContainerAndRole " + myException);
    }  finally
    {
      if (myResultSet != null){
        try {
          myResultSet.close();
        } catch (SQLException myException){}
        }
      if (myStatement != null) {
        try {
          myStatement.close();
        } catch (SQLException myException) {
        }
      }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {
        }
      }
    }

    markDeviceInfoAsChanged();
  } 

  /**
   * Makes sure the device has a devContainerAndRole row. An existing row has only ContainerChain
   * cleared; otherwise a row with every field empty is inserted. The method ends with
   * markDeviceInfoAsChanged.
   */
  public void updateDevContainerAndRole()
  {
    if (this.isDeviceDeleted()) return;
    if (this.isDevicePending()) return;

    Statement myStatement = null;
    Connection myConnection = null;
    ResultSet myResultSet = null;
    try 
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.updatedevContainerAndRole()");
      myStatement = myConnection.createStatement();
      myResultSet = myStatement.executeQuery("select * from devContainerAndRole where DeviceKey=" + getDeviceDbKey());
      if (myResultSet.next())
      {
        myResultSet.close();
        myResultSet = null;
        myStatement.close();
        myStatement = null;

        // Enclosure, rack and server role in the existing row are left untouched.
        myStatement = myConnection.createStatement();
        myStatement.executeUpdate("update devContainerAndRole set ContainerChain ='' where DeviceKey=" +
            getDeviceDbKey());
      } else
      {
        myResultSet.close();
        myResultSet = null;
        myStatement.close();
        myStatement = null;

        myStatement = myConnection.createStatement();
        myStatement.executeUpdate("insert into devContainerAndRole (DeviceKey, EnclosureName , RackName ,ContainerChain , ServerRole ) " +
            "values(" + getDeviceDbKey() + ", '','','','')");
      }

    } catch (SQLException myException)
    {
      DebugOutput.log(deviceDebug, 5,
                     "failed to update devContainerAndRole " + myException);
    }  finally {
      if (myResultSet != null) {
        try {
          myResultSet.close();
        } catch (SQLException myException) {}
        }
      if (myStatement != null) {
        try {
          myStatement.close();
        } catch (SQLException myException){}
        }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {}
        }
    }

    markDeviceInfoAsChanged();

  }

  // SERVER ROLE

  public String getServerRole()
  {
    return ServerRole;
  }

  /**
   * Pending and deleted devices are ignored. Memory changes only when the role differs. With
   * updateDb the new role is also written, which needs the row to exist already, because the
   * statement is an update.
   */
  public void setServerRole(String newRole, boolean updateDb)
  {
    if (this.isDeviceDeleted()) return;
    if (this.isDevicePending()) return;

    if (!ServerRole.equals(newRole))
    {
      ServerRole = newRole;
      if (updateDb)
      {
        DatabaseUtils.executeUpdate("update devContainerAndRole set ServerRole = '" +
            InvalidCharCheck.sqlSafeThis(ServerRole) + "' where deviceKey = '" + getDeviceDbKey() + "'");
      }
    }
  }


  /**
   * Reads ServerRole for a stored device. With no row it calls updateDevContainerAndRole, which
   * inserts an empty row, and ServerRole keeps its previous value.
   */
  public void loadDevContainerAndRole()
  {
    if (this.isDeviceDeleted()) return;
    if (this.isDevicePending()) return;
    Statement myStatement = null;
    Connection myConnection = null;
    ResultSet myResultSet = null;

    try {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.devContainerAndRole()");
      myStatement = myConnection.createStatement();
      myResultSet = myStatement.executeQuery("select  RTRIM(ServerRole)  from devContainerAndRole where DeviceKey=" +
        getDeviceDbKey());

      if (myResultSet.next())
      {
        ServerRole = myResultSet.getString(1);
      } else
      {
        // The missing row is created here, so the next load finds a row.
        updateDevContainerAndRole();

      }

    } catch (SQLException myException)
    {
      DebugOutput.log(deviceDebug, 5,
                     "failed to load devContainerAndRole " + myException);
    }  finally
    {
      if (myResultSet != null) {
        try {
          myResultSet.close();
        } catch (SQLException myException) {}
        }
      if (myStatement != null) {
        try {
          myStatement.close();
        } catch (SQLException myException){}
        }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {}
        }
    }

  }

  /**
   * Inserts the audit row from the in-memory fields. loadData uses it when the row is missing, and
   * insert uses it for a new device. Errors are logged.
   */
  private void insertDeviceMxObjectValues()
  {
    Statement stmt = null;
    Connection myConnection = null;

    try 
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.insertDeviceMxObjectValues()");
      stmt = myConnection.createStatement();

      StringBuffer sqlStr = new StringBuffer(250);
      sqlStr.append("insert into deviceMxObjValues (deviceKey, createdBy, createdTime, modifiedBy, modifiedTime) values (");
      sqlStr.append(getDeviceDbKey());
      sqlStr.append( ", '");
      sqlStr.append(myCreatedBy);
      sqlStr.append( "' , ");
      sqlStr.append(myCreatedTime);
      sqlStr.append( ", '");
      sqlStr.append(myModifiedBy);
      sqlStr.append( "' , ");
      sqlStr.append(myModifiedTime);
      sqlStr.append(")");
      stmt.executeUpdate(sqlStr.toString());
      stmt.close();
      stmt = null;

    } catch (SQLException myException)
    {
      DebugOutput.log(deviceDebug, 5,
                     "failed to load devContainerAndRole " + myException);
    }  finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException myException) {}
        }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {}
        }
    }
  }

  /**
   * Writes only modifiedBy and modifiedTime, and skips pending and deleted devices. Without an
   * existing row the update changes nothing.
   */
  private void updateDeviceMxObjectValues()
  {

    if (this.isDeviceDeleted()) return;
    if (this.isDevicePending()) return;

    Statement stmt = null;
    Connection myConnection = null;

    try 
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.updateDeviceMxObjectValues()");
      stmt = myConnection.createStatement();

      StringBuffer sqlStr = new StringBuffer(250);
      sqlStr.append("update deviceMxObjValues set  modifiedBy = '");
      sqlStr.append(myModifiedBy);
      sqlStr.append( "', modifiedTime=");
      sqlStr.append(myModifiedTime);
      sqlStr.append(" where DeviceKey = ");
      sqlStr.append(getDeviceDbKey());
      stmt.executeUpdate(sqlStr.toString());
      stmt.close();
      stmt = null;

    } catch (SQLException myException)
    {
      DebugOutput.log(deviceDebug, 5,
                     "failed to load devContainerAndRole " + myException);
    }  finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException myException) {}
        }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {}
        }
    }
  }

  /**
   * Called from deleteDevice for stored devices only; errors are logged.
   */
  private void removeDeviceMxObjectValues()
  {
    Statement stmt = null;
    Connection myConnection = null;
    try 
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("device.removeDeviceMxObjectValues()");
      stmt = myConnection.createStatement();

      StringBuffer sqlStr = new StringBuffer(250);
      sqlStr.append("delete from deviceMxObjValues where DeviceKey = ");
      sqlStr.append(getDeviceDbKey());
      stmt.executeUpdate(sqlStr.toString());
      stmt.close();
      stmt = null;

    } catch (SQLException myException)
    {
      DebugOutput.log(deviceDebug, 5,
                     "failed to load devContainerAndRole " + myException);
    }  finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException myException) {
        }
      }
      if (myConnection != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        } catch (SQLException myException) {
        }
      }
    }

  }

  /**
   *
   * This method checks to see if the productType is one of the
   * networking product types.
   *
   */

  public boolean isNetworkingProduct(int productId)
  {
    // Checks the ordinal passed in, not this device's own product type.
    if ((productId == 5) ||
        (productId == 8) ||
        (productId == 9) ||
        (productId == 10) )
    {
      return true;
    }

    return false;
  }

  /**
   * Sets the status string of all the supported MIBs, 8 characters per MIB id.
   */
  public void setMibStatusArray(String theMibStatusArray) {
    cpqMibStatusArray = theMibStatusArray;
  }

  /**
   * Returns the status string of all the supported MIBs, 8 characters per MIB id.
   */
  public String getMibStatusArray() {
   return cpqMibStatusArray;
  }

  /**
   *
   * This method determines if the MIB is supported by the agent
   * returns TRUE if MIB Supported
   * returns FALSE if MIB NOT SUPPORTED
   *
   */
  public boolean checkMibStatusArrayForMib(int cpqMibId)
  {
    // Each MIB id owns 8 characters of the string. An all-zero block, a string too short to hold
    // the block, null or "ERROR" all mean not supported.
    if (cpqMibStatusArray == null || cpqMibStatusArray.equals("ERROR"))
    {
      return false;
    }
    try
    {
      // Example: id 3 reads characters 24 to 31, so the string needs at least 32 characters. Any
      // block other than eight zeros counts as supported.
      int desiredPos = cpqMibId * 8;
      if(cpqMibStatusArray.length() < desiredPos + 8)
      {
        return false;
      }
      String mibStr = cpqMibStatusArray.substring(desiredPos,desiredPos+8);
      if(mibStr.equals("00000000"))
      {
        return false;
      }
      else
      {
        DebugOutput.log(deviceDebug, 15,
                              "Device = " + getDeviceName() +
                              " supports MIB id " + cpqMibId+
                              " mibStr "+mibStr);

        return true;
      }
    }
    catch(Exception ex)
    {
      DebugOutput.log(deviceDebug, 5,
          "Checking MibStatArray for MIB ID " + cpqMibId + " ex "+ex);
    }
    return false;
  }

    /**
     * Summarises name, key, type ordinal, working address, state and status; convertHashToHtml
     * uses it for the debug pages.
     */
    public String toString() {
        StringBuffer retStr = new StringBuffer(256);
        retStr.append(deviceName);
        retStr.append(" (");
    retStr.append(deviceDbKey);
        retStr.append(")");

        retStr.append(" Node TYPE=" );
        retStr.append(deviceProductType);

        if (getWorkingAddress() != null) {
            retStr.append(" Address=" );
            retStr.append(getWorkingAddress());
        }

        retStr.append(" DB State=");
        // The order of the checks matters: ADDING is reported as in the database, and
        // DELETED_FROMPENDING as pending.
        if (isDeviceInDB()) {
            retStr.append("In database");
        } else if (this.isDevicePending()) {
            retStr.append("Pending");
        } else if (this.isDeviceDeleted()) {
            retStr.append("Deleted");
        }

        retStr.append(" overallStatus=");
        retStr.append(overallStatus);

        if (isTempDevice) {
            retStr.append(" Is a tempDevice!");
        }

        return retStr.toString();
    }

    /**
     * Prints a few identity fields to standard output; the type label comes from ApiUtility for
     * the "en" locale.
     */
    public void displayDeviceInfoForDebug() {

        System.out.println("\n\n==============================");
        System.out.println("DEVICE NAME:                   " + deviceName);
        System.out.println("\n==============================");
        System.out.println("DEVICE MX GUID:                " + myGuid);
        System.out.println("DEVICE AGENT GUID:             " + agentBasedGuid);

        System.out.println("DEVICE TYPE:                   " + ApiUtility.getAString("NodeTypesEnum", "dynamicOrdMap", String.valueOf(deviceProductType), "en",""));

        String temp = "";

        System.out.println("DEVICE DISCOVERED:          " + discoveredDateAndTime);

    }

    /**
     * The three getAll*Entries methods dump one index each, as HTML table rows, through
     * convertHashToHtml.
     */
    public static void getAllNameEntries(JspWriter out) {

        convertHashToHtml(ourHashDeviceByName, out);

    }

    public static void getAllGuidEntries(JspWriter out) {

        convertHashToHtml(ourAgentGuidHash, out);

    }

     public static void getAllDevKeyEntries(JspWriter out) {

        convertHashToHtml(ourHashDeviceById, out);

    }

    /**
     * Writes one table row per entry, with the key and the device's toString. Only the row tags
     * are written; the surrounding table is left to the caller. A write error skips that row.
     */
    protected static void convertHashToHtml(Hashtable h, JspWriter out) {
        Enumeration hKeys = h.keys();
        while (hKeys.hasMoreElements()) {
            Object keyObj = hKeys.nextElement();
            Device d = (Device) h.get(keyObj);
            try {
            // put all info in a table.
                out.write("<tr><td>");
                out.write(keyObj.toString());
                out.write("</td><td>");
                out.write(d.toString());
                out.write("</td></tr>");
            } catch (Exception ex) {
                ; // nothing
            }

        }

    }


    // default implementations, overridden by the device subclasses
    public int getSnmpEnabledVal(){return DEVICE_SNMPENABLED_UNKNOWN;}
    /**
     * Subclasses override these. In the base class, setters and some getters print the current
     * stack and change nothing, and getters return neutral values such as UNKNOWN, 0, null or
     * empty text.
     */
    public int getDmiEnabled(){return DEVICE_DMIENABLED_UNKNOWN;}
    public int getWbemEnabled(){return DEVICE_WBEMENABLED_UNKNOWN;}
    public int getHttpEnabled(){return DEVICE_HTTPENABLED_UNKNOWN;}
    public int getSnmpEnabled(){return DEVICE_SNMPENABLED_UNKNOWN;}
    /**
     * Null here makes getDeviceNameStandard return null and toString leave out the address for
     * devices without one.
     */
    public String getWorkingAddress(){return null;}
    public void setActiveIpAddress(int nIndex){ Thread.dumpStack();}
    public void setActiveIpAddress(int nIndex, boolean force){Thread.dumpStack();}
    public int getIpAddressCount(){return 0;}
    public int getIsIpAddressable(){return 0;}
    public String getIpAddress(int nIndex) {return null;}
    public String getPrimaryAddress(){return "";}
    public void setPrimaryAddress(String primaryAddress){}

    public String[] getAllIpAddresses(){return null;}
    public long getIPAddressNumber(int nIndex){return 0L;}
    public void removeIpAddress(String address){Thread.dumpStack();}
    public void removeIpAddress(int nIndex){}
    public void setIpxAddress(String ipxAddress){Thread.dumpStack();}
    public int getIpxAddressCount(){return 0;}

    public int getIsIpxAddressable(){return 0;}
    public String getIpxAddress(int nIndex){return null;}
    public String[] getAllIpxAddresses(){return null;}
    public void removeIpxAddress(String ipxAddress){}
    public void removeIpxAddress(int nIndex){}
    public int getMACAddressCount(){return 0;}
    public String[] getMACAddresses(){return null;}
    public boolean getHasAttemptedToUnregisterHttpAD(){return false;}
    public void setHasAttemptedToUnregisterHttpAD(){Thread.dumpStack();}
    public boolean Ping(){Thread.dumpStack(); return false;}
    public void setSsoSupport(String ssoSupport){Thread.dumpStack();}
    public int getSsoSupport(){return 0;}
    public int getSteSupport(){return 0;}
    public void setSteSupport(String ssoSupport){Thread.dumpStack();}
    public boolean getSslEnabled(){return false;}
    public void setSslEnabled(boolean v){Thread.dumpStack();}

    public String getSnmpControlCommunityString(){return null;}
    public String getSnmpMonitorCommunityString(){return null;}
    public void setSnmpMonitorCommunityString(String s){Thread.dumpStack();}
    public void	setSnmpControlCommunityString(String s){Thread.dumpStack();}
    public int getSnmpNetworkTimeout(){return 0;}
    public int getSnmpRetries(){return 0;}
    public void	setSnmpNetworkTimeout(int v){Thread.dumpStack();}
    public void setSnmpRetries(int v){Thread.dumpStack();}



   public void setSnmpEnabled(int snmpEnabledInt){Thread.dumpStack();}
   public void setSnmpVersionString(String dmiVer) {Thread.dumpStack();}
   public String getSnmpVersionString() {Thread.dumpStack(); return "";}

   public void setHttpEnabled(int snmpEnabledInt){Thread.dumpStack();}


   public void setDmiEnabled(int dmiEnabledInt){Thread.dumpStack();}
   public void setDmiVersionString(String dmiVer) {Thread.dumpStack();}
   public String getDmiVersionString() {Thread.dumpStack(); return "";}

   public void getMagPacData(Vector v){}
   public void saveMagPacData(String s1, String s2, String s3, String s4){Thread.dumpStack();}

   public void setWbemVersionString(String wbemVer) {Thread.dumpStack();}
   public String getWbemVersionString() {Thread.dumpStack(); return "";}

   public void setSSHVersionString(String sshVer) {Thread.dumpStack();}
   public String getSSHVersionString() {Thread.dumpStack(); return "";}
   public void setSSHEnabled(int sshEnabledInt){Thread.dumpStack();}
   public int getSSHEnabled(){Thread.dumpStack(); return 0;}

   public void setSMHVersionString(String smhVer) {Thread.dumpStack();}
   public String getSMHVersionString() {Thread.dumpStack(); return "";}
   public void setSMHEnabled(int smhEnabledInt){Thread.dumpStack();}
   public int getSMHEnabled(){Thread.dumpStack(); return 0;}

}
