/*
 * Keeps a managed device's IP and IPX addresses, its protocol flags and version strings, and its
 * SNMP and ICMP polling settings, and mirrors them in the deviceProtocolInfo, IPAddress,
 * IPXAddress and deviceSnmpSettings tables. Two static hash tables, shared by every instance, map
 * an address string to the device holding it; the address setters fill them and the delete and
 * remove paths clear them. A device starts with global defaults, then either loadData() reads its
 * rows or insert() writes them, and address additions and reorders reach the database only after
 * that; update() later writes the protocol and settings rows when their dirty flags are set.
 * Per-device SNMP community strings and the WBEM user and password live in the node access
 * controller, and a defaults bit mask chooses between them and the global defaults. PingDetail()
 * probes addresses in order and, for a stored device, moves a responding IP to the front and asks
 * discovery to run again.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.controllers.MxWMIProxyController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.protocol.dns.InetAddressXe;
import com.hp.mx.core.protocol.ipx.IpxConfigRequest;
import com.hp.mx.core.protocol.reachable.Reachable;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.wmiproxymanager.MxUndefinedWMIProxyException;
import com.hp.mx.core.wmiproxymanager.MxWMIProxy;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseUtils;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxDefaultUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * A device reachable by IP or IPX address, with its protocol and SNMP/ICMP settings.
 **/
public class AddressableDevice extends Device 
{
	
    /**
     * Ordered list: position 0 is the IP that getWorkingAddress and PingDetail try first, and
     * setActiveIpAddress reorders it by swapping into that slot. Most accesses below lock on the
     * list object itself.
     */
    private List ipTable;		/* List of all IP addresses */
    /**
     * IPX counterpart of ipTable. PingDetail tries these only after every IP address has failed,
     * and setIpxAddress creates the list if it is null.
     */
    private List ipxTable;		/* List of all IPX addresses */
	
	private boolean	activeDiscoveryFlag;
	private boolean	updateSnmpFlag;
	private boolean	postDeviceIdFlag;
	/**
	 * Set by the protocol setters whenever a stored value changes, and by update(boolean).
	 * loadData() and a successful update() clear it, so a failed UPDATE leaves the row pending for
	 * the next call.
	 */
	private boolean	myProtocolTableDirty=true;	/* DB update required, write to DB in update flag */
    /**
     * One-way flag: setHasAttemptedToUnregisterHttpAD() sets it, and nothing in this class clears
     * it again.
     */
    private boolean	sentOneHTTPADUnregister = false; /* Does the device have a HttpAD repository entry that */
						                                /* has been removed already? */
	
	
	private String	myPrimaryAddress = "";
	
    /**
     * While false, the address setters change only memory and skip the database. loadData() relies
     * on this so that reading rows back does not rewrite them. insert() sets it to true at the end,
     * and loadData() does so once the address and settings rows were read.
     */
    private boolean        deviceIsLoaded = false;      /* Set once the device data has been loaded or inserted */
    
	/**
	 * Per-device timing values. The getters return them only while the matching USE_DEFAULT bit in
	 * myDefaultsMask is clear; while the bit is set they read the global setting instead. All four
	 * are written to deviceSnmpSettings by dbUpdateSnmpSettings and dbInsertSnmpSettings.
	 */
	private int	mySnmpTimeout;
	private int	mySnmpRetries;
    private int myIcmpTimeout;
    private int myIcmpRetries;
	
    /**
     * Bit set of the USE_DEFAULT_ flags below; a set bit makes the matching getter use the global
     * value or the default credential. It is stored as defaultProtoMask in deviceSnmpSettings, and
     * only a real change through setDefaultsMask or clearDefaultsMask marks that table dirty.
     */
    private int myDefaultsMask;
    
    /**
     * Single-bit flags, each a distinct power of two, so they can be combined with | and tested
     * one at a time by getDefaultsMask. For example, a mask of 0x0005 holds USE_DEFAULT_SNMP_READ
     * and USE_DEFAULT_SNMP_TIMEOUT.
     */
    public static int USE_DEFAULT_SNMP_READ = 0x0001;
    public static int USE_DEFAULT_SNMP_WRITE = 0x0002;
    public static int USE_DEFAULT_SNMP_TIMEOUT = 0x0004;
    public static int USE_DEFAULT_SNMP_RETRIES = 0x0008;
    public static int USE_DEFAULT_ICMP_TIMEOUT = 0x0010;
    public static int USE_DEFAULT_ICMP_RETRIES = 0x0020;
	
    /**
     * These two bits choose between the per-device wbem credential and the default wbem credential
     * in getWbemUserName and getWbemPassword.
     */
    public static int USE_DEFAULT_WBEM_USER = 0x0040;
    public static int USE_DEFAULT_WBEM_PASSWORD = 0x0080;
	
    /**
     * Time in milliseconds when the last PingDetail started, and the result it stored. Ping()
     * returns lastPingState unchanged for calls made within one second of lastPingTime.
     */
    private long lastPingTime = 0;
    private boolean lastPingState = false;
	
    // For All system instances
    private static Hashtable hashDeviceByIpAddress; // Quick System Lookup Hash table
	
    /**
     * Shared by all instances and keyed by the IPX address string exactly as given, because
     * setIpxAddress does not trim it. The device that last called setIpxAddress for an address
     * owns its entry.
     */
    private static Hashtable hashDeviceByIpxAddress; // Quick System Lookup Hash table
	
    /**
     * Set by initStatics(). The credential methods, loadData() and deleteDevice() all call through
     * it, so initStatics() has to run before them.
     */
    private static MxNodeAccessController ourNodeAccessController = null;
    /**
     * Default wbem credential kept while getIsLoadingCache() is true, so a bulk load can reuse one
     * answer instead of asking the controller for each device. getDefaultWbemUserName and
     * getDefaultWbemPassword share it.
     */
    private static MxDefaultCredential ourCachedDefCred = null;
	
    /**
     * Fetched lazily by checkWmiProxyCtrl() on the first proxy lookup, then kept for all
     * instances.
     */
    private static MxWMIProxyController ourWbemProxyController =  null;

    /**
     * Result codes of PingDetail(). Ping() turns PING_NO_RESP into false and each of the other
     * three into true.
     */
    public static int PING_NO_RESP = 0;         // nothing responds
    public static int PING_IPRESP_NOCHANGE = 1; // got IP response at index 0
    public static int PING_IPRESP_CHANGE = 2;   // got IP response at non-zero index
    public static int PING_IPXRESP_NOCHANGE = 3;// got IPX response
	
