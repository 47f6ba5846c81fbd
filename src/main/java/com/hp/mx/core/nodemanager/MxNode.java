package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * MxNode represents a device managed by Management Server.
 * <p /> 
 * Data is added through methods such as addProtocolSupport(), 
 * addIPAddress(String), setIPAddress(int,String) and 
 * setIPAddressList(List). addIPAddress(String) adds an IP address 
 * only if it is not already present within the node.  
 */
public class MxNode extends MxObject { 
    private static final String TRACER_NAME                   ="MxNode";
    private static final MxTracer DEBUG          =new MxTracer(TRACER_NAME);

    private static final String CATEGORY_NAME = "devices"; 
    private static final String KEY_NAME = "MxGUID"; 
    
    private static final String DEFAULT_PROTOCOL_REVISION = "0.0";

    /** The attribute name of IP addresses. */
    public static final String IP_ADDRESSES_ATTR   = "IPAddress";

    /** The attribute name of internal array of IP addresses. */
    private static final String IP_ADDRESSES_ARRAY   = "IPAddressArray";

    /** The attribute name of internal array of IPX addresses. */
    private static final String IPX_ADDRESSES_ARRAY   = "IPXAddressArray";
    
    /** The attribute name of protocols supported. */
    public static final String PROTOCOL_SUPPORT_ATTR   = "ProtocolSupport";

    /** The attribute name of internal array of protocols supported. */
    private static final String PROTOCOL_SUPPORT_ARRAY   = "ProtocolSupportArray";
    
    public static final String OBJECT_NAME_ATTR = "Name";
    public static final String OBJECT_GUID_ATTR = "GUID";
    public static final String HOSTNAME_ATTR        = "fullDNSName";
    public static final String OS_NAMESTR_ATTR         = "OSNameStr";
    public static final String OS_NAME_ATTR         = "OSName";
    public static final String OS_REVISION_ATTR     = "OSRevision";
    public static final String OS_REVISION_TEXT_ATTR = "OSRevisionText";
    public static final String OS_VENDOR_ATTR       = "OSVendor";
    public static final String TRUST_STATUS_ATTR    = "TrustStatus";
    private static final String OVERALL_STATUS_ATTR  = "OverallStatus";    

    public static final String MANAGEMENT_URL_ATTR = "ManagementURL";
    

    private static final String HARDWARE_DEV_ID_ATTR     =   "HWDeviceID"; 
    
    /** The attribute name of object's hardware device type. */
   private static final String DEVICE_TYPE_ATTR     =   "DeviceType";  
    
    /** The attribute name of object's hardware device sub-type. */
    private static final String DEVICE_SUBTYPE_ATTR  =   "DeviceSubType";  
    
    /** The attribute name of object's hardware model info. */
    private static final String MODEL_ATTR           =   "Model";
    
    static final String PROCESSOR_FAMILY_ATTR           =   "ProcessorFamily";    

    /** The attribute name of object's hardware serial number. */
    private static final String SERIAL_NUMBER_ATTR   =   "SerialNumber";    
    
    /** The suffix to be applied to an upper-cased attribute name to obtain 
    * the resource key for its displayable name
    */
   private static final String ATTRIBUTE_NAME_KEY_SUFFIX =   "_KEY";   

    /** 
     * The list of persistent attributes.
     */
    private static final String[] PERSISTENT_ATTRIBUTES = { 
     OBJECT_GUID_ATTR,
     OBJECT_NAME_ATTR,  
     HOSTNAME_ATTR,   
     OS_NAME_ATTR,
     OS_REVISION_ATTR,
     OS_REVISION_TEXT_ATTR,
     OS_VENDOR_ATTR,
     PROTOCOL_SUPPORT_ARRAY,
     IP_ADDRESSES_ARRAY,
     MANAGEMENT_URL_ATTR,
     HARDWARE_DEV_ID_ATTR,
     TRUST_STATUS_ATTR,
     OVERALL_STATUS_ATTR,
     OS_NAMESTR_ATTR,  
     SERIAL_NUMBER_ATTR
    };

    /** 
      * The set of fixed attribute names.
     */   
    private static final List FIXED_ATTRIBUTES   = Arrays.asList( new String[] {
          OBJECT_NAME_ATTR,
          OBJECT_GUID_ATTR,  
          HOSTNAME_ATTR, 
          OS_NAME_ATTR,
          OS_REVISION_ATTR,
          OS_REVISION_TEXT_ATTR,
          OS_VENDOR_ATTR,
          MANAGEMENT_URL_ATTR,
          IP_ADDRESSES_ATTR, 
          PROTOCOL_SUPPORT_ATTR,
          TRUST_STATUS_ATTR,
          OVERALL_STATUS_ATTR,          
          SERIAL_NUMBER_ATTR
     });
    
     /** 
      * The set of filterable attribute names.
     */   
     private static final List FILTERABLE_ATTRIBUTES  =  Arrays.asList( new String[] {
          OS_NAME_ATTR,
          OS_REVISION_ATTR,
          OS_VENDOR_ATTR,
          DEVICE_TYPE_ATTR,
          DEVICE_SUBTYPE_ATTR,
          MODEL_ATTR,
          PROCESSOR_FAMILY_ATTR               
     });
     
     /** 
      * The set of attributes names for OS view columns.
     */   
     private static final List OS_ATTRIBUTES  =  Arrays.asList( new String[] {
          OS_NAME_ATTR,
          OS_REVISION_ATTR,
          OS_VENDOR_ATTR,
          OS_NAMESTR_ATTR
     });    
     
     /** 
      * The set of attributes names for HW view columns.
     */   
     private static final List HW_ATTRIBUTES  =  Arrays.asList( new String[] {
          DEVICE_TYPE_ATTR,
          DEVICE_SUBTYPE_ATTR,
          MODEL_ATTR,
          PROCESSOR_FAMILY_ATTR,          
          OVERALL_STATUS_ATTR,
          SERIAL_NUMBER_ATTR          
     });

    /**
     * The attribute filtered by default.
     */
    public static final String DEFAULT_FILTERED_ATTR = PROTOCOL_SUPPORT_ATTR;    

    /** 
     * Resource properties for localization
     */
    private transient static ResourceBundle ourResourceBundle; 
    
    /** Our Resource bundle name */
    private static final String OUR_RESOURCE_BUNDLE_NAME = "com.hp.mx.core.res.node";    

    /** 
     * Serialization version identifier.
     */
    static final long serialVersionUID = 2229019081905183799L;

    public static final String SEPARATOR = ":";

    /** 
     * Default Node name to use when this object is instantiated.
     */
    public static final String DEFAULT_NAME = "undefined";

    private String myHostName = "";
    private String myOSNameStr = "";
    private String myOSName = "";
    private String myOSRevision = "";
    private String myOSRevisionText = "";
    private String myOSVendor = "";
    private Boolean myTrustStatus = new Boolean(false);
    private HashMap myProtocolSupport = new HashMap();

    private ArrayList myIPAddresses = new ArrayList();

    private ArrayList myIPXAddresses = new ArrayList();
    private String myManagementURL = "";
    private String myServerRole = "";
     private int myDiscDevEventId = 0;
     private String myWMIProxyIPAddress = "";
     private int myWMIProxyPort = 0;
     
     private String myWbemUser = "";
     private String myWbemPass = ""; 
     private String myReadComm = "";
     private String myWriteComm = "";
     private int mySnmpTimeOut = 0;
     private int mySnmpRetry = 0;
     private int myIcmpTimeOut = 0; 
     private int myIcmpRetry = 0;
     
     private MxHardwareDevice myHardwareDevice = new MxHardwareDevice();
    
    /**
     * Constructs a node object. 
     */
    public MxNode() {
       super();
    
        final String METHOD_NAME = "MxNode()";    	    	
		DEBUG.enter(METHOD_NAME);
		
       try {
            // DEFAULT_NAME is expected to pass name validation, so the exception cannot occur; the
            // assert reports it only when assertions are enabled.
            setName(new MxNodeName(DEFAULT_NAME));
        } catch (MxInvalidNodeNameException inne) {
           assert false;
        }
        
		DEBUG.exit(METHOD_NAME);
    } 
    
