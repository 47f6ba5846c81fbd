package com.hp.clustermonitor.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents the lowest level algorithm used by cluster identification.
 * It identifies Compaq clusters and their members by SNMP.
 */
public class CpqClusterIdentification implements CompaqClusterIdentificationAlgorithm
{
  
    /***********************************************************************/
    /************         Constants                              ***********/
    /***********************************************************************/
    
    public static DebugSubsystem deviceDebug;
    
    //Constants for oids
    public final static String clusterNameOid =                    new String( "1.3.6.1.4.1.232.15.2.2.1.0" );
    /**
     * Values with a trailing .0 are scalars read with a Get. The two member OIDs are table columns
     * without an index and are walked with GetNext.
     */
    public final static String clusterAddressOid =              new String( "1.3.6.1.4.1.232.15.2.2.3.0" );
    public final static String memberNameIndexOid =          new String( "1.3.6.1.4.1.232.15.2.3.1.1.1" );
    public final static String memberNameOid =                    new String( "1.3.6.1.4.1.232.15.2.3.1.1.2" );
    public final static String softwareVendorOid =             new String( "1.3.6.1.4.1.232.15.2.2.8.0" );

    // Constants for types of devices that are not clusters
    public static final String unixType = new String("ux");
    public static final String vmsType = new String("vms");
    public static final String tru64Type = new String("tru64");

    /***********************************************************************/
    /********         CpqClusterIdentification Data Members                 ********/
    /***********************************************************************/

    //CpqClusterIdentification private data members
    transient Device device = null;
    transient String clusterName = null;
    transient String clusterAddress = null;
    transient Vector clusterAddresses = null;
    transient Vector memberNames = null;
    /**
     * Nothing ever adds to this vector, so both member-address getters always return it empty.
     */
    transient Vector memberAddresses = new Vector();  // Note! This vector is always empty
    transient Integer clusterType = null;
    /**
     * Starts as an empty string, but cleanup sets it to null. After a failed check the getter
     * returns null rather than "".
     */
    transient String clusterDvUrlType = new String("");
    transient String clusterProdId = null;
    transient String clusterProdName = null;
    transient String clusterVendor = null;
    transient String clusterDescriptor = null;
    transient String nodeDvUrlType = new String("");

        // snmp request service
    private SnmpRequest reqObj = null;

    /**
     * Shared by all instances. The debug subsystem exists before any constructor logs.
     */
    static
    {
        deviceDebug = DebugOutput.getDebugSubsystem( "CmIdentification");
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.static initializer" );
    }

    /***********************************************************************/
    /********         CpqClusterIdentification                     ********/
    /***********************************************************************/