    /**
     * Replaces both address lookup tables and sets the name prefix used by the TDN helpers, so
     * calling it again drops every registered address. The access controller is set only by a call
     * that succeeds; a failure is logged, and the next call tries again because the field is still
     * null.
     */
    protected static void initStatics()
    {
        hashDeviceByIpAddress = new Hashtable();
        hashDeviceByIpxAddress = new Hashtable();
        Device.baseNameSource = "dn=Addr.";
        
        if( ourNodeAccessController == null ){
            try {
                // The factory object itself is not kept; only the controller returned by its
                // static getter is stored.
                new MxNodeAccessControllerFactory();
                ourNodeAccessController = MxNodeAccessControllerFactory.getNodeAccessController();
            } catch ( MxProtocolException e ){
                deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
                deviceDebug.exception( e);
            } catch ( Exception e ){
                deviceDebug.log(10,  " -- exception --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }
	
    /**
     * Starts from global settings. SNMP goes through setSnmpEnabled(-1) and DMI is set to -1
     * unless its global check state says otherwise, HTTP starts at 0, and the four timing values
     * come from global properties. A non-numeric global timing property makes new Integer throw
     * NumberFormatException out of the constructor.
     */
    public AddressableDevice(boolean createAsTempDevice)
    {
		super(createAsTempDevice);
		ipTable = new ArrayList(1);
		ipxTable = new ArrayList(1);
		
		String snmpGloballyEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
		// Any value other than "checked", ignoring case, counts as globally disabled. The SNMP
		// case goes through the counting setter, while DMI below stores its value directly.
		if (!snmpGloballyEnabled.equalsIgnoreCase("checked")) 
        {
			deviceDebug.log(10, "SNMP has been globally disabled");
			setSnmpEnabled(0);
		}
		else
			setSnmpEnabled(-1);
		
		String dmiGloballyEnabled = GlobalSettings.getProperty("dmi_check_state", "checked");
		if (!dmiGloballyEnabled.equalsIgnoreCase("checked")) 
        {
			DebugOutput.log(deviceDebug, 
							10, 
							"DMI has been globally disabled");
			setDmiEnabled(0);
		}
		else
			setDmiEnabled(-1);
		
		setHttpEnabled(0);
		
		Integer i = new Integer(GlobalSettings.getProperty("NetworkTimeout", "5"));
		mySnmpTimeout = i;
			
		i = new Integer(GlobalSettings.getProperty("NetworkRetries", "1"));
		mySnmpRetries = i;
        
		i = new Integer(GlobalSettings.getProperty("IcmpTimeout", "5"));
		myIcmpTimeout = i;
			
		i = new Integer(GlobalSettings.getProperty("IcmpRetries", "5"));
		myIcmpRetries = i;
		
        // All eight USE_DEFAULT bits are set, giving 0x00FF, so a new device follows the global
        // timing settings and default credentials until a bit is cleared.
        myDefaultsMask = USE_DEFAULT_ICMP_RETRIES | 
                         USE_DEFAULT_ICMP_TIMEOUT | 
                         USE_DEFAULT_SNMP_RETRIES | 
                         USE_DEFAULT_SNMP_TIMEOUT |
                         USE_DEFAULT_SNMP_READ | 
                         USE_DEFAULT_SNMP_WRITE | 
                         USE_DEFAULT_WBEM_USER | 
                         USE_DEFAULT_WBEM_PASSWORD; 
    }
	
    public AddressableDevice()
    {
		this(false);
    }
	
    /**
     * Returns true whether or not cleanup worked: deleted and temporary devices return at once,
     * and any exception during cleanup is only logged. After Device's own delete it removes the
     * protocol row, drops this device's entries from the address and name tables, empties both
     * address lists and passes the standard device name to the access controller's deleteNode.
     */
    public boolean deleteDevice() throws MxNodeDeleteException
    {
		if( isDeviceDeleted() )
			return true;
		
		if( isTempDevice )
			return true;
        
		super.deleteDevice();
		
		try {
			// A pending device has no protocol row yet
			if( !isDevicePending() )
				DatabaseUtils.executeUpdate("delete from deviceProtocolInfo where deviceKey = "+ this.getDeviceDbKey() );
            
			if(ipTable != null)
            {
				Iterator iter = ipTable.iterator();
				while (iter.hasNext()) 
                {
                    String ipAddress = (String) iter.next();
                    
                    if (!isTempDevice) 
                    {
                        // An entry is removed only when it still maps to this instance, so a
                        // device that later claimed the same address keeps its lookup.
                        AddressableDevice tmp = (AddressableDevice) hashDeviceByIpAddress.get(ipAddress);
                        if( (tmp != null) && ( tmp == this ) )
                            hashDeviceByIpAddress.remove(ipAddress);
                        // Addresses are also keys in the shared name table, so each one is removed
                        // there too when it still points here.
                        tmp = (AddressableDevice)ourHashDeviceByName.get(ipAddress);
                        if( (tmp != null) && ( tmp == this ) )
                            ourHashDeviceByName.remove(ipAddress);
                    } 
                    else 
                    {
						deviceDebug.log(5, "here " + hashDeviceByIpAddress.get(ipAddress));
					}
				}
				ipTable.clear();
			}
			
			if(ipxTable != null) 
            {
				Iterator iter = ipxTable.iterator();
				while (iter.hasNext()) 
                {
                    String ipxAddress = (String) iter.next();
                    
                    if (!isTempDevice) 
                    {
                        AddressableDevice tmp = (AddressableDevice) ourHashDeviceByName.get(ipxAddress);
                        if( (tmp != null) && ( tmp == this ) )
                            ourHashDeviceByName.remove(ipxAddress);
                        tmp = (AddressableDevice)hashDeviceByIpxAddress.get( ipxAddress );
                        if( (tmp != null) && ( tmp == this ) )
                            hashDeviceByIpxAddress.remove( ipxAddress );
                    } 
				}
				
				ipxTable.clear();
			}
            // Only the standard device name is filled in; the other three fields are empty
            // strings.
            MxCredential credToDelete = new MxCredential( getDeviceNameStandard(), "", "", "" );
            ourNodeAccessController.deleteNode( credToDelete );
		} catch ( Exception ex ) {
			deviceDebug.log(5, "Error on delete device " + ex );
			deviceDebug.exception(ex);
		}
		
		return true;
    }
	
    /**
     * Builds the lookup key from the full DNS name: the baseNameSource prefix that initStatics
     * sets is prepended, then the result is trimmed and lower-cased. For example, with prefix
     * "dn=Addr." a full name of "Node7" gives "dn=addr.node7".
     */
    protected String getDeviceFullTDN()
    {
        String tdn;
        if (baseNameSource == null)
            tdn = deviceFullDNSName;
        else
            tdn = baseNameSource + deviceFullDNSName;
        
        return tdn.trim().toLowerCase();
    }
	
    /**
     * Static form for a given name. It returns null for a null name and, unlike the instance
     * method, lower-cases without trimming.
     */
    protected static String getDeviceFullTDN( String name )
    {
        String lookupName;
        
        if( name == null )
            return null;
        
		if (baseNameSource == null)
            lookupName = name;
        else
            lookupName = baseNameSource + name;
        
        return lookupName.toLowerCase();
    }
	
    /**
     * Same key rule as getDeviceFullTDN(), but built from deviceName instead of the full DNS name.
     */
    protected String getDeviceTDN()
    {
        String tdn;
		
        if (baseNameSource == null)
            tdn = deviceName;
        else
            tdn = baseNameSource + deviceName;
        
        return tdn.trim().toLowerCase();
    }
	
    /**
     * Every addressable device reports itself as pollable.
     */
    public boolean getCanDeviceBePolled() 
    {
		return true;
	}
	
	
    /**
     * Static form for a caller-supplied name. Null in gives null out, and the result is
     * lower-cased but not trimmed, so surrounding spaces stay in the key.
     */
    protected static String getDeviceTDN( String name )
    {
        String lookupName;
		
        if( name == null )
            return null;
		
		if (baseNameSource == null)
            lookupName = name;
        else
            lookupName = baseNameSource + name;
        
        return lookupName.toLowerCase();
    }
	
	// Static Helper functions
    public static AddressableDevice getDeviceByIpAddress(String IPAddress) 
    {
        // Deleted devices are removed from the table when they are looked up, so the table can
        // hold stale entries until someone asks for that address.
        if (IPAddress == null)
            return null;
        
        AddressableDevice d = ((AddressableDevice)hashDeviceByIpAddress.get( IPAddress ));
        if (d != null)
        {
            if( d.isDeviceDeleted() )
            {
                hashDeviceByIpAddress.remove( IPAddress );
                return null;
            }
            else
                return d;
        }
        else
            return null;
    }
	
    /**
     * Works like getDeviceByIpAddress: the key must match exactly, and a deleted owner is removed
     * from the table and reported as null.
     */
    public static AddressableDevice getDeviceByIpxAddress(String IPXAddress) 
    {
        if (IPXAddress == null)
            return null;
        
        AddressableDevice d = (AddressableDevice)hashDeviceByIpxAddress.get(IPXAddress);
        if (d != null)
		{
            if( d.isDeviceDeleted() )
            {
                hashDeviceByIpxAddress.remove( IPXAddress );
                return null;
            }
            else
                return d;
        }
        else
            return null;	
	}
	
    /**
     * Reads device's data from database and fills corresponding fields
     */
    protected boolean loadData() 
    { 
		// Nothing here is read if Device's own load fails. The protocol row, address rows and
		// settings row are all read on one connection, which the outer finally releases.
		if( !super.loadData() )
			return false;
		
		Statement stmt = null;
		ResultSet rSet = null;
		Connection myConnection = null;
		boolean rowsRead = false;
		
		try {   
            try {
				myConnection = DatabaseManager.getDefaultDatabase().getConnection("Device.AddressableDevice.loadData()");
				stmt = myConnection.createStatement();
				
				// Column order matters: the getInt and getString calls below read by position, 1
				// to 13.
				final String selectRequest =
                "select " +
                " SNMP, SNMPverStr, HTTP, DMI, DMIverStr, WBEM, WBEMVerStr, SSH, SSHVerStr, SMH, SMHVerStr, RTRIM(PrimaryAddress), WMIProxyID" +
                " from deviceProtocolInfo" +
                " where DeviceKey = " + this.getDeviceDbKey();
				
				rSet = stmt.executeQuery(selectRequest);
				
				// With no protocol row, the constructor defaults stay in place.
				if( rSet.next() )
				{
				    // setSnmpEnabledVal stores the raw counter. setSnmpEnabled would turn any
				    // positive stored value into MAX_SNMP_ENABLE_FAILS.
				    setSnmpEnabledVal(	rSet.getInt(1));
					setSnmpVersionString( rSet.getString(2));
				    setHttpEnabled(		rSet.getInt(3));
				    setDmiEnabled(		rSet.getInt(4));
					setDmiVersionString(rSet.getString(5));
					setWbemEnabled(		rSet.getInt(6));
					setWbemVersionString( rSet.getString(7) );
					setSSHEnabled(		rSet.getInt(8));
					setSSHVersionString( rSet.getString(9) );
					setSMHEnabled(		rSet.getInt(10));
					setSMHVersionString( rSet.getString(11) );
					// RTRIM in the query strips trailing padding from the stored column, so the
					// padding is not taken as a different primary address.
					setPrimaryAddress( rSet.getString(12));
					setWmiProxyID( rSet.getLong(13));
				}
				
				
				rSet.close();
				rSet = null;
				stmt.close();
				stmt = null;

				// The setters above mark the row dirty as they copy values in. Clearing the flag
				// here stops update() from writing back what was just read, and the debug trail
				// they built is dropped for the same reason.
				myProtocolTableDirty = false;
                myDeviceTableDbgInfo = "";
		
				//fill the ip table
				ipTable = new Vector(1, 1);
				// Both lists are replaced before the address rows are replayed through
				// setIpAddress and setIpxAddress. Because deviceIsLoaded is still false, those
				// setters only fill the lists and lookup tables, and they do not rewrite the rows
				// being read.
				ipxTable = new Vector(1, 1);
				try {
					
					stmt = myConnection.createStatement();
					rSet = stmt.executeQuery("select RTRIM(IPAddress)" + " from IPAddress" + " where DeviceKey = "
											 + this.getDeviceDbKey() );
					while (rSet.next())
					{
						setIpAddress(rSet.getString(1));
					}
					
					rSet.close();
					rSet = null;
					stmt.close();
					stmt = null;
					
					stmt = myConnection.createStatement();
					rSet = stmt.executeQuery("select RTRIM(IPXAddress)" + " from IPXAddress" + " where DeviceKey = "
											 + this.getDeviceDbKey() );
					while (rSet.next())
					{
						setIpxAddress(rSet.getString(1));
					}
					
					rSet.close();
					rSet = null;
					stmt.close();
					stmt = null;
					
					stmt = myConnection.createStatement();
					
					final String selectRequest2 =
					"select"
					+ " networkTimeout,networkRetries,icmpTimeout,icmpRetries, defaultProtoMask " 		
					+ " from deviceSnmpSettings"
					+ " where DeviceKey = "
					+ this.getDeviceDbKey();
					
					rSet = stmt.executeQuery(selectRequest2);
					// Without a settings row, the constructor values and the all-defaults mask
					// remain.
					if(rSet.next())
					{
						mySnmpTimeout = rSet.getInt(1);
						mySnmpRetries = rSet.getInt(2);
						myIcmpTimeout = rSet.getInt(3);
						myIcmpRetries = rSet.getInt(4);
						myDefaultsMask = rSet.getInt(5);
					}
					// Set after the settings query even when that query matched no row. An
					// SQLException in any of the three queries here skips this line, so
					// deviceIsLoaded stays false.
					rowsRead = true;
					
					// The settings row now matches memory, so update() has nothing to write for
					// it.
					mySnmpSettingsTableDirty = false;
					
					
					
					rSet.close();
					rSet = null;
					stmt.close();
					stmt = null;
					
					
				} catch (SQLException sqle) {
					deviceDebug.log(1,
									"DatabaseError:device constructor() Error reading "
									+ "device information for device "+ sqle);
					deviceDebug.exception( sqle );
				} finally {
					
					try {
						if (rSet != null)
						{
							rSet.close();
						}
						if (stmt != null)
						{
							stmt.close();
						}
					}
					catch (SQLException sqle)
					{
					}
				}
				
				// Looks up the snmp and then the wbem credential by standard name. The returned
				// credentials are not stored here, the duration of the snmp lookup is logged, and
				// any failure is logged while loading goes on.
				try	{
					long st = System.currentTimeMillis();
					ourNodeAccessController.getNodeCredential( getDeviceNameStandard(), "snmp" );
					deviceDebug.log(15, "Loaded node security data for " + getDeviceNameStandard() + " key = " + getDeviceDbKey() + " time = " + (System.currentTimeMillis() - st) );
				} catch ( MxProtocolException e ){
					deviceDebug.log(10,  " -- no snmp credential defined in the nodesecurity.xml file --\n" + e );
				} catch ( Exception e ){
					deviceDebug.log(10,  " Could not get snmp password exception --\n" + e );
					deviceDebug.exception( e );
				}
				
				try	{
					ourNodeAccessController.getNodeCredential( getDeviceNameStandard(), "wbem" );
				} catch ( MxProtocolException e ){
					deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
				} catch ( Exception e ){
					deviceDebug.log(10,  " Could not set wbem password exception --\n" + e );
					deviceDebug.exception( e );
				}
				
				
			} catch (Exception ex) {
				deviceDebug.log(1,
								"DatabaseError:device constructor() Error reading "
								+ "device information for device "+ ex);
				ex.printStackTrace();
			}
		}
		finally {
			// This release runs even when one of the queries throws.
			try
			{
				DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			}
			catch (SQLException sqle)
			{
			}
		}
		// Set only when the address and settings rows were read. Once it is set, later address
		// changes are written to the database.
		if( rowsRead )
			deviceIsLoaded = true;
		// The result reflects only Device's load. A failed query here shows only as deviceIsLoaded
		// staying false.
		return true;
    }
	
    /**
     * Adds nothing to Device's post-load step.
     */
    protected void postLoadConfig()
    {
        DeviceUrl snmpCfgUrl = null;
        
		super.postLoadConfig();
    }
	
    /**
     * False until setHasAttemptedToUnregisterHttpAD is called, then true for the life of the
     * object.
     */
    public boolean getHasAttemptedToUnregisterHttpAD(){
        return sentOneHTTPADUnregister;
    }
	
    /**
     * Takes no argument and has no reset counterpart, so once called the device keeps reporting
     * true.
     */
    public void setHasAttemptedToUnregisterHttpAD(){
        sentOneHTTPADUnregister = true;
    }
	
	
    /**
     * Delegates unchanged to Device.
     */
    public String getDeviceLinkName( int ip )
    {
        return super.getDeviceLinkName(ip);
    }
	
	
    /**
     * Null is ignored and the address is trimmed first. The lookup entry is claimed for this
     * device even when the address is already listed, so a repeat call moves ownership back here.
     * A duplicate then returns without touching the list or the database. A new address is
     * appended, so it becomes position 0 only if the list was empty.
     */
    public void setIpAddress(String ipAddress) 
    {
        if (ipAddress == null)
            return;
        
        ipAddress = ipAddress.trim();
		
        synchronized (ipTable) 
        {
		    
            if( !isTempDevice )
                hashDeviceByIpAddress.put(ipAddress, this);
			
            if (ipTable.contains(ipAddress)) 
                return;
		    
            // Adds to the debug trail that goes with the change notice.
            myDeviceTableDbgInfo += "IP Address, ";
            ipTable.add(ipAddress);
            updateIpAddressTable();
        }
        // Change notices are held back while loadData() replays the stored rows.
        if( deviceIsLoaded )
            markDeviceInfoAsChanged();
    }
	
    /**
     * Picks, in order, a non-empty primary address, the IP at position 0 and then the IPX at
     * position 0, and returns null when none exists. For a device with no primary address and IPs
     * [A, B], it returns A.
     */
    public String getWorkingAddress()
    {
		if( ( myPrimaryAddress != null ) && (myPrimaryAddress.length() > 0 ) )
		{
			return myPrimaryAddress;
		}
		
		
        String address = getIpAddress(0);
		
        if (address == null) 
        {
            address = getIpxAddress(0);
            if (address == null) 
            {
                if( deviceDebug.getEnabled() )
                    deviceDebug.log(50, "  Could not find address for - " + getDeviceName() );
                return null;
            }
        }
		
        return address;
    }
	
    /**
     * Non-forced form, so the DNS-name check below can refuse the change.
     */
    public void setActiveIpAddress(int nIndex) {
    	setActiveIpAddress(nIndex, false);
    }
	/** 
	 * 
	 * set the active IP address
	 *
	 * @param nIndex index into the IP address list
	 * @param force if true, skip the check that keeps a DNS named device on its current IP address
	 */
    public void setActiveIpAddress(int nIndex, boolean force) 
    {
        // Index 0 is already the active address, so nothing changes and nothing is written.
        if( nIndex == 0 )
            return;
		String temp;
        if (ipTable == null)
            return;
		
		// An out-of-range index gives null here, which skips the DNS check; the bounds test under
		// the lock then rejects it.
		String proposedIp = getIpAddress( nIndex ); // need to validate nIndex
		String curIp = getIpAddress( 0 );
        String propHostDns = "";
        String curHostDns = "";

			    
		// The DNS check runs only when the call is not forced, both addresses exist and the device
		// name is not the current IP string itself.
		if ( !force && proposedIp != null && curIp != null && ! getDeviceName().equals( curIp ) ){
			// If the device name matches the short DNS name of the current IP,
			// keep the current IP so a rediscovery does not change the name.
			InetAddressXe iAddr = new InetAddressXe( proposedIp );
			if ( iAddr != null )
				propHostDns = iAddr.getHostName();
			iAddr = new InetAddressXe( curIp );
			if ( iAddr != null )
				curHostDns = iAddr.getHostName();
			
			// Both reverse lookups must return a name. A current lookup that returns the IP string
			// itself counts as having no DNS name, and no protection applies.
			if ( curHostDns.length() > 0 && propHostDns.length() > 0 ){
				if ( ! curHostDns.equals( curIp ) ){
					int nLength = curHostDns.length();
					String nameCore = "";
					// Collects the host label before the first dot, and the swap is refused if the
					// device name equals it, ignoring case. For example, a current host name of
					// node7.lab gives node7, so a device named NODE7 keeps its current IP.
					for ( int i = 0; i < nLength; i++ ){
						char wrkChar = curHostDns.charAt( i );
						if ( wrkChar == '.' )
							break;
						nameCore += wrkChar;
					}
					
					if ( getDeviceName().equalsIgnoreCase( nameCore ) ){
						deviceDebug.log(5, "Asked to change Dev's main IP, but did not " + getDeviceName() + " cur " + curIp + " desired " + proposedIp );
						return;
					}
				}				
			}
		}
		
        // Exchanges two slots rather than shifting. For [A, B, C] and index 2 the list becomes [C,
        // B, A], and B keeps its position.
        synchronized (ipTable) {
            if( nIndex >= ipTable.size() )
            {
                deviceDebug.log(1, "device.setIpAddress() - Error on reset IP address, bad index " + nIndex + " " + getDeviceName() );
                return;
            }
			
            temp = (String) ipTable.get(0);
            ipTable.set(0, ipTable.get(nIndex));
            ipTable.set(nIndex, temp);
        }	
        // Runs outside the lock and rewrites every row, so that ipindex follows the new positions.
        updateIpAddressTable();
        if( deviceIsLoaded ){
            markDeviceInfoAsChanged();
        }
    }
	
    /**
     * Writes only for a device that is stored and loaded. It deletes every IPAddress row of the
     * device and inserts one row per list entry, with ipindex equal to its position, so after it
     * succeeds the rows follow the list order. An SQLException is logged and not rethrown.
     */
    protected void updateIpAddressTable() 
    {
        if (isDeviceInDB() && deviceIsLoaded) 
        {
            Connection con = null;
            
            try {
                int index = ipTable.size()-1;
                con = DatabaseManager.getDefaultDatabase().getConnection("Device.setActiveIpAddress");
                Statement updateStmt = con.createStatement();
                
                updateStmt.executeUpdate("delete from IPAddress where devicekey=" + getDeviceDbKey());
                
                updateStmt.close();
                
                updateStmt = con.createStatement();
                for( int x=0; x<ipTable.size(); x++ )
                {
                    insertIpAddress(x, con, updateStmt);
                }
                updateStmt.close();

            }
            catch(SQLException sqle)
            {
                deviceDebug.log(1,"DatabaseError:device.setIpAddress() - failed to add address");
            }
            finally
            {
                try
                {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
                }
                catch(SQLException sqle)
                {
                }
            }
        } 
    }
	
    /**
     * Count taken without locking; 0 when there is no list.
     */
    public int getIpAddressCount() {
        if (ipTable == null)
            return 0;
        return ipTable.size();
    }
    
    /**
     * Integer form of whether any IP exists, as written to the IPAddressable column by insert()
     * and update().
     */
    public int getIsIpAddressable()
    {
        if(getIpAddressCount() > 0)
            return 1;
        return 0;
    }
	
    /**
     * Empty string rather than null when unset. A non-empty value takes priority over the IP list
     * in getWorkingAddress.
     */
    public String getPrimaryAddress(){
        return myPrimaryAddress;
    }
	
    /**
     * A null request stores an empty string and marks the row dirty even if it was already empty.
     * Other values mark it dirty only when they differ, and the comparison is case-sensitive.
     */
    public void setPrimaryAddress( String primaryAddress ){
        if ( primaryAddress == null )
        {
            myPrimaryAddress = "";
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "PrimAddr:";
        }
        else if( ( myPrimaryAddress == null ) || (!myPrimaryAddress.equals( primaryAddress )))
        {
            myPrimaryAddress = primaryAddress;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "PrimAddr:";
        }
	    
    }
	
    /**
     * Returns null for an index at or past the size. A negative index passes the size test, makes
     * get throw IndexOutOfBoundsException, and also ends in null.
     */
    public String getIpAddress(int nIndex) 
    {
        String IpAddressStr = null;
        
        if (ipTable != null) 
        {
            synchronized (ipTable) {
                int nCount = ipTable.size();
                if (nIndex < nCount) 
                {
                    try {
                        IpAddressStr = (String) ipTable.get(nIndex);
                    }
                    catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
        return IpAddressStr;
    }
	
    /**
     * Returns a new array filled under the lock. When there are no addresses it returns null,
     * never an empty array, so callers must test for null.
     */
    public String[] getAllIpAddresses()
    {
        if (ipTable != null)
        {
            synchronized (ipTable) 
            {
                if (ipTable.size() <= 0)
                    return null;
                return ((String[]) ipTable.toArray(new String[ipTable.size()]) );
            }
        } 
        else
        {
            return null;
        }
    }
	
    /*
     * Converts an IP address into a long number,
     * useful in the database to sort the IP numbers.
     */
	
    public long getIPAddressNumber( int nIndex )
    {
        long addressInLongForm;
        String addressString = getIpAddress( nIndex );
        
        int i;
        long longBuffer[] = new long[4];
        StringTokenizer ipAddressTokened = new StringTokenizer( addressString, "." );
        String stringValue = "";
        
        try {
            for ( i = 0; i < 4; i++ )
            {
                stringValue = ipAddressTokened.nextToken();
                Long tempLong = new Long( stringValue );
                longBuffer[i] = tempLong.longValue();
            }
        }
        catch ( NoSuchElementException e ) {
            deviceDebug.log(1, "Trouble Converting: " + e );
            for ( int x = 0; x < 4; x++ )
            {
                longBuffer[x] = 0;
            } 
        }
        catch ( NumberFormatException nfe ) {
            deviceDebug.log(1, "Trouble Converting IP : =>" + addressString + "<= "+ nfe);
            deviceDebug.log(1, "cur value is =>" + stringValue + "<=" );	    
            for ( int x = 0; x < 4; x++ )
            {
                longBuffer[x] = 0;
            }
        }
        
        // The shifts are done on long values, so a first part of 192 gives 3221225472 rather than
        // a negative int.
        addressInLongForm = (longBuffer[0] << 24 ) + (longBuffer[1] << 16 ) + ( longBuffer[2] << 8 ) + ( longBuffer[3] << 0 );
        
        return addressInLongForm;
        
    }
	
    /**
     * Drops the address from both lookup tables where they still point here and removes it from
     * the list if it is present. For a stored device it then rewrites all IPAddress rows, so the
     * remaining ones get consecutive ipindex values. The rewrite runs even when the address was
     * not in the list, and it does not depend on deviceIsLoaded the way updateIpAddressTable does.
     */
    public void removeIpAddress(String address) 
    {
        if (ipTable == null)
            return;
		
        synchronized (ipTable) 
        {
            int nIndex = ipTable.indexOf( address );
            AddressableDevice tmp = (AddressableDevice) hashDeviceByIpAddress.get(address );
            if( (tmp != null) && ( tmp == this ) )
                hashDeviceByIpAddress.remove( address );
            tmp = (AddressableDevice)ourHashDeviceByName.get( address);
            if( (tmp != null) && ( tmp == this ) )
                ourHashDeviceByName.remove( address );
			
            if( nIndex != -1 )
                ipTable.remove(nIndex);
            
            if (isDeviceInDB()) 
            {
                Connection con = null;
                
                try {
                    con = DatabaseManager.getDefaultDatabase().getConnection("Device.removeIpAddress");
                    Statement deleteStmt = con.createStatement();
                    deviceDebug.log(5, "Removing  IP address " + address + " for device " + getDeviceName() + " ip table size " + ipTable.size() );
					
                    //we are deleting all ip addresses then
                    //reinserting the remaining addresses to have the
                    //correct ipindex values
                    deleteStmt.executeUpdate("delete from IPAddress where devicekey=" + getDeviceDbKey());
                    deleteStmt.close();
                    
                    deleteStmt = con.createStatement();
                    for( int x=0; x<ipTable.size(); x++ )
                    {
                        insertIpAddress(x, con, deleteStmt);
                    }
                    deleteStmt.close();
                    
                }
                catch(SQLException sqle)
                {
                    deviceDebug.log(1,"DatabaseError:device.RemoveIPAddress() - failed to remove IPAddress");
                }
                finally
                {
                    try
                    {
                        DatabaseManager.getDefaultDatabase().releaseConnection(con);
                    }
                    catch(SQLException sqle)
                    {
                    }
                }
            } 
        }
        // The change notice is sent after the lock is released, as in the other address setters.
        if( deviceIsLoaded ){
            markDeviceInfoAsChanged();
        }
    }
    /**
     * The address is used exactly as given, with no trimming. As in setIpAddress, the lookup entry
     * is claimed before the duplicate test. A new address is appended and, for a stored and loaded
     * device, every IPXAddress row is deleted and written again with ipxIndex equal to list
     * position.
     */
    public void setIpxAddress(String ipxAddress) 
    {
        if (ipxTable == null)
            ipxTable = new Vector(1, 1);
		
        synchronized (ipxTable) 
        {
		    
            if( !isTempDevice )
                hashDeviceByIpxAddress.put(ipxAddress, this);
			
            if (ipxTable.contains(ipxAddress)) 
                return;
		    
            ipxTable.add(ipxAddress);
            if (isDeviceInDB() && deviceIsLoaded) 
            {
                Connection con = null;
                
                try {
                    con = DatabaseManager.getDefaultDatabase().getConnection("Device.setIpxAddress");
                    
                    Statement InsertStmt = con.createStatement();
                    
                    //remove existing records for this device, then reinsert all addresses
                    InsertStmt.executeUpdate("delete from IPXAddress where devicekey="+getDeviceDbKey());
                    InsertStmt.close();
                    InsertStmt = con.createStatement();
                    for( int x=0; x<ipxTable.size(); x++ )
                    {
                        insertIpxAddress(x, con, InsertStmt);
                    }
                    InsertStmt.close();
                }
                catch(SQLException sqle)
                {
                    deviceDebug.log(1,"DatabaseError:device.setIpxAddress() - failed to add address");
                }
                finally {
                    try
                    {
                        DatabaseManager.getDefaultDatabase().releaseConnection(con);
                    }
                    catch(SQLException sqle)
                    {
                    }
                }
            }
    	}
        if( deviceIsLoaded ){
            markDeviceInfoAsChanged();
        }
    }
    
    public int getIpxAddressCount() {
        if (ipxTable == null)
            return 0;
        return ipxTable.size();
    }
	
    /**
     * 1 or 0, as written to the IPXAddressable column.
     */
    public int getIsIpxAddressable()
    {
        if(getIpxAddressCount() > 0)
            return 1;
        return 0;
    }
	
    /**
     * Same bounds rules as getIpAddress: null for an index past the end or below zero.
     */
    public String getIpxAddress(int nIndex) 
    {
        String IpxAddressStr = null;
		
        if (ipxTable != null) 
        {
            synchronized (ipxTable) {
                int nCount = ipxTable.size();
                if (nIndex < nCount) {
                    try {
                        IpxAddressStr = (String) ipxTable.get(nIndex);
                    }
                    catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
        return IpxAddressStr;
    }
	
    /**
     * Null rather than an empty array when the list is empty or missing.
     */
    public String[] getAllIpxAddresses()
    {
        if (ipxTable != null)
        {
            synchronized (ipxTable) 
            {
				if (ipxTable.size() <= 0)
                    return null;
				return ((String[]) ipxTable.toArray(new String[ipxTable.size()]));
            }
        } 
        else
        {
            return null;
        }
    }
	
    /**
     * The hash entries are removed without checking which device owns them. Only this device's row
     * for the address is deleted. Rows for later addresses keep their old
     * ipxIndex values until the next full rewrite in setIpxAddress.
     */
    public void removeIpxAddress(String ipxAddress) 
    {
        if (ipxTable == null)
            return;
		
        synchronized (ipxTable) 
        {
            int nIndex = ipxTable.indexOf(ipxAddress);
            hashDeviceByIpxAddress.remove( ipxAddress );
            ourHashDeviceByName.remove( ipxAddress );
            if( nIndex != -1 )
                ipxTable.remove(nIndex);
			
            if (isDeviceInDB()) {
                Connection con = null;
                
                try {
                    con = DatabaseManager.getDefaultDatabase().getConnection("Device.removeIpxAddress");
                    
                    PreparedStatement deleteStmt = con.prepareStatement("delete from IPXAddress where DeviceKey = ? and IPXAddress = ?");
                    deleteStmt.setInt(1, getDeviceDbKey());
                    deleteStmt.setString(2, ipxAddress);
                    deleteStmt.executeUpdate();
                    deleteStmt.close();
                }
                catch(SQLException sqle)
                {
                    deviceDebug.log(1,"DatabaseError:device.RemoveIpxAddress() - failed to remove IPAddress");
                }
                finally
                {
                    try
                    {
                        DatabaseManager.getDefaultDatabase().releaseConnection(con);
                    }
                    catch(SQLException sqle)
                    {
                    }
                }
            }
        }
        if(deviceIsLoaded){
            markDeviceInfoAsChanged();
        }
    }
	
    /**
     * Counts this device's non-deleted collected values for the poll item described as "IF Mac
     * Address", skipping null or blank values. Returns 0 when that poll item is not defined or the
     * query fails, so 0 alone does not tell missing data from an error.
     */
    public int getMACAddressCount( ) 
    {
        DCPolledItems pi;
        if( ( pi = DCPolledItems.findPolledItemByDesc( "IF Mac Address" ) ) != null ) {
            Connection con = null;
            Statement s = null;
            ResultSet rSet = null;
		    
            try {
                con = DatabaseManager.getDefaultDatabase().getConnection("Device.getMACAddresses");
                s = con.createStatement();
                String stmt = "select DataValue from DC_Output where DeletedFlag = 0 and DeviceKey=" + getDeviceDbKey() + " and PollId = " + pi.getPollId();
                rSet = s.executeQuery( stmt );
                int macCnt = 0;
                String macAddr;
                while( rSet.next() )
                    {
                        macAddr = rSet.getString( 1 );
                        if( ( macAddr != null ) && (  macAddr.trim().length() > 0 ) ){
                            macCnt++;
                        }
                    } 
                
                return macCnt;
            } 
            catch( SQLException sqle ) {
                deviceDebug.log(1,"DatabaseError:device.getMACAddressCount() ");
            }
            finally
                {
                    try
                        {
                            if(rSet != null )
                                rSet.close();
                            if( s != null)
                                s.close();
                        }
                    catch(SQLException sqle)
                        {
                        }
                    try
                        {
                            DatabaseManager.getDefaultDatabase().releaseConnection( con );
                        }
                    catch(SQLException sqle)
                        {
                        }
                }
        }
        return 0;
    }
	
    /**
     * Sizes the result from getMACAddressCount(), which runs the same query on its own connection,
     * then fills it with trimmed values in row order. Returns null when the poll item is missing
     * or the query fails; a zero-length array means no values were found.
     */
    public String[] getMACAddresses( )
    {
        String allMacs[] = new String [getMACAddressCount()];
        DCPolledItems pi;
        if( ( pi = DCPolledItems.findPolledItemByDesc( "IF Mac Address" ) ) != null ) {
            Connection con = null;
            Statement s = null;
            ResultSet rSet = null;
		    
            try {
                con = DatabaseManager.getDefaultDatabase().getConnection("Device.getMACAddresses");
                s = con.createStatement();
                String stmt = "select DataValue from DC_Output where DeletedFlag = 0 and DeviceKey=" + getDeviceDbKey() + " and PollId = " + pi.getPollId();
                rSet = s.executeQuery( stmt );
                int i = 0;
                String macAddr;
                while( rSet.next() )
                {
                    macAddr = rSet.getString( 1 );
                    if( ( macAddr != null ) && (  macAddr.trim().length() > 0 ) ){
                        // Logged at level 1 for each value found.
                        deviceDebug.log( 1, "Got # MAC addresses of " + macAddr );
                        allMacs[i] = macAddr.trim();
                        i++;
                    }
                }        
                
		        return allMacs;
            }
            catch( SQLException sqle ) {
                deviceDebug.log(1,"DatabaseError:device.getMACAddressCount() ");
            }
            finally {
                try {
                    if(rSet != null )
                        rSet.close();
                    
                    if( s != null)
                        s.close();
                } catch(SQLException sqle) {
                }
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection( con );
                } catch(SQLException sqle) {
                }
            }
        }
        return null;
    }
	
	
    /**
     * Stores the per-device value and marks the settings row dirty on a change. It does not clear
     * USE_DEFAULT_SNMP_TIMEOUT, so the getter keeps returning the global value until that bit is
     * cleared.
     */
    public void setSnmpNetworkTimeout( int timeout ){
        if( mySnmpTimeout != timeout ){
            mySnmpTimeout = timeout;
            mySnmpSettingsTableDirty = true;
        }
    }
	
    /**
     * Returns the per-device value while USE_DEFAULT_SNMP_TIMEOUT is clear. Otherwise it reads the
     * NetworkTimeout global setting on each call, with 5 when the setting is unset.
     */
    public int getSnmpNetworkTimeout(){
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT ) )
            return mySnmpTimeout;
        Integer i = new Integer(GlobalSettings.getProperty("NetworkTimeout", "5"));
        return i;
    }
	
    /**
     * Works like setSnmpNetworkTimeout: the value shows through getSnmpRetries only after
     * USE_DEFAULT_SNMP_RETRIES is cleared.
     */
    public void setSnmpRetries( int retries ){
        if( retries != mySnmpRetries ){
            mySnmpRetries = retries;
            mySnmpSettingsTableDirty = true;
        }
    }
	
	
    /**
     * Reads the global NetworkRetries setting, default 1, while the defaults bit is set.
     */
    public int getSnmpRetries(){
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_SNMP_RETRIES ) )
            return mySnmpRetries;
        Integer i = new Integer(GlobalSettings.getProperty("NetworkRetries", "1"));
        return i;
    }
    
    
    /**
     * Kept in the same deviceSnmpSettings row, so a change sets the SNMP settings dirty flag as
     * well.
     */
    public void setIcmpNetworkTimeout( int timeout ){
        if( myIcmpTimeout != timeout ){
            myIcmpTimeout = timeout;
            mySnmpSettingsTableDirty = true;
        }
    }
    
	
    /**
     * Reads the global IcmpTimeout setting, default 5, while USE_DEFAULT_ICMP_TIMEOUT is set.
     */
    public int getIcmpNetworkTimeout() {
        if (!getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT)) {
            return myIcmpTimeout;
        } else {
        	final String defaultTimeoutString = GlobalSettings.getProperty("IcmpTimeout", "5");
            Integer i = new Integer(defaultTimeoutString);
            return i;
        }
    }
	
	
    public void setIcmpRetries( int retries ){
        if( retries != myIcmpRetries ){
            myIcmpRetries = retries;
            mySnmpSettingsTableDirty = true;
        }
    }
	
    /**
     * While USE_DEFAULT_ICMP_RETRIES is set, reads the IcmpRetries global setting, with 1 when it
     * is unset.
     */
    public int getIcmpRetries(){
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_ICMP_RETRIES ) )
            return myIcmpRetries;
        Integer i = new Integer( GlobalSettings.getProperty( "IcmpRetries", "1" ) );
        return i;
    }
    public void setSnmpEnabled(int snmpEnabledInt)
    {
		// snmpEnabled works as a counter: anything greater than 0 counts
		// as enabled. A 0 request counts it down, any positive request
		// resets it to 5, -1 marks it unknown.
        if(snmpEnabledInt == DEVICE_SNMPENABLED_UNKNOWN) {
            if (snmpEnabled != DEVICE_SNMPENABLED_UNKNOWN)
            {
                myDeviceTableDbgInfo += "SNMPENA1 " + snmpEnabled + "-" + snmpEnabledInt + ", ";
                snmpEnabled = DEVICE_SNMPENABLED_UNKNOWN;
                myProtocolTableDirty = true;
            }
        } else if (snmpEnabledInt==0) {
            // Each zero request subtracts one. A counter at 3 needs three failures in a row to
            // reach 0, and getSnmpEnabled keeps reporting YES until then.
            if (snmpEnabled > 0)
            {
                myDeviceTableDbgInfo += "SNMPENA2 " + snmpEnabled + "-" + snmpEnabledInt + ", ";
                snmpEnabled--;
                myProtocolTableDirty = true;
            }
            // A zero request clamps any negative counter to 0.
            if( snmpEnabled < 0 ){
                snmpEnabled = 0;
                myProtocolTableDirty = true;
                myDeviceTableDbgInfo += "SNMPENA2a " + snmpEnabled + "-" + snmpEnabledInt + ", ";
            }
        }
        else
        {
            // Any other request resets the counter to MAX_SNMP_ENABLE_FAILS, and marks the row
            // dirty only if the counter was not already at that value.
            if (snmpEnabled != MAX_SNMP_ENABLE_FAILS)
            {
                myDeviceTableDbgInfo += "SNMPENA3 " + snmpEnabled + "-" + snmpEnabledInt + ", ";
                snmpEnabled = MAX_SNMP_ENABLE_FAILS;
                myProtocolTableDirty = true;
            }
        }
    }
	
	
	
    /**
     * Stores the value as given, with none of the counter rules, and always marks the row dirty.
     */
    public void setSnmpEnabledForce( int snmpEnabledInt ){
        snmpEnabled = snmpEnabledInt;
        myProtocolTableDirty = true;
        myDeviceTableDbgInfo += "SnmpF:";
    }
    /**
     * Same raw store, used by loadData(), which then clears the dirty flag itself.
     */
    protected void setSnmpEnabledVal( int snmpEnabledInt ){
        snmpEnabled = snmpEnabledInt;
        myProtocolTableDirty = true;
        myDeviceTableDbgInfo += "SnmpV:";
    }
    /**
     * Maps the counter to three states: any positive count is YES, the NO constant stays NO, and
     * every other value is UNKNOWN.
     */
    public int getSnmpEnabled(){
        if( snmpEnabled > 0 )
            return DEVICE_SNMPENABLED_YES;
        if ( snmpEnabled ==  DEVICE_SNMPENABLED_NO)
            return DEVICE_SNMPENABLED_NO;
        return DEVICE_SNMPENABLED_UNKNOWN;
    }
	
    
    /**
     * A null value stores an empty string without marking the row dirty. Otherwise the comparison
     * ignores case, so a change in letter case alone is not stored; a real change is trimmed and
     * marks the row dirty.
     */
    public void setSnmpVersionString(  String snmpVerString )
    {
        if ( snmpVerString == null)
            mySnmpVerStr = "";
        else if ( ( mySnmpVerStr == null ) || (!mySnmpVerStr.equalsIgnoreCase( snmpVerString  ) ))
		{
            mySnmpVerStr = snmpVerString.trim();
            myProtocolTableDirty = true;
			myDeviceTableDbgInfo += "SNMPENA, ";
		}
    }
    
    public String getSnmpVersionString() {
        return mySnmpVerStr;
    }
	
	
    
    /**
     * Raw counter, as written to the SNMP column. getSnmpEnabled instead maps it to three states.
     */
    public int getSnmpEnabledVal(){
        return snmpEnabled;
    }
    
    /**
     * Plain store with no counting: any different value is kept and marks the row dirty.
     */
    public void setDmiEnabled(int dmiEnabledInt)
    {
        if (dmiEnabled != dmiEnabledInt)
        {
            dmiEnabled = dmiEnabledInt;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "DMIENA, ";
        }
    }
	
    /**
     * Same null and case rules as setSnmpVersionString.
     */
    public void setDmiVersionString( String dmiVerString)
    {
        if( dmiVerString == null )
            myDMIVerStr = "";
        else if( ( myDMIVerStr == null ) || ( !myDMIVerStr.equalsIgnoreCase( dmiVerString ) ) )
        {
            myDMIVerStr = dmiVerString.trim();
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "DMIENA, ";
        }
    }
	
    public int getDmiEnabled()
    {
        return dmiEnabled;
    }
    
    public String getDmiVersionString()
    {
        return myDMIVerStr;
    }
	
    /**
     * Stores into myWbemProtocolInfo and marks the row dirty only on a change.
     */
    public void setWbemEnabled(int wbemEnabledState )
    {
        if (myWbemProtocolInfo != wbemEnabledState )
        {
            myWbemProtocolInfo = wbemEnabledState;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "wbem, ";
        }
    }
	
    /**
     * Same null and case rules as setSnmpVersionString.
     */
    public void setWbemVersionString( String wbemVerString )
    {
        if( wbemVerString == null )
            myWbemProtocolVer = "";
        else if( (myWbemProtocolVer == null) || ( !myWbemProtocolVer.equalsIgnoreCase( wbemVerString )) )
        {
            myWbemProtocolVer = wbemVerString.trim();
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "wbem, ";
        }
    }
	
    public String getWbemVersionString()
    {
        return myWbemProtocolVer;
    }

    public void setWmiProxyID( long id )
    {
        // does not mark the protocol table dirty
        wmiProxyID = id;
    }
	

    public int getWbemEnabled()
    {
        return myWbemProtocolInfo;
    }

    public long getWmiProxyID()
    {
        return wmiProxyID;
    }

    /**
     * Fetches the shared controller only while it is still null. A failure is logged, and the next
     * call tries again.
     */
    private void checkWmiProxyCtrl()
    {
        if ( ourWbemProxyController == null ){
            try {
                ourWbemProxyController = MxWMIProxyController.getDefaultController();
            } catch ( Exception e ){
                deviceDebug.log(10,  " -- exception get proxy controller --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }

    /**
     * A proxy ID of 0 means no proxy and returns null without touching the controller. Otherwise
     * an undefined proxy or a null lookup result also gives null.
     */
    public String  getWmiProxyIPAddress()
    {
        if ( wmiProxyID == 0 )
            return null;
        else
        {
            checkWmiProxyCtrl();

            try {
                MxWMIProxy proxy = ourWbemProxyController.getWMIProxy( wmiProxyID );
                if ( proxy == null )
                    return null;
                return proxy.getWmiProxyIP();
            } catch ( MxUndefinedWMIProxyException udpx ) {
                deviceDebug.log(15, "no proxy defined for system ");
            }
            return null;
        }
    }

    /**
     * Returns 0 when the lookup gives no proxy or the proxy is undefined. Unlike
     * getWmiProxyIPAddress, it does not return early for ID 0.
     */
    public int  getWmiProxyPort()
    {
        checkWmiProxyCtrl();

        try {
            MxWMIProxy proxy = ourWbemProxyController.getWMIProxy( wmiProxyID );
            if ( proxy == null )
                return 0;
            return proxy.getPort();
        } catch ( MxUndefinedWMIProxyException udpx ) {
            deviceDebug.log(15, "no proxy defined for system ");
        }
        return 0;
    }

    /**
     * Plain store that marks the row dirty only when the value changes.
     */
    public void setSSHEnabled(int sshEnabledInt)
    {
        if (mySSHEnabled != sshEnabledInt)
        {
            mySSHEnabled = sshEnabledInt;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "SSHENA, ";
        }
    }
	
    /**
     * Same null and case rules as setSnmpVersionString.
     */
    public void setSSHVersionString(String sshVerString)
    {
        if( sshVerString == null )
            mySSHVerStr = "";
        else if( ( mySSHVerStr == null ) || ( !mySSHVerStr.equalsIgnoreCase( sshVerString ) ) )
        {
            mySSHVerStr = sshVerString.trim();
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "SSHENAV, ";
        }
    }
	
	
    public int getSSHEnabled()
    {
        return mySSHEnabled;	
    }
    
    public String getSSHVersionString()
    {
        return mySSHVerStr;	
    }
	
    public void setSMHEnabled(int smhEnabledInt)
    {
        if (mySMHEnabled != smhEnabledInt)
        {
            mySMHEnabled = smhEnabledInt;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "SMHENA, ";
        }
    }
	
    /**
     * Same null and case rules as setSnmpVersionString.
     */
    public void setSMHVersionString(String smhVerString)
    {
        if( smhVerString == null )
            mySMHVerStr = "";
        else if( ( mySMHVerStr == null ) || ( !mySMHVerStr.equalsIgnoreCase( smhVerString ) ) )
        {
            mySMHVerStr = smhVerString.trim();
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "SMHENAV, ";
        }
    }
	
	
    public int getSMHEnabled()
    {
        return mySMHEnabled;	
    }
    
    public String getSMHVersionString()
    {
        return mySMHVerStr;	
    }
	
    public void setHttpEnabled(int httpEnabledInt)
    {
        if (httpEnabled != httpEnabledInt)
        {
            httpEnabled = httpEnabledInt;
            myProtocolTableDirty = true;
            myDeviceTableDbgInfo += "HTTPENA, ";
        }
        
    }
    
    public int getHttpEnabled()
    {
        return httpEnabled;
    }

	/**
	 * Reads the SSO support device property and parses it as an int. A missing, empty or
	 * non-numeric value gives 0.
	 */
	public int getSsoSupport()
	{
		int ssoSupport = 0;
		String sso = getDeviceProperty("compaq.security.ssosupport", true);
		try 
		{
			if ((sso!=null) && (sso.length()>0))
			{
				ssoSupport  = Integer.parseInt(sso);
			}
		}
		catch(NumberFormatException n)
		{

			deviceDebug.log(2,"Error parsing SSO support. "+n);
		}
		return ssoSupport;
	}

	public void setSsoSupport(String ssoSupport)
	{
		// Only a value of "1" is stored; anything else removes the property.
		if (ssoSupport == null || ssoSupport.length() == 0 || ( ! ssoSupport.trim().equals("1") ) )
			deleteDeviceProperty("compaq.security.ssosupport");
		else
			setDeviceProperty("compaq.security.ssosupport", ssoSupport, true);
	}

	/**
	 * Same parsing rules as getSsoSupport, applied to the STE support property.
	 */
	public int getSteSupport()
	{
		int steSupport = 0;
		String ste = getDeviceProperty("compaq.security.stesupport", true);
		try
		{
			if ((ste!=null) && (ste.length()>0))
			{
				steSupport  = Integer.parseInt(ste);
			}
		}
		catch(NumberFormatException n)
		{
			deviceDebug.log(2,"Error parsing STE support. "+n);
		}
		return steSupport;
	}

	public void setSteSupport(String steSupport)
	{
		// Only a value of "1" is stored; anything else removes the property.
		if (steSupport == null || steSupport.length() == 0 || ( ! steSupport.trim().equals("1") ) )
			deleteDeviceProperty("compaq.security.stesupport");
		else
			setDeviceProperty("compaq.security.stesupport", steSupport, true);

	}

	/**
	 * True when either support value is positive; false when both are 0 or lower.
	 */
	public boolean getSslEnabled()
	{
		if (getSsoSupport()<=0 && getSteSupport()<=0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

    /**
     * Marks the device and protocol rows dirty before the normal update, so both are written even
     * when nothing changed. The SNMP settings row is still written only when its own flag is set.
     */
    public void update(boolean force)
    {
        myDeviceTableDirty = true;
		myProtocolTableDirty = true;
        myDeviceTableDbgInfo += "force:";
		update();
    }
    /**
     * Skips deleted and pending devices. Device's own update runs first; then the protocol row and
     * settings row are written on one connection, which is opened only when one of them is dirty.
     * Each dirty flag is cleared only after its write succeeds, so a failed write is tried again
     * on the next call.
     */
    public void update()
    {		
        if (isDeviceDeleted())
            return;
		
		if( isDevicePending() )
			return;
		
		super.update();
		
        Connection con = null;
        Statement updateStmt = null;
				
        try 
        {
			if (myProtocolTableDirty)
			{
	            if (con == null)
					con = DatabaseManager.getDefaultDatabase().getConnection("AddressableDevice.update");
				
	            // Placeholders 1 to 15 follow the SET list and 16 is the key in WHERE. Adding a
	            // column means renumbering the bindings below in the same order.
	            StringBuffer sb = new StringBuffer(512);
				
	            sb.append("UPDATE deviceProtocolInfo SET ");
	            sb.append("IPAddressable=?");
	            sb.append(", IPXAddressable=?");
	            sb.append(", SNMP=?");
				sb.append(", SNMPverStr=?");
	            sb.append(", HTTP=?");
	            sb.append(", DMI=?");
				sb.append(", DMIverStr=?");
				sb.append(", WBEM=?");
				
				sb.append(", WBEMverStr=?");
				
				sb.append(", SSH=?");
				sb.append(", SSHverStr=?");
				
				sb.append(", SMH=?");
				sb.append(", SMHverStr=?");
				
				sb.append(", PrimaryAddress =?");

				sb.append(", WMIProxyID =?");
				
                sb.append(" WHERE DeviceKey=?");
	            PreparedStatement protoStmt = con.prepareStatement(sb.toString());
	            updateStmt = protoStmt;
	            protoStmt.setInt(1, getIsIpAddressable());
	            protoStmt.setInt(2, getIsIpxAddressable());
	            protoStmt.setInt(3, getSnmpEnabledVal());
	            protoStmt.setString(4, getSnmpVersionString());
	            protoStmt.setInt(5, getHttpEnabled());
	            protoStmt.setInt(6, getDmiEnabled());
	            protoStmt.setString(7, getDmiVersionString());
	            protoStmt.setInt(8, getWbemEnabled());
	            protoStmt.setString(9, getWbemVersionString());
	            protoStmt.setInt(10, getSSHEnabled());
	            protoStmt.setString(11, getSSHVersionString());
	            protoStmt.setInt(12, getSMHEnabled());
	            protoStmt.setString(13, getSMHVersionString());
	            protoStmt.setString(14, getPrimaryAddress());
	            protoStmt.setLong(15, getWmiProxyID());
	            protoStmt.setInt(16, getDeviceDbKey());
	            protoStmt.executeUpdate();
	            updateStmt.close();
	            updateStmt = null;
				
	            myProtocolTableDirty = false;
			}
			
			if(mySnmpSettingsTableDirty){
				if (con == null)
					con = DatabaseManager.getDefaultDatabase().getConnection("AddressableDevice.update");
				updateStmt = con.createStatement();
				// Updates the row or, when none matched, inserts one.
				dbUpdateSnmpSettings(con, updateStmt);
				updateStmt.close();
				updateStmt = null;
				mySnmpSettingsTableDirty = false;
			}
			
		}
        catch (SQLException sqle) {
            deviceDebug.log(1, "DatabaseError:device.update() error updating device information");
        }
        catch (Exception ex)
		{
            deviceDebug.log(1, "device.update() error updating device information "+ex);
			
        }
        finally{
            if (con != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
                }
                catch (SQLException sqle)
                {
                }
            }
        }
    }
	
    /**
     * After Device's own insert succeeds, writes the protocol row, every IP and IPX address with
     * its position, and the settings row. Returns false for a deleted device, a failed Device
     * insert, or an SQLException while writing. deviceIsLoaded is set only when it returns true,
     * so later address changes are then written through.
     */
    protected boolean insert() 
    {
		if( isDeviceDeleted() )
            return false;
        
        if( !super.insert() )
            return false;

        Connection con = null;
        Statement InsertStmt = null;
        
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("AddressableDevice.insert()");

            StringBuffer insertRequest = new StringBuffer(512);
            
            // Sixteen placeholders with DeviceKey first, which moves every binding one place
            // compared with update().
            insertRequest.append("INSERT into deviceProtocolInfo (DeviceKey, IPAddressable, IPXAddressable, SNMP, SNMPverStr, HTTP, DMI, DMIverStr, WBEM, WBEMVerStr, SSH, SSHVerStr, SMH, SMHVerStr, PrimaryAddress, WMIProxyID ) values ( ");
            insertRequest.append(" ");
            insertRequest.append("?");
            insertRequest.append(",  ");
            insertRequest.append("?");
            insertRequest.append(",  ");
            insertRequest.append("?");
            insertRequest.append(",  ");
			insertRequest.append("?");
			insertRequest.append(",  ");
			insertRequest.append("?");
            insertRequest.append(",  ");
            insertRequest.append("?");
			
            insertRequest.append(", ");
            insertRequest.append("?");
            insertRequest.append(", ");
    			insertRequest.append("?");
            insertRequest.append(",  ");
            insertRequest.append("?");
					
            insertRequest.append(", ");
    			insertRequest.append("?");
						
            insertRequest.append(",  ");
            insertRequest.append("?");

            insertRequest.append(", ");
    			insertRequest.append("?");
						
            insertRequest.append(",  ");
            insertRequest.append("?");


            insertRequest.append(", ");
    			insertRequest.append("?");
						
            insertRequest.append(",  ");
    			insertRequest.append("?");
			
    			insertRequest.append(", ");
    			insertRequest.append("?");
            insertRequest.append("  )");

            PreparedStatement protoStmt = con.prepareStatement(insertRequest.toString());
            InsertStmt = protoStmt;
            protoStmt.setInt(1, getDeviceDbKey());
            protoStmt.setInt(2, getIsIpAddressable());
            protoStmt.setInt(3, getIsIpxAddressable());
            protoStmt.setInt(4, getSnmpEnabledVal());
            protoStmt.setString(5, getSnmpVersionString());
            protoStmt.setInt(6, getHttpEnabled());
            protoStmt.setInt(7, getDmiEnabled());
            protoStmt.setString(8, getDmiVersionString());
            protoStmt.setInt(9, getWbemEnabled());
            protoStmt.setString(10, getWbemVersionString());
            protoStmt.setInt(11, getSSHEnabled());
            protoStmt.setString(12, getSSHVersionString());
            protoStmt.setInt(13, getSMHEnabled());
            protoStmt.setString(14, getSMHVersionString());
            protoStmt.setString(15, getPrimaryAddress());
            protoStmt.setLong(16, getWmiProxyID());
            protoStmt.executeUpdate();
            InsertStmt.close();
            
            //inserting all ip addresses
            if ((getIpAddressCount() > 0)) {
                // Rows get ipindex from 0 upward in list order, the same as updateIpAddressTable
                // writes later.
                InsertStmt = con.createStatement();
                for( int i=0; i<ipTable.size(); i++ )
                {
                    insertIpAddress(i, con, InsertStmt);
                }
                InsertStmt.close();
                InsertStmt = null;
            }
            
            //inserting all ipx table
            if (getIpxAddressCount() > 0) {
                InsertStmt = con.createStatement();
                for ( int i=0; i<ipxTable.size(); i++)
                {
                    insertIpxAddress(i, con, InsertStmt);
                }
                InsertStmt.close();
                InsertStmt = null;
            }
			
			InsertStmt = con.createStatement();
			// Goes through the update path, which inserts a row when no settings row exists yet.
			dbUpdateSnmpSettings(con, InsertStmt);
            InsertStmt.close();
            InsertStmt = null;

        }
        catch (SQLException sqle) {
            deviceDebug.log(1, "DatabaseError:device.insert() error inserting new device " + sqle.toString() );
            return false;
        }
	    finally {
            try {
                if(InsertStmt != null)
                    InsertStmt.close();
            }
            catch (Exception ex) 
            {  
            }
            if (con != null)
            {
                try
                {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
                }
                catch (SQLException sqle)
                {
                }
            }
        }
        deviceIsLoaded = true;
        return true;
    }
    
    /**
     * Inserts one IPAddress row for the given list position, together with the numeric form from
     * getIPAddressNumber used for sorting. A deleted device writes nothing, and an SQLException is
     * logged so the remaining rows are still inserted.
     */
    private void insertIpAddress(int index, Connection con, Statement InsertStmt)
    {
		if( isDeviceDeleted() )
            return;
        
        try {
            String insertRequest = ("INSERT INTO IPAddress" +
                                    "    (DeviceKey, ipindex, IPAddress, IPAddressNumber) " +
                                    "  VALUES ( ?, ?, ?, ? )");
            PreparedStatement ps = con.prepareStatement(insertRequest);
            try {
                ps.setInt(1, getDeviceDbKey());
                ps.setInt(2, index);
                ps.setString(3, getIpAddress(index));
                ps.setLong(4, getIPAddressNumber(index));
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException sqle) {
            deviceDebug.log(1, "DatabaseError:device.insertIpAddress() error inserting ip address");
        }
    }
    
    /**
     * Inserts one IPXAddress row per call, with ipxIndex equal to the list position. Errors are
     * logged and not rethrown.
     */
    private void insertIpxAddress(int index, Connection con, Statement InsertStmt)
    {
		if( isDeviceDeleted() )
            return;
        
        try {
            String insertRequest = ("INSERT INTO IPXAddress" +
                                    "    (DeviceKey, IPXAddress, ipxIndex) " +
                                    "  VALUES ( ?, ?, ? )");
            PreparedStatement ps = con.prepareStatement(insertRequest);
            try {
                ps.setInt(1, getDeviceDbKey());
                ps.setString(2, getIpxAddress(index));
                ps.setInt(3, index);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException sqle) {
            deviceDebug.log(1,"DatabaseError:device.insertIpxAddress() error inserting ipx address");
        }
    }
	
    /**
     * Builds the INSERT from the five in-memory values. The per-device numbers are stored even
     * when the mask says to use defaults. Zero affected rows and an SQLException are both only
     * logged.
     */
    public void dbInsertSnmpSettings(Connection con, Statement InsertStmt) {
		
		if( isDeviceDeleted() )
            return;
        
        try {
            int rowsUpdated;
			
            final StringBuffer insertRequest = new StringBuffer(100);
            insertRequest.append("INSERT INTO deviceSnmpSettings (DeviceKey, " +
                                 "networkTimeout, networkRetries, icmpTimeout, icmpRetries, defaultProtoMask " +
                                 " ) VALUES (");
            insertRequest.append( getDeviceDbKey());
            insertRequest.append(", ");
            insertRequest.append( mySnmpTimeout );
            insertRequest.append(", ");
            insertRequest.append( mySnmpRetries );
            insertRequest.append(", ");
            insertRequest.append( myIcmpTimeout );
            insertRequest.append(", ");
            insertRequest.append( myIcmpRetries );
            insertRequest.append(", ");
            insertRequest.append( myDefaultsMask );
            insertRequest.append(")");
            rowsUpdated = InsertStmt.executeUpdate( insertRequest.toString() );
            if ( rowsUpdated == 0 )
                deviceDebug.log(1, "DatabaseError:device.dbInsertSnmpSettings() error ");
			
        }catch(SQLException sqle) {
            deviceDebug.log(1, "DatabaseError:device.dbInsertSnmpSettings() error "+ sqle);
        }
    }
	
    /**
     * Tries UPDATE first. Zero matched rows or an SQLException falls back to dbInsertSnmpSettings
     * on the same statement. The raw values are written next to the mask, so stored numbers are
     * kept while a default bit is set.
     */
    public void dbUpdateSnmpSettings(Connection con, Statement InsertStmt) {
		if( isDeviceDeleted() )
            return;
        
		try 
		{
            int rowsUpdated;
			final StringBuffer updateStr = new StringBuffer(100);
			updateStr.append("UPDATE deviceSnmpSettings ");
			updateStr.append(" SET networkTimeout = ");
			updateStr.append(mySnmpTimeout);
			updateStr.append(", networkRetries = ");
			updateStr.append(mySnmpRetries);
			updateStr.append(", icmpTimeout = ");
			updateStr.append(myIcmpTimeout);
			updateStr.append(", icmpRetries = ");
			updateStr.append(myIcmpRetries);
			updateStr.append(", defaultProtoMask = ");
			updateStr.append(myDefaultsMask);
			updateStr.append(" WHERE DeviceKey = ");
			updateStr.append( getDeviceDbKey());
			
			rowsUpdated = InsertStmt.executeUpdate(updateStr.toString());
			if ( rowsUpdated == 0 )
            {
				// no row yet, insert one instead
				dbInsertSnmpSettings(con, InsertStmt);
            }
		}
		catch(SQLException sqle) 
		{
			dbInsertSnmpSettings(con, InsertStmt);
		}
    }
	
    /**
     * Pings every IP address of the device and removes those that do not respond.
     *
     * @return true if any IP address was removed, else false
     */
    public boolean verifyIPAddresses()
    {
        boolean bPinged = false;
        boolean someRemoved = false;
		
        int retries = 2;
        int timeout = 5;
		
        // In demo mode nothing is pinged; the ping state is recorded as good and true is returned.
        if (demoMode) {
            lastPingState = true;
            return true;
        }
        
        try {
            // The NumberFormatException catches cover a non-numeric global setting read by the
            // getters. In that case the starting values of 2 and 5 are used.
            retries = getSnmpRetries();
        } catch (NumberFormatException e) {
        }
		
        try {
            timeout = getSnmpNetworkTimeout();
        } catch (NumberFormatException e) {
        }
		
        
        // Loops over a snapshot array, so removeIpAddress can shrink the list during the loop.
        // Each removal rewrites the stored rows.
        String[] ipAddresses = getAllIpAddresses();
        
        if( ipAddresses != null )
        {
            int nIpCount = 0;
            for ( nIpCount = 0; nIpCount < ipAddresses.length ; nIpCount++)
            {
                String curIp = ipAddresses[ nIpCount ];
                bPinged = Reachable.isAddressReachable( curIp, timeout, retries );
				
                if( !bPinged)
                {
            		DebugOutput.log(pollingDebug, 5, "Device.Ping: removing IP from device "+ getDeviceName() + 
                							" value " + ipAddresses[nIpCount] );
                    someRemoved = true;
                    removeIpAddress( curIp );
                }
            }
        }
             
        return someRemoved;
    }
    
    /**
     * Wrapper around PingDetail with a one-second cache of the result.
     */
    public boolean Ping()
    {
	    if (demoMode) {
		    lastPingState = true;
		    return true;
	    }
	    
	    // Reuse the last result if it is less than a second old.
	    long curTime = System.currentTimeMillis();
	    // lastPingTime is set at the start of PingDetail, so the second counts from when the last
	    // probe began. Two calls 600 ms apart share one result.
	    if( (lastPingTime + 1000) > curTime )
		    return lastPingState;
	    
	    int rv = PingDetail();
		
	    if ( rv == PING_NO_RESP )
		    return false;
	    else
		    return true;
    }
    public int PingDetail()
    {
        // Ping the IP addresses in order until one responds,
        // then fall back to the IPX addresses.
        // Status defaults to No Response
        int retValue = PING_NO_RESP; 
        boolean bPinged = false;
		
        int retries = 2;
        int timeout = 5;
        // Set before probing, so a Ping() call made while this probe runs returns the previous
        // lastPingState.
        lastPingTime = System.currentTimeMillis();
        try {
            retries = getSnmpRetries();
        } catch (NumberFormatException e) {
        }
		
        try {
            timeout = getSnmpNetworkTimeout();
        } catch (NumberFormatException e) {
        }
		
        String[] ipAddresses = getAllIpAddresses();
        
        if ( ipAddresses != null ) 
        {
            if ( pollingDebug.check(10) )
                DebugOutput.log(pollingDebug, 
                    10,  
                    "Device.Ping: " + getDeviceName() + " has IP addresses" );
            
            int nIpCount = 0;
            // The loop stops at the first IP that responds.
            for ( nIpCount = 0; nIpCount < ipAddresses.length && !bPinged; nIpCount++)
            {
                String curIp = ipAddresses[nIpCount];
                bPinged = Reachable.isAddressReachable( curIp, timeout, retries );
                if ( pollingDebug.check(10) )
                    DebugOutput.log(pollingDebug, 
                        10,  
                        "Device.Ping: icmp result " + getDeviceName() + " " + curIp + " " + bPinged );
                
                
                // When an IP other than position 0 responds on a stored device, that address is
                // moved to the front with force set, so the DNS-name check cannot block it. The
                // node is then handed to the discovery controller under the default full-rights
                // user. For example, with IPs [A, B, C] and only C answering, the list becomes [C,
                // B, A] and the result is PING_IPRESP_CHANGE.
                if ( bPinged && nIpCount != 0 && isDeviceInDB() )
				{ 
                		if( pollingDebug.check(5) )
                        	DebugOutput.log(pollingDebug, 
    	                                 5,  
	                                 "Device.Ping: reset default IP on " + getDeviceName() + " To " + ipAddresses[nIpCount] );
                        setActiveIpAddress( nIpCount, true );
                        try
                        {
                        	// The node given to discovery is named by the responding IP itself.
                        	// Any exception is logged, and the change result still stands.
                        	MxNode aNodeToCheck = new MxNode();
                            aNodeToCheck.setName(new MxNodeName( curIp ) );
                            aNodeToCheck.setPrimaryIPAddress( curIp );
                            MxUser defaultAdminUser = 
								MxDefaultUser.getDefaultUser(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
                        
                            MxCoreTransaction transaction = 
                                    new MxCoreTransaction(defaultAdminUser.getObjectID()); 
                        
                            // force discovery to be done for the Managed node
                            DiscoveryController.getDefaultController().discoverASystem( transaction, 
                                     aNodeToCheck, true, DiscoveryController.DISC_SOURCE_OTHER);                    
                        } catch ( Exception ex ) {
                        	pollingDebug.log( 1, "Error on send discovery for changed IP on node " );
                        }
                        retValue = PING_IPRESP_CHANGE;
				}
                else if( bPinged )
                {
                    // A device not stored in the database gets this code even when a later IP
                    // answered, and its list is not reordered.
                    retValue = PING_IPRESP_NOCHANGE;
                }
						
            }
        }
		
        if ( bPinged )
        {		
            lastPingState = true;
            return retValue;
        }
		
        // IPX probes use their own global retry and timeout settings, and keep the IP values when
        // those settings do not parse.
        try {
            retries = Integer.parseInt( GlobalSettings.getProperty("ipx_ping_retries", "2"));
        } catch (NumberFormatException e) {
        }
		
        try {
            timeout = Integer.parseInt( GlobalSettings.getProperty("ipx_ping_timeout", "5"));
        } catch (NumberFormatException e) {
        }
		
        
        String[] ipxAddresses = getAllIpxAddresses();
        
        if ( ipxAddresses != null ) 
        {
            DebugOutput.log(pollingDebug, 
                10,  
                "Device.Ping: " + getDeviceName() + " has IPX addresses" );
            
            int nIpxCount = 0;
            
            // The index is advanced inside the constructor call, which is why the log line uses
            // nIpxCount-1.
            while (nIpxCount < ipxAddresses.length && !bPinged) 
            {
                IpxConfigRequest ipxConfigRequest = new IpxConfigRequest(ipxAddresses[nIpxCount++], retries, timeout);
                bPinged = ipxConfigRequest.SendRequest();
                if( bPinged )
                    retValue = PING_IPXRESP_NOCHANGE;
                DebugOutput.log(pollingDebug, 
                    10,  
                    "Device.Ping: ipxConfigRequest result " + getDeviceName() + ipxAddresses[nIpxCount-1] + bPinged );
            }
        }
		
        // Records the final state. With no IPX address, or no answer from one, the result stays
        // PING_NO_RESP.
        lastPingState = bPinged;
        return retValue;  
    }
	
    // Saves MAC address, subnet mask and interface type into the IP address records
    public synchronized void saveMagPacData( String IpAddr, String MacAddr, String IpSubnetMask, String IfType )
    {
	    // Null arguments become empty strings, and every argument is trimmed. An empty IP address
	    // widens the update to every IPAddress row of the device, so one MAC, mask and interface
	    // type are written to all of them; otherwise only the matching address row changes.
	    // Deleted devices are skipped, and a failed update is only logged.
	    if( isDeviceDeleted() )
		    return;
	    String ipAddr = "";
	    String macAddr = "";
	    String ipMask = "";
	    String ifType = "";
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    String updateReq = null;
	    
	    if( IpAddr != null )
		    ipAddr = IpAddr.trim();
	    if( MacAddr != null )
		    macAddr = MacAddr.trim();
	    if( IpSubnetMask != null )
		    ipMask = IpSubnetMask.trim();
	    if( IfType != null )
		    ifType = IfType.trim();
	    
	    int devkey = getDeviceDbKey();
	    String devname = getDeviceName();
	    
	    if( ipAddr.equals( "" ) )
	    {
		    updateReq = "update IPAddress set " +
			    " MACaddr = ?," +
			    " IPsubnetMask = ?," +
			    " IFType = ?" +                                
			    " where DeviceKey = ?";
	    }
	    else
	    {
		    updateReq = "update IPAddress set " +
			    " MACaddr = ?," +
			    " IPsubnetMask = ?," +
			    " IFType = ?" +                                
			    " where DeviceKey = ?" +
			    " and   IPAddress = ?" ;
	    }
	    
	    try {
		    conn = DatabaseManager.getDefaultDatabase().getConnection( "Device.saveMagPacData " + devname );
		    stmt = conn.prepareStatement( updateReq );
		    stmt.setString( 1, macAddr );
		    stmt.setString( 2, ipMask );
		    stmt.setString( 3, ifType );
		    stmt.setInt( 4, devkey );
		    // The fifth parameter exists only in the narrower statement.
		    if( !ipAddr.equals( "" ) )
			    stmt.setString( 5, ipAddr );
		    stmt.executeUpdate();                
	    }
	    catch( SQLException sqle ) {
		    if ( rmWkrDebug.check(1) )
		    {
			    String label = " device.saveMagPacData(" + ipAddr +
				    ", " + macAddr +
				    ", " + ipMask +
				    ", " + ifType +
				    ") for " + devname +
				    ", devkey=" + devkey;
			    DebugOutput.log(rmWkrDebug, 1, "DatabaseError:" + label +
					    ", error " + sqle );
		    }
	    }
	    finally {
		    try {
			    if( stmt != null )
				    stmt.close();
		    }
		    catch( SQLException sqle) {
		    }
		    if( conn != null )
		    {
			    try {
				    DatabaseManager.getDefaultDatabase().releaseConnection( conn );
			    }
			    catch( SQLException sqle) {
			    }
		    }
	    }
    }
    
    /**
     * Appends one String[4] per IP row to the caller's vector: address, MAC, subnet mask and
     * interface type, each trimmed. The vector is not cleared first. A null column is returned
     * as an empty string.
     */
    public synchronized void getMagPacData( Vector MPdat )
    {
	    if ( null == MPdat ) return;
	    if( isDeviceDeleted() )
		    return;
	    
	    Connection conn = null;
	    Statement stmt = null;
	    ResultSet rSet = null;
	    String selectReq = null;
	    
	    int devkey = getDeviceDbKey();
	    String devname = getDeviceName();
	    String label = " device.getMagPacData() for " + devname +
		    ", devkey=" + devkey;
	    
	    try {
		    conn = DatabaseManager.getDefaultDatabase().getConnection("Device.getMagPacData " + getDeviceName() );
		    stmt = conn.createStatement();                
		    
		    selectReq = "select IPAddress, MACaddr, IPsubnetMask, IFType from IPAddress" + 
			    " where DeviceKey = " + devkey;
		    rSet = stmt.executeQuery( selectReq );
		    
		    while( rSet.next() )
		    {
			    String[] MagPacDat = new String[4];
			    MagPacDat[0] = trimOrEmpty(rSet.getString("IPAddress"));
			    MagPacDat[1] = trimOrEmpty(rSet.getString("MACaddr"));
			    MagPacDat[2] = trimOrEmpty(rSet.getString("IPsubnetMask"));
			    MagPacDat[3] = trimOrEmpty(rSet.getString("IFType"));
			    MPdat.addElement(  MagPacDat );
			    
				if ( rmWkrDebug.check(41) )
				{
					DebugOutput.log(rmWkrDebug, 41, label +
								" -- ipAddr=" + MagPacDat[0] +
								", MACaddr=" + MagPacDat[1] +
								", ipMask=" + MagPacDat[2] +
								", ifType=" + MagPacDat[3] );
				}
		    }
		    
		    // This second pass only logs. It walks the whole vector, including entries the caller
		    // added before this call.
		    Enumeration em = MPdat.elements();
		    while ( em.hasMoreElements() )
		    {
			    String[] mpd = (String[]) em.nextElement();
			    if ( rmWkrDebug.check(41) )
			    {
				    DebugOutput.log(rmWkrDebug, 41, label +
							    " = doubleCheck => IpAddr=" + mpd[0] +
							    ", MacAddr=" + mpd[1] +
							    ", IpMask=" + mpd[2] +
							    ", IfType=" + mpd[3] );
			    }
		    }
	    }
	    catch( SQLException sqle ) {
		    DebugOutput.log(rmWkrDebug, 1, "DatabaseError: " + label +
					", error " + sqle );
	    }
	    finally{
		    try {
			    if (rSet != null)
			    {
				    rSet.close();
			    }
			    if (stmt != null)
			    {
				    stmt.close();
			    }
		    }
		    catch(SQLException sqle)
		    {
		    }
		    if( conn != null )
		    {
			    try
			    {
				    DatabaseManager.getDefaultDatabase().releaseConnection(conn);
			    }
			    catch(SQLException sqle)
			    {
			    }
		    }
	    }
    }
    
    /**
     * Maps null to "" and otherwise trims.
     */
    private static String trimOrEmpty( String value )
    {
        if( value == null )
            return "";
        return value.trim();
    }
    
    /**
     * Passes the shared IP lookup table and the JSP writer to convertHashToHtml.
     */
    public static void getAllIPEntries( JspWriter out )
    {
        convertHashToHtml( hashDeviceByIpAddress, out );
    }
	
    /**
     * Passes the shared IPX lookup table and the JSP writer to convertHashToHtml.
     */
    public static void getAllIPXEntries( JspWriter out )
    {
        convertHashToHtml( hashDeviceByIpxAddress, out );
    }
	
    /**
     * After Device's own dump, logs the working address, the SNMP, HTTP and DMI states, the flags
     * and the last ping state at level 5.
     */
    public void displayDeviceInfoForDebug() 
    {
        super.displayDeviceInfoForDebug();
		
		String Addrs = "";
		
		if( getWorkingAddress() != null )
			Addrs = getWorkingAddress();
		
		deviceDebug.log(5, "DEVICE ADDRESS:             " + Addrs );
		
        String temp = "Not encoded!";
        if (snmpEnabled == DEVICE_SNMPENABLED_UNKNOWN){
            temp = "Unknown";
        }else if (snmpEnabled == DEVICE_SNMPENABLED_NO){
            temp = "No";
        }else if (snmpEnabled == DEVICE_SNMPENABLED_YES){
            temp = "Yes";
        }else if (snmpEnabled > 0){
            // A positive counter other than the YES constant prints "Yes " with a trailing space.
            // Values that match no case print "Not encoded!".
            temp = "Yes ";
        }
        deviceDebug.log(5, "SNMP:                       " + temp);
		deviceDebug.log(5, "    SNMP Network Timeout:   " + mySnmpTimeout );
		deviceDebug.log(5, "    SNMP Retries:           " + mySnmpRetries );
        temp = "Not encoded!";
        if (httpEnabled == DEVICE_HTTPENABLED_UNKNOWN){
            temp = "Unknown";
        }else if (httpEnabled == DEVICE_HTTPENABLED_NO){
            temp = "No";
        }else if (httpEnabled == DEVICE_HTTPENABLED_YES){
            temp = "Yes";
        }
        deviceDebug.log(5, "HTTP: :                     " + temp);
		
        temp = "Not encoded!";
        if (dmiEnabled == DEVICE_DMIENABLED_UNKNOWN){
            temp = "Unknown";
        }else if (dmiEnabled == DEVICE_DMIENABLED_NO){
            temp = "No";
        }else if (dmiEnabled == DEVICE_DMIENABLED_YES){
            temp = "Yes";
        }
        deviceDebug.log(5, "DMI:                        " + temp);
		deviceDebug.log(5, "FLAG - Active Discovery:    " + activeDiscoveryFlag);
		deviceDebug.log(5, "FLAG - Update SNMP:         " + updateSnmpFlag );
		deviceDebug.log(5, "FLAG - Post Device ID:      " + postDeviceIdFlag );
		deviceDebug.log(5, "LAST PING STATE:            " + lastPingState );
		deviceDebug.log(5, "\n==============================\n\n");
    }

    /**
     * Tests bits: with myDefaultsMask 0x00FF any USE_DEFAULT flag gives true, and after 0x0004 is
     * cleared USE_DEFAULT_SNMP_TIMEOUT gives false. A maskId with several bits returns true if any
     * one of them is set.
     */
    public boolean getDefaultsMask( int maskId )
    {
        if( 0 < ( myDefaultsMask & maskId ) )
            return true;
        return false;
    }

    /**
     * Setting ORs the bits in, and clearing goes through clearDefaultsMask. Either way, the
     * settings row is marked dirty only when the mask actually changed.
     */
    public void setDefaultsMask( boolean bVal, int maskId )
    {
    	final int origVal = myDefaultsMask;
        if ( bVal )
            myDefaultsMask |= maskId;
        else
            clearDefaultsMask( maskId);
    	if( origVal != myDefaultsMask )
        {
    		mySnmpSettingsTableDirty = true;
        }
    }

    public void clearDefaultsMask( int maskId )
    {
    	final int origVal = myDefaultsMask;
        // Clears exactly the bits given; for example 0x00FF with 0x0004 cleared becomes 0x00FB.
        myDefaultsMask &= ~maskId;
    	if( origVal != myDefaultsMask )
        {
    		mySnmpSettingsTableDirty = true;
        }
    }

    /**
     * The per-device snmp credential holds the write community in its password field, as
     * setSnmpControlCommunityString builds it. That value is used only while
     * USE_DEFAULT_SNMP_WRITE is clear and a credential with a non-null password exists; otherwise
     * the global control community is returned. Lookup exceptions are ignored.
     */
    public String getSnmpControlCommunityString()
    {
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_SNMP_WRITE ) )
        {
            MxCredential snmpCred = null;
            try	{
                snmpCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "snmp" );
            } catch ( Exception ex ){
            }
            if ( snmpCred != null && snmpCred.getPassword() != null )
            {
                deviceDebug.log(15, "Device write comm string used ");
                return snmpCred.getPassword();
            }
        }

        return getDefaultSnmpWriteCommunity();
    }

    /**
     * The read community is the username field of the same snmp credential. It is used only while
     * USE_DEFAULT_SNMP_READ is clear and the field is non-null; otherwise the global monitor
     * community is returned.
     */
    public String getSnmpMonitorCommunityString()
    {
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_SNMP_READ ) )
        {
            MxCredential snmpCred = null;
            try	{
                snmpCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "snmp" );
            } catch ( Exception ex ){
            }
            if ( snmpCred != null && snmpCred.getUsername() != null )
            {
                deviceDebug.log(15, "Device comm string used ");
                return snmpCred.getUsername();
            }
        }

        deviceDebug.log(15, "Device default comm string used ");
        return getDefaultSnmpReadCommunity();
    }

    /**
     * Updates the password field of the device's snmp credential, or creates one with the default
     * read community when none exists, and saves it only for a non-temporary device when something
     * changed. It leaves USE_DEFAULT_SNMP_WRITE as it is, so getSnmpControlCommunityString may
     * keep returning the global value.
     */
    public void setSnmpControlCommunityString(String writeComm)
    {
        MxCredential snmpCred = null;
        boolean changed = false;
        try	{
            snmpCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "snmp" );
        } catch ( Exception ex ){
        }
        if( snmpCred != null )
        {
            if ( !snmpCred.getPassword().equals( writeComm ) )
            {
                snmpCred.setPassword( writeComm );
                changed = true;
            }
        }
        else
        {
            snmpCred = new MxCredential( getDeviceNameStandard(),
                    "snmp",
                    getDefaultSnmpReadCommunity(),
                    writeComm);
            changed = true;
        }

        if ( !isTempDevice && changed ){
            try{
                ourNodeAccessController.setNodeCredential( snmpCred );
            } catch ( MxProtocolException e ){
                deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            } catch ( Exception e ){
                deviceDebug.log(10,  " Could not set snmp write com password exception --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }

    /**
     * Updates the username field, or creates a credential with the default write community when
     * none exists. It is saved only for a non-temporary device when something changed, and
     * USE_DEFAULT_SNMP_READ is left as it is.
     */
    public void setSnmpMonitorCommunityString(String readComm)
    {
        MxCredential snmpCred = null;
        boolean changed = false;
        try	{
            snmpCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "snmp" );
        } catch ( Exception ex ){
        }
        if( snmpCred != null )
        {
            if ( !snmpCred.getUsername().equals( readComm ) )
            {
                snmpCred.setUsername( readComm );
                changed = true;
            }
        }
        else
        {
            snmpCred = new MxCredential( getDeviceNameStandard(),
                    "snmp",
                    readComm,
                    getDefaultSnmpWriteCommunity() );
            changed = true;
        }

        if ( !isTempDevice && changed ){
            try{
                ourNodeAccessController.setNodeCredential( snmpCred );
            } catch ( MxProtocolException e ){
                deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            } catch ( Exception e ){
                deviceDebug.log(10,  " Could not set snmp read com password exception --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }


    /**
     * Returns the per-device wbem username while USE_DEFAULT_WBEM_USER is clear and the username
     * is present. Otherwise it returns the default wbem credential's username, or "" when there is
     * none.
     */
    public String getWbemUserName()
    {
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_WBEM_USER ) )
        {
            MxCredential wbemCred = null;
            try	{
                wbemCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "wbem" );
            } catch ( Exception ex ){
            }
            if ( wbemCred != null && wbemCred.getUsername() != null )
            {
                deviceDebug.log(15, "Device wbem user string used ");
                return wbemCred.getUsername();
            }
        }

        deviceDebug.log(15, "Device default wbem username string used ");
        return getDefaultWbemUserName();
    }

    /**
     * The assert fires only when assertions are enabled. When no wbem credential exists, one is
     * created with the default password; it is saved only for a non-temporary device when
     * something changed.
     */
    public void setWbemUserName(String wbemUserName)
    {
        assert wbemUserName != null;
        MxCredential wbemCred = null;
        boolean changed = false;
        try	{
            wbemCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "wbem" );
        } catch ( Exception ex ){
        }
        if( wbemCred != null )
        {
            if ( !wbemCred.getUsername().equals( wbemUserName ) )
            {
                wbemCred.setUsername( wbemUserName );
                changed = true;
            }
        }
        else
        {
            wbemCred = new MxCredential( getDeviceNameStandard(),
                    "wbem",
                    wbemUserName,
                    getDefaultWbemPassword() );
            changed = true;
        }

        if ( !isTempDevice && changed ){
            try{
                ourNodeAccessController.setNodeCredential( wbemCred );
            } catch ( MxProtocolException e ){
                deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            } catch ( Exception e ){
                deviceDebug.log(10,  " Could not set snmp read com password exception --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }

    /**
     * Returns the per-device wbem password while USE_DEFAULT_WBEM_PASSWORD is clear and the
     * password is present; otherwise the default password, or "".
     */
    public String getWbemPassword()
    {
        if ( !getDefaultsMask( AddressableDevice.USE_DEFAULT_WBEM_PASSWORD ) )
        {
            MxCredential wbemCred = null;
            try	{
                wbemCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "wbem" );
            } catch ( Exception ex ){
            }
            if ( wbemCred != null && wbemCred.getPassword() != null )
            {
                deviceDebug.log(15, "Device wbem pass string used ");
                return wbemCred.getPassword();
            }
        }

        deviceDebug.log(15, "Device default wbem password string used ");
        return getDefaultWbemPassword();
    }

    /**
     * Mirror of setWbemUserName: a new credential takes the default username, and saving follows
     * the same temporary-device and changed rules.
     */
    public void setWbemPassword(String wbemPassword)
    {
        assert  wbemPassword != null;
        MxCredential wbemCred = null;
        boolean changed = false;
        try	{
            wbemCred = ourNodeAccessController.getNodeCredential( getDeviceNameStandard() , "wbem" );
        } catch ( Exception ex ){
        }
        if( wbemCred != null )
        {
            if ( !wbemCred.getPassword().equals( wbemPassword ) )
            {
                wbemCred.setPassword( wbemPassword );
                changed = true;
            }
        }
        else
        {
            wbemCred = new MxCredential( getDeviceNameStandard(),
                    "wbem",
                    getDefaultWbemUserName(),
                    wbemPassword );
            changed = true;
        }

        if ( !isTempDevice && changed ){
            try{
                ourNodeAccessController.setNodeCredential( wbemCred );
            } catch ( MxProtocolException e ){
                deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            } catch ( Exception e ){
                deviceDebug.log(10,  " Could not set snmp read com password exception --\n" + e );
                deviceDebug.exception( e );
            }
        }
    }

    // default stuff
    public static String getDefaultSnmpReadCommunity()
    {
        // Global monitor community from SnmpRequest, returned whenever no per-device read
        // community applies.
        return SnmpRequest.getDefaultSystemMonitorCommunity();
    }

    /**
     * Global control community, the fallback on the write side.
     */
    public static String getDefaultSnmpWriteCommunity()
    {
        return SnmpRequest.getDefaultSystemControlCommunity();
    }

    /**
     * Outside a cache load, asks the controller on every call. During a load the answer is kept in
     * ourCachedDefCred and reused by this method and getDefaultWbemPassword; a null answer is kept
     * too, and since the check needs a non-null value, the next call asks again. Returns "" when
     * no default exists or the lookup throws.
     */
    public static String getDefaultWbemUserName()
    {
        MxDefaultCredential defWinCred = null;
        if ( getIsLoadingCache() && ourCachedDefCred != null ){
            return ourCachedDefCred.getUsername();
        }
        try {
            defWinCred = ourNodeAccessController.getDefaultNodeCredential( "wbem" );
            if ( getIsLoadingCache() )
                ourCachedDefCred = defWinCred;
        } catch ( MxProtocolException e ){
            deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            deviceDebug.exception( e );
        } catch ( Exception e ){
            deviceDebug.log(10,  " -- exception --\n" + e );
            deviceDebug.exception( e );
        }

        if ( defWinCred != null )
            return defWinCred.getUsername();
        return("");
    }

    /**
     * Password side of the same cached default credential, following the same caching and
     * empty-string rules.
     */
    public static String getDefaultWbemPassword()
    {
        MxDefaultCredential defWinCred = null;
        if ( getIsLoadingCache() && ourCachedDefCred != null ){
            return ourCachedDefCred.getPassword();
        }
        try {
            defWinCred = ourNodeAccessController.getDefaultNodeCredential( "wbem" );
            if ( getIsLoadingCache() )
                ourCachedDefCred = defWinCred;
        } catch ( MxProtocolException e ){
            deviceDebug.log(10,  " -- no wbem credential defined in the nodesecurity.xml file --\n" + e );
            deviceDebug.exception( e );
        } catch ( Exception e ){
            deviceDebug.log(10,  " -- exception --\n" + e );
            deviceDebug.exception( e );
        }

        if ( defWinCred != null )
            return defWinCred.getPassword();
        return("");
    }


}