     /** 
     * Constructs a node object with the given <code>theNodeName</code> as 
     * it's NodeName. 
     * 
     * @param theNodeName The node name.
     * @exception MxInvalidNodeNameException Thrown by setName();
        */
    public MxNode(final MxNodeName theNodeName) 
        throws MxInvalidNodeNameException {
        super();
    
        final String METHOD_NAME = "MxNode(MxNodeName)";    	    	
		DEBUG.enter(METHOD_NAME);		

        setName(theNodeName);        
        // Only the named constructor resets the created time to 0; the no-argument constructor
        // keeps whatever MxObject set.
        setCreatedTime(0L);
    
		DEBUG.exit(METHOD_NAME);
    } 

     /** 
     * Sets the name of the device. 
     * 
     * @param theNodeName The new device name.
     */
     public void setName(final MxNodeName theNodeName) {
         assert null != theNodeName;
        
         synchronized (this) {
             super.setObjectName(theNodeName);
         }
     }

    /** 
     * Sets the device host name. 
     * @param theHostName The host name.
     */
    public void setHostName(final String theHostName) {
        synchronized (this) {
            if (null != theHostName) {
                myHostName = theHostName;
            }                                                             
        }
    }

    /** 
     * Sets the device os name. 
     * @param theOSName The OS name.
     */
    public void setOSName(final String theOSName) {
        synchronized (this) {
            if (null != theOSName) {
                myOSName = theOSName;
            }                         
        }
    }

    /** 
     * Sets the device os name string. 
     * @param theOSNameStr The OS name string.
     */
    public void setOSNameStr(String theOSNameStr) {
        synchronized (this) {
            if (null != theOSNameStr) {
                myOSNameStr = theOSNameStr;
            }                         
        }
    }
    
    /** 
     * Sets the device os revision. 
     * @param theOSRevision The OS revision.
     */
    public void setOSRevision(final String theOSRevision) {
        synchronized (this) {
            if (null != theOSRevision) {
                myOSRevision = theOSRevision;
            }                         
        }
    }

    /** 
     * Sets the device os revision text. 
     * @param theOSRevisionText The OS revision text.
     */
    public void setOSRevisionText(final String theOSRevisionText) {
        synchronized (this) {
            if (null != theOSRevisionText) {
                myOSRevisionText = theOSRevisionText;
            }                         
        }
    }

    /** 
     * Sets management url. 
     * @param managementURL management URL
     */
    public void setManagementURL(final String managementURL) {
        // With assertions disabled a null is ignored by the check below, as in the other setters.
        assert null != managementURL;
         synchronized (this) {
            if (null != managementURL) {
                myManagementURL = managementURL;
            }
         }
    }

    /** 
     * Sets the device os vendor. 
     * @param theOSVendor The OS vendor.
     */
    public void setOSVendor(final String theOSVendor) {
        synchronized (this) {
            if (null != theOSVendor) {
                myOSVendor = theOSVendor;
            }                         
        }
    }
    
    /** 
     * Sets the device trust status. 
     * @param theTrustStatus The trust status.
     */
    public void setTrustStatus(final Boolean theTrustStatus) {
        synchronized (this) {
            if (null != theTrustStatus) {
                myTrustStatus = theTrustStatus;
            }                         
        }
    }
    
    /** 
     * Returns the device key. 
     * @return The key.
     */
     public int getDeviceKey() {
         return this.getKey();
     }
    
    /** 
     * Adds the protocol support with the given revision. This will replace 
     * the previous revision if the protocol already exists. If this is a new 
     * protocol, the protocol is added with the new revision. 
     * @param protocol The new protocol text. Cannot be empty or null.
     * @param revision The new revision text. Cannot be empty or null.
     */
    public void addProtocolSupport(String protocol, String revision) {
        assert null != protocol;
        assert null != revision;
        synchronized (this) {
            // Note that this automatically replaces old values
            myProtocolSupport.put(protocol, revision);
        }
    }

    /** 
     * Removes the protocol support using a String format of 
     * <code>protocol</code>.  
     * @param protocol The protocol text to remove. Cannot be empty or null.
     */
     public void removeProtocolSupport(final String protocol) {
        assert null != protocol;
        synchronized (this) {
            myProtocolSupport.remove(protocol);
        }
     }
     
     /**
     * Sets the protocol support using a List of Strings.  The List should
     * hold Strings in format of <code>protocol:version</code>.  Previous
     * entries are cleared and replaced with the new ones.
     * @param protocolSupport The protocol revision list.  Specifying null
     * clears the old entries.
     */
     public void setProtocolSupportList(final List protocolSupport) {
        synchronized (this) {
            myProtocolSupport.clear();         
            if (null != protocolSupport) {
                for (int i = 0; i < protocolSupport.size(); i++) {
                    // Each element must be a String "protocol:revision"; one without a separator
                    // makes the second nextToken() throw NoSuchElementException after the map has
                    // already been cleared.
                    StringTokenizer tokenizer = 
                            new StringTokenizer((String)protocolSupport.get(i), SEPARATOR);  
                    final String protocol = tokenizer.nextToken();
                    final String revision = tokenizer.nextToken();
                    myProtocolSupport.put(protocol, revision);
                }
            }
        }
     }

     /**
     * Sets the protocol support using a String array.  The array should hold 
     * Strings in format of <code>protocol:version</code>.  Previous entries 
     * are cleared and replaced with the new ones. A missing version defaults 
     * to <code>0.0</code>.
     * 
     * @param protocolSupport The array of revision strings. Cannot be null.
     */
     public void setProtocolSupportArray(final String[] protocolSupport) {
        assert null != protocolSupport;
        synchronized (this) {
            myProtocolSupport.clear();
            for (int i = 0; i < protocolSupport.length; i++) {
                // The tokenizer skips empty tokens, so "snmp::1.0" gives revision "1.0" and
                // "snmp:" gives the default "0.0".
                StringTokenizer tokenizer = 
                        new StringTokenizer(protocolSupport[i], SEPARATOR);  // $non-translatable$
                final String protocol = tokenizer.nextToken();              
                String revision = null;
                if (tokenizer.hasMoreTokens())                    
                    revision = tokenizer.nextToken();
                else
                    revision = DEFAULT_PROTOCOL_REVISION;

                myProtocolSupport.put(protocol, revision);
            }                
        }
     }
     
    /**
     * Sets object's ip address.
     * @param which       index at which ip address is to be set.  
     * @param ipAddress   string containing ip address.
     */
    public void setIPAddress(final int which, final String ipAddress)
    {
        synchronized (this) {
            if (null != ipAddress) {
                // ArrayList.set only replaces an element, so which must already be in 0..size-1 or
                // IndexOutOfBoundsException is thrown; use addIPAddress to grow the list.
                myIPAddresses.set(which, ipAddress);
            }                     
        }
    }

     /** Sets the IP address list.
     * @param theIPAddresses The List of IP addresses to set.
     *                          It must be <code>String</code> addresses.  
     *                          Specifying null clears the old list.
     */
     public void setIPAddressList(final List theIPAddresses) {
        synchronized (this) {
            if (null != theIPAddresses) {               
                // Validation comes before clear() so that an invalid list leaves the old addresses
                // in place; a non-null empty list is rejected rather than clearing.
                checkValidStringList(theIPAddresses);
                myIPAddresses.clear();
                myIPAddresses.addAll(theIPAddresses);   
            }
            else {
                myIPAddresses.clear();
            }      
        }
     }
         