    /**
    * Constructor
    */
    public CpqClusterIdentification( )
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.CpqClusterIdentification()" );        
    } // CpqClusterIdentification()

    
    /**
     * isThisACluster
     * Determine if a device is a Compaq Cluster: the cluster name or address reported by the
     * device matches the device's own name or address.
     */
    public boolean isThisACluster ( Device clusterDevice )
    {
        boolean foundCluster = false;
        String osType = clusterDevice.getOSType();
        int typeLength = osType.length();
        // Don't poll system for cluster info unless it is SNMP enabled
        if (clusterDevice.getSnmpEnabled() == 0) {
            return false;
        }
        // Don't poll UNIX, VMS or Tru64 systems for cluster info.
        if ((typeLength == 0) || 
            ((typeLength > 0) && 
             ((osType.toLowerCase()).indexOf(unixType) == -1) &&
             ((osType.toLowerCase()).indexOf(vmsType) == -1) &&
             ((osType.toLowerCase()).indexOf(tru64Type) == -1)))
        {
            // Stored for the private SNMP helpers, which read the device from this field rather
            // than taking it as a parameter.
            device = clusterDevice;
    	    String deviceName = device.getDeviceName();

            DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.isThisACluster(" + device.getWorkingAddress() + ")" );        

            try
            {
                // initialize SNMP request service
                {    
                    // The request object is rebuilt on every check from the current device.
                    initSnmpRequest();
                }

                // get Cluster Server information
                getClusterNameAndAddress();
                // The boolean returned by getClusterNameAndAddress is ignored. Failure is detected
                // here through the fields being null.
                if ( (clusterName == null) || (clusterAddress == null) )
                {
                    cleanup();
                    return (false) ;
                }
                // compare clusterName and clusterAddress to this systems IPAddress and Name
                if  (
                    (clusterName.equals(device.getDeviceName())) ||
                    (clusterAddress.equals(device.getWorkingAddress()))
                    )
                {
                    foundCluster = true;

                    // next get cluster members information
                    getClusterMembers();

                    // finally get rest of non cluster server / member specific information
                    getMiscInfo();
                }    
                else
                {
                    // Clearing on every failure path means the getters never return another
                    // device's data.
                    cleanup();
                    return (false) ;
                }                
            }
            catch (Exception e)
            {
                DebugOutput.log( deviceDebug, 0, "CpqClusterIdentification.isThisACluster exception: " + e );        
                cleanup();
                return (false);
            } 
        } 
        // This is also false, with no cleanup, when the OS type was excluded.
        return ( foundCluster );
    } // isThisACluster()

    /**
     * isThisAMember
     * Determine if a device is a Compaq Cluster member.  This is done by checking and comparing the cluster
     * server name and address with the device name and address, and matching the device name against
     * the cluster member names.
     */
    public boolean isThisAMember( Device clusterDevice )
    {
        boolean foundMember = false;
        String osType = clusterDevice.getOSType();
        int typeLength = osType.length();
        // Don't poll system for cluster info unless it is SNMP enabled
        if (clusterDevice.getSnmpEnabled() == 0) {
            return false;
        }
        // Don't poll UNIX, VMS or Tru64 systems for cluster info.
        if ((typeLength == 0) || 
            ((typeLength > 0) && 
             ((osType.toLowerCase()).indexOf(unixType) == -1) &&
             ((osType.toLowerCase()).indexOf(vmsType) == -1) &&
             ((osType.toLowerCase()).indexOf(tru64Type) == -1)))
        {
            device = clusterDevice;
            String deviceName = device.getDeviceName();

            DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.isThisAMember(" + device.getWorkingAddress() + ")" );        

            try  
            {
                // Initialize SNMP request service
                {    
                    initSnmpRequest();
                }

                // get Cluster Server information
                getClusterNameAndAddress();
                if ( (clusterName == null) || (clusterAddress == null) )
                {
                    cleanup();
                    return (false);
                }
                // A device that is the cluster itself is never reported as a member of it.
                if ( (clusterName.equals(device.getDeviceName())) || (clusterAddress.equals(device.getWorkingAddress())) )
                {
                    cleanup();
                    return (false);
                }
                else
                {
                    // next get cluster members information
                    getClusterMembers();

                    // Membership is decided by name only. The member addresses are never
                    // collected.
                    if ( (matchNameWithMemberNames(deviceName) == true) )
                    {
                        foundMember = true;
                    }
                    if (foundMember == false)
                    {
                        cleanup();
                        return (false) ;
                    }   	
                    else
                    {
                        // finally get rest of non cluster server / member specific information
                        getMiscInfo();
                    }                
                }
            }
            catch (Exception e)
            {
                DebugOutput.log( deviceDebug, 0, "CpqClusterIdentification.isThisAMember exception: " + e );        
                cleanup();
                return (false);
            } 
        }
        return ( foundMember );
    } // isThisAMember()

     /**
     * getClusterName
     * This method shall be used to get the cluster name.  It will only be valid if the
     * result of isThisACluster() or isThisAMember() return true.
     */
    public String getClusterName()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterName(" + clusterName + ")" );        
        return ( clusterName );
    } // getClusterName()
   /**
     * getClusterType
     * This method shall be used to get the cluster type.  It will only be valid if the
     * result of isThisACluster() or isThisAMember() return true.
     */
    public Integer getClusterType()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterType(" + clusterType + ")" );        
        return ( clusterType );
    } // getClusterType()

    /**
     * getClusterIpAddresses
     * This API will return a vector of the IP addresses of the cluster.
     */
    public Vector getClusterIpAddresses()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterIpAddresses()" );
        return ( clusterAddresses );
    } // getclusterAddresses()

    /**
     * getClusterVendor
     * This method returns the ClusterVendor
     */
    public String getClusterVendor()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterVendor(" + clusterVendor + ")" );        
        return ( clusterVendor );
    } // getClusterVendor()

    /**
     * getClusterProdName
     * This method returns the cluster product name
     */
    public String getClusterProdName()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getProdName(" + clusterProdName + ")" );        
        return ( clusterProdName );
    } // getprodName()

    /**
     * getDescription
     * This method returns the cluster description
     */
    public String getDescription()
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getDescription(" + clusterDescriptor + ")" );        
        return ( clusterDescriptor );
    } // getDescription()
    
     /**
     * getClusterProdId
     * This method returns the cluster Product Id
     */
    public String getClusterProdId() 
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterProdId(" + clusterProdId + ")" );        
        return ( clusterProdId );
    } // getClusterProdId

      /**
     * getClusterDvUrlType
     * This method returns the cluster device viewer fileline url type.
     */
    public String getClusterDvUrlType( )
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getClusterDvUrlType(" + clusterDvUrlType + ")" );        
        return ( clusterDvUrlType );
    } // getClusterDvUrlType
   
    /**
     * getNodeDvUrlType
     * This method returns the node device viewer fileline url type.
     */
    public String getNodeDvUrlType( )
    {
        DebugOutput.log( deviceDebug, 10, "CpqClusterIdentification.getNodeDvUrlType(" + nodeDvUrlType + ")" );        
        return ( nodeDvUrlType );
    } // getNodeDvUrlType
       
     /**
     * getMemberNames
     * This method returns a vector of the cluster member names.
     */
    public Vector getMemberNames()
    {
        return ( memberNames );
    } //getMemberNames

    /**
     * getMemberAddresses
     * This method returns the member address vector, which is always empty.
     */
    public Vector getMemberAddresses( String memberName )
    {
        return ( memberAddresses );
    } // getMemberAddress

    /**
     * @return Allowed class of objects: String
     */
    public Vector getAllMemberAddresses()
    {
        return ( memberAddresses );
    } // getAllMemberAddresses

  /*******************************************************************************/    
    /** private method getClusterNameAndAddress
     *
     *  description: This method will get the cluster name and cluster IP address from 
     * the device data member
     *
     *  return: true on success, false on failure
     */
    /******************************************************************************/
    private boolean getClusterNameAndAddress()
    {
        String snmpResponse = null;
        VarBind  vb = null;
        clusterName = null;
        clusterAddress = null;
        // Both OIDs are sent in one comma-separated Get, so one response carries both varbinds.
        reqObj.setAsn1Numbers( clusterNameOid + "," +  clusterAddressOid);
        reqObj.SnmpGet( );
        // get/check contents of response message
        snmpResponse = reqObj.getResponseBuffer();
        if ( snmpResponse == null )
        { 
            DebugOutput.log( deviceDebug, 20, "CpqClusterIdentificaion.getClusterNameAndAddress: no response with snmp polling" + device.getDeviceName() ) ;    
            return ( false );
        }
        DebugOutput.log( deviceDebug, 50, "CpqClusterIdentification.getSvrClusterNameAndAddress: SNMP get response message: " + snmpResponse ) ;    
        // parse response;
        // Two are required : cluster name and  IP address
        StringTokenizer myTokenizer = new StringTokenizer(snmpResponse,"[]=\n");
        // Check for existence of both varbinds, ignore if one is missing.
        for (int i = 0 ; i < 2 ; i++)
        {
            try
            {
                vb = new VarBind(myTokenizer);
                if ( vb.oid.equals(clusterNameOid) )
                {
                    clusterName = vb.value;
                }
                else 
                {
                    if ( vb.oid.equals(clusterAddressOid) )
                    {
                        clusterAddress = vb.value;
                    }
                    else
                    {
                        DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getClusterNameAndAddress: SNMP 'ERROR' response " ) ;    
                    }
                } //else
            }
            catch (Exception e)
            {
            }
        } // for
        // Only both values missing is treated as failure here. If just one is missing this returns
        // true, and the caller then rejects the device.
        if ((clusterName == null) && (clusterAddress == null))
        {
            // parsing error
            DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getClusterNameAndAddress: No values returned for cluster name and address" ) ;    
            return ( false ) ;
        }
        else
        {
            // can't do anything if the cluster name or address could not be collected.
            if (((clusterName != null) && (clusterName.indexOf("ERROR") >= 0)) ||
                ((clusterAddress != null) && (clusterAddress.indexOf("ERROR") >= 0)))
            {
                DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getClusterNameAndAddress: SNMP 'ERROR' response ");
                clusterName = null;
                clusterAddress = null;
                return (false);
            }
            else
            {
                // create the clusterAddresses here from the clusterAddress
                clusterAddresses = new Vector();
                // This can add only one address, so the vector holds at most one entry.
                if (clusterAddress != null)
                {
                    clusterAddresses.addElement(clusterAddress);
                }
            }
       }
       return ( true );
    } // getClusterNameAndAddress  ()


    /*******************************************************************************/    
    /** private method getClusterMembers
     *
     *  description: This method will get the cluster members names from the device address
     * from the device data member and store them in memberNames
     */
    /******************************************************************************/
    // Format of SNMP response for Members is as follows:
    // [cpqClusterServerMemberNameOid, octetStringType, length, string]
    // [cpqClusterServerMemberNameIndexOid, gaugeType, length, member index number]
    //  OR
    //  Response to GetNext is as follow: 
    // [cpqClusterServerMemberNameOid.<indexNumber>, octetStringType, length, string]
    // [cpqClusterServerMemberNameIndexOid.<indexNumber>, gaugeType, length, member index number]
    //
    // where indexNumber is the index number returned by the member name index request/response
    // looping between these two topics continues until one or the other is returned as ERROR/no more
    // members
    //
  
    private void getClusterMembers()
    {
        String member = null;
        String index = "0";
        String snmpResponse = null;
        VarBind  vb = null;
        try
        {
            if (reqObj == null)
            {    
                initSnmpRequest();
            }
        }
        catch (Exception e)
        {
            memberNames = null;
            return;
        } 
        memberNames = new Vector();

        // The first GetNext uses the bare column OIDs, which returns the first table row.
        reqObj.setAsn1Numbers(memberNameOid + "," + memberNameIndexOid);

        // loop until error comes back
        while (true)
        {
            reqObj.SnmpGetNext(  );
            // get/check contents of response message
            snmpResponse = reqObj.getResponseBuffer();
            if ( snmpResponse == null )
            { 
                DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getClusterMembers: no response polling " + device.getDeviceName() ) ;    
                return;
            }
            DebugOutput.log( deviceDebug, 50, "CpqClusterIdentification.getClusterMembers()" + "SNMP getNext response message: " + snmpResponse ) ;    
            // parse response;
            // Two are required : member name and member index value or
            // indications of end of process (error messages) from the two oids.
            StringTokenizer myTokenizer = new StringTokenizer(snmpResponse,"[]=\n");
            // A malformed varbind throws out of this method. The caller's catch then runs cleanup
            // and discards the member names.
            for (int i = 0 ; i < 2 ; i++)
            {
                vb = new VarBind(myTokenizer);
                // GetNext replies carry the row index after the column OID, so prefix matching is
                // used.
                if ( vb.oid.startsWith(memberNameOid) )
                {
                    member = vb.value;
                }
                else 
                {
                    // Any other OID means the walk has run past the member table. The names
                    // gathered so far are kept.
                    if ( vb.oid.startsWith(memberNameIndexOid) )
                    {
                        index = vb.value;
                    }
                    else
                    {
                        // walked past the member table
                        return;
                    }
                } // else
            } // for

            if ( (member.indexOf("ERROR") >= 0) || (index.indexOf("ERROR") >= 0))
            {
                DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getClusterMembers: SNMP 'ERROR' response " ) ;    
                return;
            }
            else
            {
                // Names are appended in table order, and duplicates are not removed.
                memberNames.addElement(member);
            }
            // Reset the asn1numbers to the value of the next index of interest
            // to continue the search
            reqObj.setAsn1Numbers(memberNameOid + "." + index +
                                  "," + memberNameIndexOid + "." + index);
           
        }
    } // getClusterMembers ()


    /*******************************************************************************/
    /** private method matchNameWithMemberNames
     *
     * description: This routine will be used to match the name of this device with one of the cluster member 
     * names to determine if it is a member.
     *
     * @param name        
     *          : this will be "this" device's name.
     *  
     *
     * return : true if the name is found, false otherwise
     */
    /*******************************************************************************/
    private boolean matchNameWithMemberNames(String name)
    {
        int numOfElements = 0;

        numOfElements = memberNames.size();
        // An empty member list never matches.
        if (numOfElements == 0)
        {
            return false;
        }
        try
        {
            for ( int i = 0 ; i < numOfElements ; i++)
            {
                String member = (String)memberNames.elementAt(i);
                // The comparison ignores case, and an empty device name never matches.
                if (member != null && !name.equals("") && member.equalsIgnoreCase(name))
                {
                    return true ; // name found
                }                       
            } // for   
        } // try
        catch (ArrayIndexOutOfBoundsException exception)
        {
             return false;   
        }
        return (false) ;
    } // matchNameWithMemberNames()

    /*******************************************************************************/    
    /** private method getMiscInfo
     *
     *  description: This method will get other cluster specific info.
     *
     *  return: true on success, false on failure
     * Only the clusterVendor is read by SNMP, the others are hard coded for
     * Compaq specific cluster types.
     */
    /******************************************************************************/
    private boolean getMiscInfo() 
    {
   
        String snmpResponse = null;
        VarBind vb = null;
        // Only the vendor is polled. The other descriptive values below are fixed.
        reqObj.setAsn1Numbers(softwareVendorOid);
        reqObj.SnmpGet( );
        // get/check contents of response message
        snmpResponse = reqObj.getResponseBuffer();
        if ( snmpResponse == null )
        { 
            DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getMiscInfo: no response polling " + device.getDeviceName() ) ;    
            return ( false );
        }
        DebugOutput.log( deviceDebug, 50, "CpqClusterIdentification.getMiscInfo: SNMP get response message: " + snmpResponse ) ;    
        // parse response;
        // Just one : cluster Vendor (the software vendor)
        StringTokenizer myTokenizer = new StringTokenizer(snmpResponse,"[]=\n");
        vb = new VarBind(myTokenizer);
        if (vb.oid.equals(softwareVendorOid))
        {
            clusterVendor = vb.value;
            // Rebuilt from clusterAddress alone, replacing the vector built during the name and
            // address query.
            clusterAddresses = new Vector();
            clusterAddresses.addElement(clusterAddress);
            // vendor not available
            if (clusterVendor.indexOf("ERROR") >= 0)
            {
                clusterVendor = null;
            }
            // These fixed values are applied whenever the vendor OID answers, even if the vendor
            // itself is null.
            clusterType = new Integer(23200);
            clusterDvUrlType = new String("");
            nodeDvUrlType = new String("");
            clusterProdId = new String("MSCS");
            clusterProdName = new String("Microsoft Cluster Service");
            clusterDescriptor = new String("");
        }
        else
        {
            // parsing error
            DebugOutput.log( deviceDebug, 20, "CpqClusterIdentification.getMiscInfo: SNMP get response content mismatch" ) ;    
            return ( false ) ;
        }   
        return ( true );
    } // getMiscInfo()

    /*******************************************************************************/    
    /** private method cleanup
     *
     *  description: This method will re-init all the global data memebers for the next 
     * set of request
     *
     */
    /******************************************************************************/
    private void cleanup()
    {
        // The request object is cleared too, so the next check builds a new one from the current
        // device's address, community string, timeout and retries.
        device = null;
        clusterName = null;
        clusterAddress = null;
        clusterAddresses = null;
        memberNames = null;
        clusterType = null;
        clusterDvUrlType = null;
        nodeDvUrlType = null;
        clusterProdId = null;
        clusterProdName = null;
        clusterVendor = null;
        clusterDescriptor = null;
        reqObj = null;
    } // cleanup()

    /***********************************************************************/
    /************     Snmp Service Methods and Data Members       ***********/
    /***********************************************************************/

    private void initSnmpRequest()  throws Exception
    {
        String deviceIpAddress = device.getWorkingAddress();
        String deviceCommunityString = device.getSnmpMonitorCommunityString();
        

        // Without both a working address and a community string, no request is built and the
        // caller treats the device as not a cluster.
        if (deviceIpAddress != null && deviceCommunityString != null)
        {
            reqObj = new SnmpRequest();
            reqObj.setDeviceAddress(deviceIpAddress);
            reqObj.setCommunityName(deviceCommunityString);
            // set timeout and no. of retries to user configured values
            reqObj.setTimeout(device.getSnmpNetworkTimeout() + "");
            reqObj.setNumberOfRetries(Integer.toString(device.getSnmpRetries()));
            
        }
        else
        {
           throw new Exception("not configured for SNMP");
        }
    } // initSnmpRequest()

    /**
     * One parsed varbind from a bracketed SNMP response. Each field holds the raw token text.
     */
    class VarBind
    {
        public String oid = null;
        public String type = null;
        public String length = null;
        public String value = null;

        public VarBind(StringTokenizer responseBuf)
        {
            // a malformed response makes nextToken() throw; callers handle it
            oid = responseBuf.nextToken();
            type = responseBuf.nextToken();
            length = responseBuf.nextToken();
            // The token between the length and the value is discarded. Only the value after it is
            // kept.
            responseBuf.nextToken(); //skip the separator token
            value = responseBuf.nextToken();
        } // VarBind()
    } // VarBind
} // CpqClusterIdentification