    /**
     * Adds an ip address to the NODE.
     * @param ipAddress   string containing ip address.
     * @return true if the IP address was added or false if the IP address is Already in the list.
     */
    public boolean addIPAddress(final String ipAddress)
    {
    	// Throws NullPointerException before the lock is taken; duplicates are detected with
    	// equals, so each address is stored once.
    	boolean result = true;
        if (null == ipAddress) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (myIPAddresses.contains(ipAddress)) {
            	result = false;
            }
            else {
                myIPAddresses.add(ipAddress);
            }
        }
        return result;
    }
    /**
     * Removes an ip address from the NODE.
     * @param ipAddress   string containing ip address.
     */
    public void removeIPAddress(final String ipAddress)
    {
		if (null == ipAddress) {
				throw new NullPointerException();
		}
		synchronized (this) {
			myIPAddresses.remove(ipAddress);
		}
    }

    /**
     * Sets the primary ip address. The primary ip address is always at index 0.
     * @param ipAddress   string containing ip address.
     */
    public void setPrimaryIPAddress(final String ipAddress)
    {
        // This runs without the lock that the other address methods take. An address that is
        // absent leaves the list unchanged; at index 0 it swaps with itself.
        int index = myIPAddresses.indexOf(ipAddress);

        if (index >= 0) {
            String oldPrimaryAddress = (String)myIPAddresses.get(0);
            myIPAddresses.set(0, ipAddress);
            myIPAddresses.set(index, oldPrimaryAddress);
        }
    }    

    /** 
     * Sets the device IP addresses.
     * @param theIPAddresses The String array of IP addresses to set.
     *                          Specifying null clears the old array.
     */
    public void setIPAddressArray(final String[] theIPAddresses) {
        synchronized (this) {
            if (null != theIPAddresses) {
                myIPAddresses.clear();
                // The array elements are added without the empty or null check that
                // setIPAddressList applies.
                myIPAddresses.addAll(Arrays.asList(theIPAddresses));
            }
            else {
               myIPAddresses.clear();
            }     
        }
     } 
     
    /**
     * Sets object's ipx address.
     * @param which       index at which ipx address is to be set.  
     * @param ipxAddress   string containing ipx address.
     */
    public void setIPXAddress(final int which, final String ipxAddress)
    {
        synchronized (this) {
            if (null != ipxAddress) {
                myIPXAddresses.set(which, ipxAddress);
            }                     
        }
    }

     /** Sets the IPX address list.
     * @param theIPXAddresses The List of IPX addresses to set.
     *                          It must be <code>String</code> addresses.  
     *                          Specifying null clears the old list.
     */
     public void setIPXAddressList(final List theIPXAddresses) {
        synchronized (this) {
            if (null != theIPXAddresses) {               
                myIPXAddresses.clear();
                myIPXAddresses.addAll(theIPXAddresses);   
            }
            else {
                myIPXAddresses.clear();
            }      
        }
     }
          
    /**
     * Adds an ipx address to the NODE.
     * @param ipxAddress   string containing ipx address.
     * @return true if the IPX address was added or false if the IPX address is Already in the list.
     */
    public boolean addIPXAddress(final String ipxAddress)
    {
    	boolean result = true;
        if (null == ipxAddress) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (myIPXAddresses.contains(ipxAddress)) {
            	result = false;
            }
            else {
                myIPXAddresses.add(ipxAddress);
            }
        }
        return result;
    }
    /**
     * Removes an ipx address from the NODE.
     * @param ipxAddress   string containing ipx address.
     */
    public void removeIPXAddress(final String ipxAddress)
    {
		if (null == ipxAddress) {
				throw new NullPointerException();
		}
		synchronized (this) {
			myIPXAddresses.remove(ipxAddress);
		}
    }

    
    /** 
     * Sets the device IPX addresses.
     * @param theIPXAddresses The String array of IPX addresses to set.
     *                          Specifying null clears the old array.
     */
    public void setIPXAddressArray(final String[] theIPXAddresses) {
        synchronized (this) {
            if (null != theIPXAddresses) {
                myIPXAddresses.clear();
                myIPXAddresses.addAll(Arrays.asList(theIPXAddresses));
            }
            else {
               myIPXAddresses.clear();
            }     
        }
     } 

     public void setModel(final String model) {
         myHardwareDevice.setModel(model);
     }
     
     public void setDeviceType(final String theDeviceType) {
    	myHardwareDevice.setDeviceType(theDeviceType);
     }
     
     public void setDeviceSubType(final String theDeviceSubType) {
    	 myHardwareDevice.setDeviceSubType(theDeviceSubType);
     }
     

    /** 
     * Returns the device name. 
     * @return The name.
     */
    public MxNodeName getName() {
        return (MxNodeName)super.getObjectName(); 
    }

    public String getNameString()
    {
        return super.getObjectName().toString();
    }
     
    /** 
     * Returns the device hostname. 
     * @return The name.
     */
    public String getHostName() {
        return myHostName;
    }    


    /**
     * Returns the name used to identify the node in a link, using the
     * primary IP address when the link format asks for an IP address.
     * @return the name
     */
    public String getNameForLink() {
        return getNameForLink(0);
    }

    /**
     * Returns the name used to identify the node in a link.  Depending on
     * the configured device link format this is the node name, the IP
     * address or the host name.  If the chosen value is empty, the network
     * name is used instead.
     * @param whichIP index of the IP address to use for the IP address format
     * @return the name
     */
    public String getNameForLink(final int whichIP) {
    	
    	final String METHOD_NAME = "getNameForLink()";    	    	
		DEBUG.enter(METHOD_NAME);		        
        
        // A format of 2 or 3 replaces the node name; any other value keeps it. An empty or null
        // choice, for example a node with no address, falls back to getNetworkName.
        String linkName = getNameString();

        // link format 2: IP address
        if ( GlobalSettings.getDeviceLinkFormat() == 2 ) {
        	linkName =  getIPAddress(whichIP);            
        }

        // link format 3: host name
        if ( GlobalSettings.getDeviceLinkFormat() == 3 ) {
        	linkName = getHostName();            
        }         
        
        if ( linkName == null || linkName.length() <= 0 ) {
        	linkName = getNetworkName();
        }        
        
        DEBUG.log("Selected link name: " + linkName);        
        
		DEBUG.exit(METHOD_NAME);
        return linkName;            
    }

     
    /** 
     * Returns the device OS name. 
     * @return The name.
     */
    public String getOSName() {
        return myOSName;
    }

    /** 
     * Returns the device OS name string. 
     * @return The name string.
     */
    public String getOSNameStr() {
        return myOSNameStr;
    }
    
    /** 
     * Returns the device OS revision. 
     * @return OS revision.
     */
    public String getOSRevision() {
        return myOSRevision;
    }
    
    /** 
     * Returns the device OS revision text. 
     * @return OS revision text.
     */
    public String getOSRevisionText() {
        return myOSRevisionText;
    }

    /** 
     * Returns the device OS vendor. 
     * @return OS vendor.
     */
    public String getOSVendor() {
        return myOSVendor;
    }
    
    /** 
     * Returns the device trust status. 
     * @return trust status.
     */
    public Boolean getTrustStatus() {
        return myTrustStatus;
    }
    
    /** 
     * Returns management url. 
     * @return management URL.
     */
    public String getManagementURL() {
        return myManagementURL;
    }

    /** 
     * Returns the device primary IP address. 
     * @return The IP address or null if one is not defined.
     */
    public String getPrimaryIPAddress() {  
        return getIPAddress(0);
    }     
    /** 
     * Returns the device IP address given the index specified. 
     * @param  which  The index at which IP address is to be returned.
     * @return The IP address or null if one is not defined.
     */
    public String getIPAddress(final int which) {
        String result = null;
        // Any index at or past the size gives null instead of an exception; a negative index still
        // throws from get().
        if (myIPAddresses.size() > which) {
            result = (String)myIPAddresses.get(which);
        }        
        return result;
    } 
    
    /** 
     * Gets the IP addresses. Use this method to query and then use
     * one of the IP setter methods to change the list.
     * 
     * @return The cloned List object.
     */
    public List getIPAddressList() {
        // Returns a shallow copy, so changing it does not alter the node.
        return (List)myIPAddresses.clone();
    }

     /** 
     * Gets the IP addresses. Use this method to query, and then use
     * one of the IP setter methods to change the list.
     * 
     * @return The String List array.
     */
    public String[] getIPAddressArray() {
        return (String[])myIPAddresses.toArray(new String[0]);
    }

    /** 
     * Returns the device IPX address given the index specified. 
     * @param  which  The index at which IPX address is to be returned.
     * @return The IPX address or null if one is not defined.
     */
    public String getIPXAddress(final int which) {
        String result = null;
        if (myIPXAddresses.size() > which) {
            result = (String)myIPXAddresses.get(which);
        }        
        return result;
    }
    
    /** 
     * Gets the IPX addresses. Use this method to query and then use
     * one of the IPX setter methods to change the list.
     * 
     * @return The cloned List object.
     */
    public List getIPXAddressList() {
        return (List)myIPXAddresses.clone();
    }

     /** 
     * Gets the IPX addresses. Use this method to query, and then use
     * one of the IPX setter methods to change the list.
     * 
     * @return The String List array.
     */
    public String[] getIPXAddressArray() {
        return (String[])myIPXAddresses.toArray(new String[0]);
    }

     /** Gets the current protocol support revision.
     *
     * @param protocol  The protocol to get the revision text for.
     *                  Cannot be empty or null.
     * @return the revision text for this protocol.
     */
     public String getProtocolSupport(final String protocol) {
        assert null != protocol;                    
        String revision = null;

        synchronized (this) {
            revision = (String)myProtocolSupport.get(protocol); 
        }
        return revision;
    }

     /** Gets the protocol support Strings.
     * 
     * @return A List object of String values. The format is 
     * <code>protocol:version</code> with an empty list if protocol support
     * is undefined.  This list is in no particular order.
     */
     public List getProtocolSupportList() {
        // The list is sized outside the lock, but that size only affects the initial capacity; the
        // map itself is read under the lock.
        List result = new ArrayList(myProtocolSupport.size());
        synchronized (this) {
            for (Iterator itr = myProtocolSupport.keySet().iterator(); itr.hasNext();) {
                String protocol = (String)itr.next();                                
                String revision = (String)myProtocolSupport.get(protocol);
                result.add(protocol + SEPARATOR + revision);                        
            }
        }
        return result;
     }
            
     /** Gets the Strings containing the protocol support of the device.
     * The format is <code>protocol:version</code>.
     * 
     * @return The Strings revision array, with an array of size zero 
     * if protocol support is undefined.  The order of this array follows
     * that of the protocol support List.
     */
     public String[] getProtocolSupportArray() {
        final List result = getProtocolSupportList();
        return (String[])result.toArray(new String[0]);
     }

	public String getModel()
	{
		return myHardwareDevice.getModel();
	}
    
    /**
     * @return device type
     */ 
	public String getDeviceType()
	{
		return myHardwareDevice.getDeviceType();
	}
	
	public String getDeviceSubType()
	{
		return myHardwareDevice.getDeviceSubType();
	}

	public void setSWClientAttribute(final String name, final String value)
	{
		super.setClientAttribute(name, value);
	}
    
	public String getSWClientAttribute(final String name)
	{
		return super.getClientAttribute(name);
	}
    
	public void removeSWClientAttribute(final String name)
	{
		super.removeClientAttribute(name);
	}
    
	public void setSWClientAttributeList(final String name, final List list)
	{
		super.setClientAttributeList(name, list);
	}
    
	public List getSWClientAttributeList(final String name)
	{
		return super.getClientAttributeList(name);
	}
    
	public void removeSWClientAttributeList(final String name)
	{
		super.removeClientAttributeList(name);
	}
    
	public void setHWClientAttribute(final String name, final String value)
	{
		myHardwareDevice.setClientAttribute(name, value);
	}
    
	public String getHWClientAttribute(final String name)
	{
		return myHardwareDevice.getClientAttribute(name);
	}
    
	public void removeHWClientAttribute(final String name)
	{
		myHardwareDevice.removeClientAttribute(name);
	}
    
	public void setHWClientAttributeList(final String name, final List list)
	{
		myHardwareDevice.setClientAttributeList(name, list);
	}
    
	public List getHWClientAttributeList(final String name)
	{
		return myHardwareDevice.getClientAttributeList(name);
	}
    
	public void removeHWClientAttributeList(final String name)
	{
		myHardwareDevice.removeClientAttributeList(name);
	}

	public String getNetworkName()
	{
		final String METHOD_NAME = "getNetworkName()";    	    	
		DEBUG.enter(METHOD_NAME);		
        String result = getHostName();
        DEBUG.log("Try hostname.");
        // Precedence is host name, then the primary IP address, then the node name, so the result
        // is never null while the name is set.
        if (null == result || 0 == result.length()) {
        	List addresses = getIPAddressList();
            DEBUG.log("No. Try IP address.");
        	if (null != addresses && 0 != addresses.size()) {
            	result = (String)addresses.get(0);
            }
            else {
            	DEBUG.log("No. Use node name.");
            	result = getNameString();
            }
        }        
        
        DEBUG.log("Selected Network name: " + result);                
		DEBUG.exit(METHOD_NAME);
		
        return result;
	}


    /**
     * Returns a clone of the MxNode object.
     *
     * @return A clone of this MxNode obejct.
     */
    public Object clone()
    {
        // The lists, the map and the hardware device are copied so that changes to the clone do
        // not reach this node; the String fields are immutable and can stay shared.
        MxNode theClone = (MxNode)super.clone();        
        theClone.myIPAddresses = (ArrayList)myIPAddresses.clone();
        theClone.myIPXAddresses = (ArrayList)myIPXAddresses.clone();
        // The map is created at construction and no assignment sets it to null, so this check
        // never skips the copy.
        if (myProtocolSupport != null) 
        	theClone.myProtocolSupport = (HashMap)myProtocolSupport.clone();
        theClone.myHardwareDevice = (MxHardwareDevice)myHardwareDevice.clone();

        return theClone;
    }

    /**
     * Returns a true if a given MxObject has the same data as
     * this MxNode object. 
     * 
     * @param obj The MxObject to compare this MxNode obejct to.
     * @return True if obj holds the same data as this MxNode object.
     */
    public boolean isEquivalent (final MxObject obj)
    {
    	final String METHOD_NAME = "isEquivalent(MxObject)";    	    	
		DEBUG.enter(METHOD_NAME);		
        boolean results = false;
        if (this == obj) { 
            results = true; 
        } else {
            // The cast throws ClassCastException when obj is not an MxNode. OS revision text and
            // IPX addresses are not compared, so nodes that differ only there are treated as
            // equivalent.
            MxNode node = (MxNode)obj;
            if (getName().equals(node.getName()) &&
                myHostName.equals(node.myHostName) &&
                myOSName.equals(node.myOSName) &&
                myOSNameStr.equals(node.myOSNameStr) &&
                myOSRevision.equals(node.myOSRevision) &&
                myOSVendor.equals(node.myOSVendor) &&                
                myManagementURL.equals(node.myManagementURL) &&
                myHardwareDevice.isEquivalent(node.myHardwareDevice) &&
                myTrustStatus.equals(node.myTrustStatus)) {
                results = true;
            }
            // Address order matters here: the same addresses in a different order, for example
            // after setPrimaryIPAddress, are not equivalent.
            if (!myIPAddresses.equals(node.myIPAddresses)) {
                results = false;
            }
            // These null branches guard the map in the same way, though no assignment in this
            // class makes it null.
            if ((null == myProtocolSupport && null != node.myProtocolSupport) ||
                (null != myProtocolSupport && null == node.myProtocolSupport)) {
                results = false;
            }
            else if (myProtocolSupport != null && node.myProtocolSupport != null &&
                     !myProtocolSupport.equals(node.myProtocolSupport)) {
                results = false;
            }
        }

		DEBUG.exit(METHOD_NAME);
        return results;            
    }
    
    /** 
     * Sets one of this node's software attributes given the attribute name and
     * its value. Use this method for setting single values for 
     * all persistent node name/value attributes.
     * 
     * @param name  The name of the attribute to set. If <code>null</code>, then 
     *              no action is taken.
     * 
     * @param value The single value of the attribute.
    */
    
    public void setSWAttribute( final String name, final String value ) 
        throws MxInvalidNodeNameException 
    {
        // A null name is ignored; unknown names are stored as client attributes.
        if ( null != name ) {
            if (IP_ADDRESSES_ATTR.equals(name)) {
                // A single value replaces only the primary address at index 0 and leaves the
                // secondary addresses as they are; with an empty list it is appended instead,
                // which also rejects a null value with NullPointerException.
                if (myIPAddresses.size() > 0)
                    myIPAddresses.set(0, value);
                else
                    addIPAddress(value);
            }  
            else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {
                // Accepts "protocol:revision"; a value with no separator, such as "snmp", removes
                // that protocol rather than storing a default revision. An empty value or a value
                // of only separators makes nextToken() throw NoSuchElementException.
                StringTokenizer tokenizer = 
                        new StringTokenizer(value, SEPARATOR);
                final String protocol = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    final String revision = tokenizer.nextToken();  
                    myProtocolSupport.put(protocol, revision);
                }
                else {
                    myProtocolSupport.remove(protocol);
                }
            }
            else if (OBJECT_NAME_ATTR.equals(name)) {
                    // Throws MxInvalidNodeNameException if MxNodeName rejects the value, so a
                    // failed name leaves the node unchanged and propagates to the caller instead
                    // of being swallowed as in the constructor.
                    setName( new MxNodeName(value));
            }
            else if (OBJECT_GUID_ATTR.equals(name)) {
                    setGUID(new MxGUID(value));
            }
            else if (HOSTNAME_ATTR.equals(name)) {
                setHostName(value);
            }
            else if (OS_NAME_ATTR.equals(name)) {
                setOSName(value);
            }
            else if (OS_NAMESTR_ATTR.equals(name)) {
                setOSNameStr(value);
            }
            else if (OS_VENDOR_ATTR.equals(name)) {
                setOSVendor(value);
            }
            else if (OS_REVISION_ATTR.equals(name)) {
            	setOSRevision(value);
            }    
            else if (OS_REVISION_TEXT_ATTR.equals(name)) {
                setOSRevisionText(value);
            }
        	else if (MANAGEMENT_URL_ATTR.equals(name)) {
                setManagementURL(value);
        	}
        	else if (TRUST_STATUS_ATTR.equals(name)) {
                setTrustStatus(new Boolean(value));
        	}
            else {
                setClientAttribute(name, value);
            }
        }
    } // end setSWAttribute

     /** 
      * Gets the value of one of this node's software attributes 
      * given the attribute name.
      * 
      * @param name  The name of the attribute whose value is to be retrieved. 
      *              If null is specified, null is returned.
      * 
      * @return The single value of the attribute or null if it is null.
    */
    public String getSWAttribute( final String name ) 
    {
        String value = null;
        
        if (null != name) {            
            if (IP_ADDRESSES_ATTR.equals(name)) {            
                value = getIPAddress(0);
                
            }
            else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {
                // Takes the first entry of an unordered map, so with several protocols the value
                // returned is arbitrary; with no protocols null is returned.
                final String[] protocols = getProtocolSupportArray();
                if (protocols.length > 0) {
                    value = protocols[0];
                }
                
            }
            else if (OBJECT_NAME_ATTR.equals(name)) {
                value = getNameString();

            }
            else if (OBJECT_GUID_ATTR.equals(name)) {
                    value = getGUID().toString();

            }
            else if (HOSTNAME_ATTR.equals(name)) {
                value = getHostName();
            }
            else if (OS_NAME_ATTR.equals(name)) {
                value = getOSName();
            }
            else if (OS_NAMESTR_ATTR.equals(name)) {
                value = getOSNameStr();
            }
            else if (OS_VENDOR_ATTR.equals(name)) {
                value = getOSVendor();
            }
            else if (OS_REVISION_ATTR.equals(name)) {
                value = getOSRevision();
            }
            else if (OS_REVISION_TEXT_ATTR.equals(name)) {
                value = getOSRevisionText();
            }
        	else if (MANAGEMENT_URL_ATTR.equals(name)) {
                value = getManagementURL();
        	}
        	else if (TRUST_STATUS_ATTR.equals(name)) {
                value = getTrustStatus().toString();
        	}
            else {
                value = getClientAttribute(name);
            }
        }
        return value;
    } // end getSWAttribute
    
    /**
	 * Adds the attribute. If the attribute is not single valued, then the value
	 * will be added to the List of values.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param value
	 *            The value to add as an addtional value.
	 * 
	 * @return true Value added: - Single valued attribute was empty - A single
	 *         valued attribute does not allow multiple entries of the same
	 *         value, For multiple valued attributes, if value is not present.
	 *         <br />
	 *         false Value not added: - Single valued attribute already
	 *         contained a value - A multiple valued attribute already contained
	 *         the given value
	 * 
	 * @throws MxInvalidNodeNameException
	 *             If one attempts to set the node name with an invalid value.
	 */

     public boolean addSWAttribute( final String name, final String value
         ) 
         throws MxInvalidNodeNameException
     {
         boolean result = false;

         // A null name adds nothing and returns false.
         if ( null != name) {
             if (IP_ADDRESSES_ATTR.equals(name)) {
                 result = addIPAddress(value);
             }  
             else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {
                 // Unlike setSWAttribute, a value with no revision is stored with the default
                 // "0.0" here, and an existing protocol is never overwritten, so the result is
                 // false when the protocol is already present.
                 StringTokenizer tokenizer = 
                            new StringTokenizer(value, SEPARATOR);
                final String protocol = tokenizer.nextToken();  
				String revision = null;

                if (tokenizer.hasMoreTokens()) {                    
                    revision = tokenizer.nextToken();
                }                
                else {
                    revision = DEFAULT_PROTOCOL_REVISION;
                }
                
                if (!myProtocolSupport.containsKey(protocol)) {
                    myProtocolSupport.put(protocol, revision);
                    result = true;
                }
             }

             else if (OBJECT_NAME_ATTR.equals(name)) {
                 String temp = getNameString();

                 // The name counts as empty while it still equals DEFAULT_NAME, which is what the
                 // no-argument constructor and removeSWAttribute leave behind.
                 if (null == temp || temp.equals(DEFAULT_NAME)) {
                     setName(new MxNodeName(value));
                     result = true;
                 }
            }
            else if (OBJECT_GUID_ATTR.equals(name)) {
                 String temp = null;                 
                 MxGUID guid = getGUID();
                 if (null != guid) {
                    temp = guid.toString(); 
                 }
                

                if (null == guid || null == temp || temp.length() == 0) {
                    setGUID(new MxGUID(value));
                    result = true;
                }
            }

             else if (HOSTNAME_ATTR.equals(name)) {
                 String temp = getHostName();

                 if (null == temp || temp.length() == 0) {
                     setHostName(value);
                     result = true;
                 }
             }
             else if (OS_NAME_ATTR.equals(name)) {
                 String temp = getOSName();

                 if (null == temp || temp.length() == 0) {
                     setOSName(value);
                     result = true;
                 }
             }
             else if (OS_NAMESTR_ATTR.equals(name)) {
                 String temp = getOSNameStr();

                 if (null == temp || temp.length() == 0) {
                     setOSNameStr(value);
                     result = true;
                 }
             }             
             else if (OS_VENDOR_ATTR.equals(name)) {
                 String temp = getOSVendor();

                 if (null == temp || temp.length() == 0) {
                     setOSVendor(value);
                     result = true;
                 }
             }
             else if (OS_REVISION_ATTR.equals(name)) {
                 String temp = getOSRevision();

                 if (null == temp || temp.length() == 0) {
                     setOSRevision(value);
                     result = true;
                 }
             }
             else if (OS_REVISION_TEXT_ATTR.equals(name)) {
                 String temp = getOSRevisionText();

                 if (null == temp || temp.length() == 0) {
                     setOSRevisionText(value);
                     result = true;
                 }
             }
             else if (MANAGEMENT_URL_ATTR.equals(name)) {
                 String temp = getManagementURL();

                 if (null == temp || temp.length() == 0) {
                     setManagementURL(value);
                     result = true;
                 }
             }
             else if (TRUST_STATUS_ATTR.equals(name)) {
                 Boolean temp = getTrustStatus();

                 // The trust status starts as false rather than null, so this add succeeds only
                 // after removeSWAttribute or removeSWAttributeValue has cleared it.
                 if (null == temp) {
                     setTrustStatus(new Boolean(value));
                     result = true;
                 }
             }
             else {
                 // Client attributes are multi-valued, so the add always reports true whatever
                 // addClientAttribute did with the value.
                 addClientAttribute(name, value);
                 result = true;
             }
         }
         return result;
     } // end addSWAttribute

     /** 
     * Returns a List of values for the given attribute name. This allows
     * one to get a List of revision strings, IP addresses, and other
     * data that may have mulitple values.
     * 
     * @param name  The name of the attribute whose values are to be retrieved.
     *              Cannot be null.
     * 
     * @return  The List of values. 
     * 
     * @exception MxInvalidNodeOperationException Thrown if the attribute is 
     *              a single valued fixed attribute.
     */
    public List getSWAttributeList(final String name)
                           throws MxInvalidNodeOperationException
    {
        List result = null;
        // Fixed attributes other than IP addresses and protocol support hold one value and cannot
        // be read as a list; a null name is not fixed and falls through to the client attributes.
        if (isSingleValuedAndFixed(name))
        {
            MxInvalidNodeOperationException e = new MxInvalidNodeOperationException 
                (0);                             
            DEBUG.exception (e);
            throw (e);
        }
        else if (IP_ADDRESSES_ATTR.equals(name)) {      
            result = getIPAddressList();                
        }
        else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {                      
            result = getProtocolSupportList();
        }
        else {
            result = getClientAttributeList(name);
       }
      
      return result;
    }

     /** 
     * Sets a List of values for the given attribute name. This allows
     * one to set a List of revision strings, IP addresses, and other
     * data that may have mulitple values.
     * 
     * @param name  The name of the attribute whose values are to be set.
     *              Cannot be null.
     * @param values  The List of values for the attribute.
     * 
     * @exception MxInvalidNodeOperationException Thrown if the attribute is 
     *              a single valued fixed attribute.
     * 
     */
    public void setSWAttributeList(final String name, final List values) 
                       throws MxInvalidNodeOperationException
    {
        // Same rule as getSWAttributeList: only IP addresses, protocol support and client
        // attributes accept a list.
        if (isSingleValuedAndFixed(name))
        {
            MxInvalidNodeOperationException e = new MxInvalidNodeOperationException 
                (1);
            DEBUG.exception (e);
            throw (e);                
        }
        else if (IP_ADDRESSES_ATTR.equals(name)) {      
            // A non-null empty list or one holding null makes setIPAddressList throw
            // NullPointerException before the old addresses are cleared; a null list clears them.
            setIPAddressList(values);
        }
        else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {                      
            // Each element must be "protocol:revision"; an element without a revision makes
            // nextToken() throw NoSuchElementException after the old map has already been cleared,
            // leaving a partly filled map.
            setProtocolSupportList(values);
        }
        else {
            setClientAttributeList(name, values);
       }
    }

    /** 
     * Removes all values of the given attribute. The node name is reset
     * to the default name.
     * 
     * @param name  The name of the attribute.
     * 
     */
    public void removeSWAttribute(final String name) 
    {
        // The fixed fields below are set to null rather than "", so later getters can return null
        // and getXMLSWAttributes, getSWAttribute and isEquivalent can throw NullPointerException
        // on them until a setter runs again.
        if (IP_ADDRESSES_ATTR.equals(name)) {  
            myIPAddresses.clear();
        }
        else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {            
            myProtocolSupport.clear();
        } 
        else if (OBJECT_NAME_ATTR.equals(name)) {
            try {
                   /**
                    * Resetting as there is no means of unsetting the 
                    * Node Name.
                    */
                   setName(new MxNodeName(DEFAULT_NAME));
            } catch (MxInvalidNodeNameException inne) {
                   // DEFAULT_NAME is expected always to be valid, as in the no-argument
                   // constructor.
                   assert false;
            }
       }
       else if (OBJECT_GUID_ATTR.equals(name)) {
               setGUID(null);            
       }        
        else if (HOSTNAME_ATTR.equals(name)) {            
            myHostName = null;           
        }
        else if (OS_NAME_ATTR.equals(name)) {            
            myOSName = null;           
        }     
        else if (OS_NAMESTR_ATTR.equals(name)) {            
            myOSNameStr = null;           
        }
        else if (OS_VENDOR_ATTR.equals(name)) {            
            myOSVendor = null;           
        }     
        else if (OS_REVISION_ATTR.equals(name)) {            
            myOSRevision = null;            
        }          
        else if (OS_REVISION_TEXT_ATTR.equals(name)) {            
                myOSRevisionText = null;      
        }
        else if (MANAGEMENT_URL_ATTR.equals(name)) {
               myManagementURL = null;
        }
        else if (TRUST_STATUS_ATTR.equals(name)) {
               myTrustStatus = null;
        }
        else {
            // Both the list form and the single form are removed so that neither copy of the
            // attribute survives.
            removeClientAttributeList(name);
            removeClientAttribute(name);
        }
    }

    /** 
     * Removes values for a given attribute. If a fixed attribute does not
     * hold the given value, the value is removed from the client attributes.
     * 
     * @param name  The name of the attribute whose value is to be removed.
     * @param value  The value to remove.
     * 
     * @return Whether the value was actually removed. This value is false
     * if the value is not present for the attribute.
     * 
     */
    public boolean removeSWAttributeValue(final String name, final String value)
    {
        boolean result = false;
        if (null != name && null != value) {            
            if (IP_ADDRESSES_ATTR.equals(name)) {
                result = myIPAddresses.remove(value);
            }
            else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {     
                // The protocol map is keyed by protocol name only, so the value passed must be the
                // bare name, not "protocol:revision".
                result = (null != myProtocolSupport.remove(value));
            }
            else if (OBJECT_NAME_ATTR.equals(name) && value.equals(getNameString())) {
                      try {
                              setName(new MxNodeName(DEFAULT_NAME));                        
                      } catch (MxInvalidNodeNameException inne) {
                          assert false;
                      }    
                      result = true;
           }
           else if (OBJECT_GUID_ATTR.equals(name)) {                       
                   if (null != getGUID() && value.equals(getGUID().toString())) {
                    setGUID(null);        
                    result = true;
                   }
          } 
			else if (HOSTNAME_ATTR.equals(name) && value.equals(myHostName)) {         
			       myHostName = null;
			       result = true;
			}
			 else if (OS_NAME_ATTR.equals(name) && value.equals(myOSName)) {         
				       myOSName = null;
				       result = true;
				}
             else if (OS_NAMESTR_ATTR.equals(name) && value.equals(myOSNameStr)) {
                     myOSNameStr = null;
                     result = true;
             }
             else if (OS_VENDOR_ATTR.equals(name) && value.equals(myOSVendor)) {                    
                        myOSVendor = null;
                        result = true;
             }                
			else if (OS_REVISION_ATTR.equals(name) && value.equals(myOSRevision)) {                    
					myOSRevision = null;
				   result = true;
			}
               else if (OS_REVISION_TEXT_ATTR.equals(name) && value.equals(myOSRevisionText)) {                    
                        myOSRevisionText = null;
                       result = true;
               } 
               else if (MANAGEMENT_URL_ATTR.equals(name) && value.equals(myManagementURL)) {
                       myManagementURL = null;
                      result = true;
               }
               else if (TRUST_STATUS_ATTR.equals(name) && value.equals(myTrustStatus.toString())) {
                       myTrustStatus = null;
                       result = true;
               }
			else {
			   result = removeClientAttributeValue(name, value);
			}
        }
        return result;
    }

    /** 
     * Returns a count of the size of the values for a software attribute. This
     * allows one to determine how many values are present (IP addresses,
     * and so on).
     * <p />
     * Some attributes, such as the host name, cannot have multiple values.
     * For those, this method returns 0 or 1.
     * <p />
     * If the value is not present, zero is returned.
     * 
     * @param name  The name of the attribute whose value is to be counted.
     * 
     * @return  The count for this attribute.
     */
    public int getSWAttributeSize(final String name) 
    {
        int result = 0;
        
        // A null name matches no branch and falls through to the client attribute lookup.
        if (IP_ADDRESSES_ATTR.equals(name)) {
            result = myIPAddresses.size();
        }
        else if (PROTOCOL_SUPPORT_ATTR.equals(name)) {     
            result = myProtocolSupport.size();
        }        
        else if (OBJECT_NAME_ATTR.equals(name)) {                 
                String temp = getNameString();
                
                // A name still equal to DEFAULT_NAME counts as no value, which matches the
                // emptiness test in addSWAttribute.
                if (temp != null && !temp.equals(DEFAULT_NAME)) {
                    result = 1;
                }
            }
        else if (OBJECT_GUID_ATTR.equals(name)) {                 
            if (null != getGUID() && getGUID().toString().length() > 0) {
                result = 1;
            }
        } 
        else if (HOSTNAME_ATTR.equals(name)) {
            if (null != myHostName && myHostName.length() > 0) {
                result = 1;
            }
        } 
        else if (OS_NAME_ATTR.equals(name)) {
            if (null != myOSName && myOSName.length() > 0) {
                result = 1;
            }
        }         
        else if (OS_NAMESTR_ATTR.equals(name)) {
            if (null != myOSNameStr && myOSNameStr.length() > 0) {
                result = 1;
            }
        } 
        else if (OS_VENDOR_ATTR.equals(name)) {       
            if (null != myOSVendor && myOSVendor.length() > 0) {
                result = 1;
            }
        }         
        else if (OS_REVISION_ATTR.equals(name)) {
            if (null != myOSRevision && myOSRevision.length() > 0) {
                result = 1;
            }
        } 
        else if (OS_REVISION_TEXT_ATTR.equals(name)) {
            if (null != myOSRevisionText && myOSRevisionText.length() > 0) {
                result = 1;
            }
        } 
        else if (MANAGEMENT_URL_ATTR.equals(name)) {
            if (null != myManagementURL && myManagementURL.length() > 0) {
                result = 1;
            }
        }
        else if (TRUST_STATUS_ATTR.equals(name)) {
            if (null != myTrustStatus) {
                result = 1;
            }
        }
        else {
            // Unknown names count their client list values; a single-valued client attribute with
            // no list counts as 0.
            final List temp = getClientAttributeList(name);
            if ( temp != null) {
                result = temp.size();
            }
        }
        return result;
    }

	/**
	 * Sets the hardware attribute value.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * @param value
	 *            The value to set for the given attribute.
	 * 
	 * @throws MxInvalidNodeNameException
	 *             If one attempts to set the node name with an invalid value.
	 */
	public void setHWAttribute(final String name, final String value)
			throws MxInvalidNodeNameException {
		myHardwareDevice.setHWAttribute(name, value);
	} // end setHWAttribute

	/**
	 * Gets the hardware attribute value.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * 
	 * @return The value of the given attribute or null if one isn't defined.
	 */

	public String getHWAttribute(final String name) {
		return myHardwareDevice.getHWAttribute(name);
	} // end getHWAttribute

	/**
	 * Adds a new hardware attribute value.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * @param value
	 *            The value.
	 * 
	 * @return whether the value was added
	 * 
	 * @throws MxInvalidNodeNameException
	 *             If one attempts to set the node name with an invalid value.
	 */
	public boolean addHWAttribute(final String name, final String value)
			throws MxInvalidNodeNameException {
		return myHardwareDevice.addHWAttribute(name, value);
	}

	/**
	 * Gets all the values that are defined for the given hardware attribute.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * 
	 * @return The list of values.
	 * 
	 * @throws MxInvalidNodeOperationException
	 *             The attribute is a fixed attribute and cannot be retrieved in
	 *             multiple results.
	 */
	public List getHWAttributeList(final String name)
			throws MxInvalidNodeOperationException {
		return myHardwareDevice.getHWAttributeList( name );
	} // end getHWAttributeList

	/**
	 * Sets all the values that are defined for the given hardware attribute.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * @param values
	 *            The list of values. Each element of the List must be a String.
	 * 
	 * @throws MxInvalidNodeOperationException
	 *             The attribute is a fixed attribute and cannot be set in
	 *             multiple results.
	 */
	public void setHWAttributeList(final String name, final List values)
			throws MxInvalidNodeOperationException {
		myHardwareDevice.setHWAttributeList(name, values);
	} // end setHWAttributeList

	/**
	 * Removes the given persistent hardware attribute.
	 * 
	 * @param name
	 *            The name of the hardware attribute to remove.
	 */
	public void removeHWAttribute(final String name) {
		myHardwareDevice.removeHWAttribute(name);
	} // removeHWAttribute

	/**
	 * Removes the value for the persistent hardware attribute.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * @param value
	 *            The value to remove.
	 * 
	 * @return Whether the hardware attribute value was removed.
	 */
	public boolean removeHWAttributeValue(final String name, final String value) {
		return myHardwareDevice.removeHWAttributeValue(name, value);
	} // end removeHWAttributeValue

	/**
	 * Gets the number of values that are defined for the given hardware
	 * attribute.
	 * 
	 * @param name
	 *            The name of the hardware attribute.
	 * 
	 * @return 0 or a positive number of values, dependent upon the multi-valued
	 *         case of the attribute.
	 * 
	 */
	public int getHWAttributeSize(final String name) {
		return myHardwareDevice.getHWAttributeSize( name );
	} // end getHWAttributeSize

    /** 
     * Returns the device attribute given the attribute name specified. 
     * @param name  The name of the attribute to get.
     * @returns  The value of the attribute or null if one is not defined.
     */
    public String getAttribute(final String name) {
    	final String METHOD_NAME = "getAttribute(String)";    	    	
		DEBUG.enter(METHOD_NAME);		
		
        // This first looks for a software attribute then
        // looks for a hardware attribute of the same name.
        String value = getSWAttribute(name);
        // A software value takes precedence. Unknown names reach getClientAttribute first, so a
        // software client attribute hides a hardware attribute of the same name.
        if (null == value) {           
            value = getHWAttribute(name);
        }
		DEBUG.exit(METHOD_NAME);
        return value;
    } // end getAttribute

    /** Gets all software attributes in the XML format.
    *
    * @return attributes in the XML format.
    */
    public MxNameValuePair[] getXMLSWAttributes() 
    {
       // we must return a list of the attributes and their values that are
       // contained in this object

        ArrayList pairs = new ArrayList(12); 

        pairs.add(new MxNameValuePair(OS_NAME_ATTR, getOSName()));        
        pairs.add(new MxNameValuePair(OS_NAMESTR_ATTR, getOSNameStr()));   
        pairs.add(new MxNameValuePair(OS_VENDOR_ATTR, getOSVendor()));
        pairs.add(new MxNameValuePair(OS_REVISION_ATTR, getOSRevision()));    
        pairs.add(new MxNameValuePair(OS_REVISION_TEXT_ATTR, getOSRevisionText()));
        pairs.add(new MxNameValuePair(MANAGEMENT_URL_ATTR, getManagementURL()));
        // Throws NullPointerException once the trust status has been cleared to null by a remove.
        pairs.add(new MxNameValuePair(TRUST_STATUS_ATTR, getTrustStatus().toString()));
        
        // Each address and each protocol becomes a separate pair under the same attribute name, so
        // one name can repeat in the output; IPX addresses and the host name are not included.
        for (int i = 0; i < myIPAddresses.size(); i++) {
            pairs.add(new MxNameValuePair(IP_ADDRESSES_ATTR, 
                      (String)myIPAddresses.get(i)));
        }
            
        final String[] protocols = getProtocolSupportArray();
        for (int i = 0; i < protocols.length; i++) {
            pairs.add(new MxNameValuePair(PROTOCOL_SUPPORT_ATTR, 
                      protocols[i]));
        }

        // get the generic client attributes 
        final MxNameValuePair[] clientAttributes = getClientAttributes();        
        for (int i = 0; i < clientAttributes.length; i++) {            
            pairs.add(clientAttributes[i]);              
        }
        return (MxNameValuePair[])pairs.toArray(new MxNameValuePair[0]);
    }

    /** Gets all hardware attributes in the XML format.
    *
    * @return attributes in the XML format.
    */

	public MxNameValuePair[] getXMLHWAttributes() {
		return myHardwareDevice.getXMLHWAttributes();

	} // end getXMLHWAttributes

	/**
	 * Gets the hardware device for this node.
	 * 
	 * @return the hardware device of a hardware device or null if one is not
	 *         defined.
	 */
	public MxHardwareDevice getHWDevice() {
		return myHardwareDevice;
	}

    /** 
     * Sets the hardware device for this node.
     */
	public void setHWDevice(final MxHardwareDevice theDevice) {
		// Replacing the device drops all hardware and HW client attributes held by the previous
		// one.
		assert null != theDevice;
        synchronized (this) {
            myHardwareDevice = theDevice;
        }
	}


    /**
     * Gets the device hardware id. 
     * @return The device hardware id.
	 */
	public MxGUID getHWDeviceID() {
        MxGUID result = null;
        if ( myHardwareDevice != null ) {
           result = myHardwareDevice.getGUID();
        }
		return result;
	}
	
	/**
      * Sets the hardware device id. 
      * 
      * @param id the hardware device id. 
	 */
	public void setHWDeviceID(final MxGUID id) {
	      myHardwareDevice.setGUID(id);
	}
    
	/**
     * Returns the server role of the device.
     * @return the server role or an empty string
     */
    public String getServerRole() {
        return myServerRole;
    }
    
    /**
     * Sets the server role of a device.
     * 
     *  @param serverRole the server role
     */
    public void setServerRole(final String serverRole) {
        myServerRole = serverRole;
    }

    public int getDiscoveredDeviceEventId() {
        return myDiscDevEventId;
    }

    public void setDiscoveredDeviceEventId(final int dDevEventId) {
        myDiscDevEventId = dDevEventId;
    }
    
    /**
     * Get wmi proxy ip address.
     */

    public String getWmiProxyIPAddress() {
    	
        return myWMIProxyIPAddress;
    }
    
    /**
     * Set wmi proxy ip address
     * @param proxyIPAddress The ip address of the wmi proxy. 
     */
    public void setWmiProxyIPAddress(final String proxyIPAddress) {
        
        myWMIProxyIPAddress = proxyIPAddress;
    }
    
    /**
     * Get wmi proxy port.
     * @return The port number used by the wmi proxy. 
     */

    public int getWmiProxyPort() {
    	
        return myWMIProxyPort;
    }
    
    /**
     * Set wmi proxy port.
     * @param proxyPort The port number used by the wmi proxy.
     */ 
    public void setWmiProxyPort(final int proxyPort) {
    	
        myWMIProxyPort = proxyPort;
    }


    /**
     * Returns the class id for this object.
     * 
     * @return An integer that is the class id.
     */
    public int getClassID()
    {
        // This value is fixed for MxNode and not computed from the object.
        return 3;
    }

    public String getClassIndexId() 
    {    
         return "DeviceKeys";
    }

    public String[] getPersistentAttrs ()
    {
        // Returns the internal array itself, so a caller that changes it changes the list for
        // every node.
        return PERSISTENT_ATTRIBUTES;
    }
    
    /** 
     * Returns the category name.
     *
     * @return The name of the category used for this object's 
     * persistent storage.
     */
    public String getCategoryName () {
       return CATEGORY_NAME;
    }

    private boolean isFixed(final String name)
    {        
         return FIXED_ATTRIBUTES.contains(name);
    }

    private boolean isSingleValuedAndFixed(final String name)
    {
        boolean result = false;
        if (isFixed(name)) {
            // IP addresses and protocol support are fixed but multi-valued, so they alone may be
            // read and written as lists.
            if (!name.equals(IP_ADDRESSES_ATTR) && !name.equals(PROTOCOL_SUPPORT_ATTR)) {
                result = true;
            }
        }
        return result;
    }

    /*
     * Returns True if the node has filterable attribute.
     */ 
    public static boolean isFilterable(final String name) { 
          return FILTERABLE_ATTRIBUTES.contains(name);          
     } 

    /*
     * Returns a list of OS attribute names for columns.
     */
     public static List getOSAttributeNames()
     {
         // An unmodifiable view, so callers cannot alter the shared static list.
         return Collections.unmodifiableList(OS_ATTRIBUTES);
     }
     
    /*
     * Returns a list of HW attribute names for columns.
     */ 
     public static List getHWAttributeNames() {
         return Collections.unmodifiableList(HW_ATTRIBUTES);      
     }


    /*
     * Returns a list of Filterable attributes.
     */
     public static List getFilterableAttributes() {
         return Collections.unmodifiableList(FILTERABLE_ATTRIBUTES);
     }

    /**
     * Returns true if the given attribute is of a version type or not.
     * This is to be used to determine if the column to be compared
     * should be a version string or simply a string type.
     * @param name the attribute name to be checked if it is of a version
     * type or not. 
     */ 
     public static boolean isVersion(final String name) {
        boolean result = false;
        // Throws NullPointerException for a null name, unlike isFilterable.
        if ( name.equals(OS_REVISION_ATTR) 
             || name.equals(PROTOCOL_SUPPORT_ATTR) ) {
          result = true;
        }
        return result;
     }
    
    private static ResourceBundle getResourceBundle(final Locale locale) throws MissingResourceException {
        
        // The bundle is loaded once with the locale of the first call and then reused for every
        // later locale. The unsynchronized check can load it twice, which only repeats the work.
        if (ourResourceBundle  == null) {
            ourResourceBundle = ResourceBundle.getBundle(OUR_RESOURCE_BUNDLE_NAME, locale); 
        } 
        
        return ourResourceBundle;
    }
    
     /**
      * Returnes localized name of a filterable attribute.
      * 
     * @param  name              Name of attribute.
     * @param  locale            Locale to use for resource look up.
     * @return  localizedName    Localized name of a filterable attribute.
     */
    public static String getLocalizedAttributeName(final String name, final Locale locale) 
    {
        String result = name;
           
        if ( isFilterable(name) ) {
            // The key is the upper-cased name plus "_KEY"; for example "OSName" becomes
            // "OSNAME_KEY". Only filterable attributes are looked up, and a missing key returns
            // the name unchanged.
            final String key = name.toUpperCase() + ATTRIBUTE_NAME_KEY_SUFFIX;
              
            // The bundle is fetched outside the try, so a missing bundle throws
            // MissingResourceException to the caller rather than falling back to the name.
            final ResourceBundle resourceBundle = getResourceBundle(locale);
     
            try {
                result =  resourceBundle.getString(key);
            }
            catch (MissingResourceException e) {               
            }
        }        
        return result;
    }
    
     /**
      * Returns a localized version of the given OCA
      * attribute value.
      * @param attribute Name of OCA attribute string is to be localized for.
      * @param value  A string value for the given attribute.
     * @param locale Locale to use for resource look up.
     * @return The localized version of the given attribute value or the
     * non-localized version if not found.
     */
    public static String getLocalizedAttributeValue(final String attribute, 
                                                    final String value, 
                                                    final Locale locale)
    {
         // Value localization is delegated entirely to MxHardwareDevice.
         return MxHardwareDevice.getLocalizedAttributeValue( attribute, value, locale);
    }

    /**
     * Checks for a list of valid string objects.  First it
     * checks for the list to be non-empty and then it checks 
     * that none of the elements in the list is null.
     * @param theList The string list to be checked.
     * @throws NullPointerException Thrown if the list is null 
     * or empty or contains null elements.
     */ 
     private void checkValidStringList(final List theList) {
        Iterator iter = theList.iterator();
        // A null list is never passed here by setIPAddressList; an empty list is rejected with
        // NullPointerException just as a null element is.
        if (theList.isEmpty()) {
           throw new NullPointerException("List must not be empty");
        }       
        while (iter.hasNext()) {
           String str = (String) iter.next();
           if (str == null) {
              throw new NullPointerException("All elements of List must be non-null");
           }
        }
     }
     
        /**
         * Returns the key name to use in the index.
         */
        public String getKeyName() 
        {
            
            return KEY_NAME;
        }

		/**
		 * @return Returns the myWbemPass.
		 */
		public String getWbemPass() {
			return myWbemPass;
		}

		/**
		 * @param myWbemPass The myWbemPass to set.
		 */
		public void setWbemPass(final String myWbemPass) {
			this.myWbemPass = myWbemPass;
		}

		/**
		 * @return Returns the myWbemUser.
		 */
		public String getWbemUser() {
			return myWbemUser;
		}

		/**
		 * @param myWbemUser The myWbemUser to set.
		 */
		public void setWbemUser(final String myWbemUser) {
			this.myWbemUser = myWbemUser;
		}
    
      public String getReadComm() {
                return myReadComm;
                }
                
              public void setReadComm(final String myReadComm){
                this.myReadComm = myReadComm;}
    
              public String getWriteComm() {return myWriteComm;}
                
              public void setWriteComm(final String myWriteComm){
                this.myWriteComm = myWriteComm;}
    
              public int getSnmpTimeOut(){ return mySnmpTimeOut; }
                
              public void setSnmpTimeOut(final int mySnmpTimeOut){
                this.mySnmpTimeOut = mySnmpTimeOut;
              }
    
              public int getSnmpRetry(){ return mySnmpRetry; }
        	  public void setSnmpRetry (final int snmpRetries){
                this.mySnmpRetry = snmpRetries;
              }

              public int getIcmpTimeOut(){return myIcmpTimeOut; }
              public void setIcmpTimeOut(final int myIcmpTimeOut){
                this.myIcmpTimeOut = myIcmpTimeOut;
              }
    
    
              public int getIcmpRetry(){ return myIcmpRetry; }
              public void setIcmpRetry(final int IcmpRetry){
                myIcmpRetry = IcmpRetry;
              }
              
              /**
               * @return serialNumber for the Managed Object or null if one is
               *         not defined.
               */
          	public String getSerialNumber()
			{
				return myHardwareDevice.getSerialNumber();
			}

    	  	/**
    	  	 * Sets the serialNumber for the Managed Object.
    	  	 * 
    	  	 * @param serNum the new serial Number
    	  	 */
			public void setSerialNumber(final String serNum) {
				myHardwareDevice.setSerialNumber(serNum);
			}

              
            /**
             * @return Returns the product id.
             */
            public String getProductId() {
                return myHardwareDevice.getProductId();
            }

            /**
             * Sets the product id.
             * 
             * @param productId the product id
             */
            public void setProductId(final String productId) {
            	myHardwareDevice.setProductId(productId);
            }
     
    
}
