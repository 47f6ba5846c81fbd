package com.hp.clustermonitor.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.ServiceguardDevice;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Identifies HP Serviceguard clusters over SNMP. An instance keeps per-device state in its fields
 * between calls. Run isThisACluster or isThisAMember before any getter; until then the getters
 * return the values left by the last call, or null after cleanup.
 */
public class ServiceguardIdentification implements CompaqClusterIdentificationAlgorithm 
{
  public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("CmIdentification");

  static
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.static initializer");
  }

  private static String SGClusterVirtualNodeNameOid = new String("1.3.6.1.4.1.11.2.3.1.6.1.1.2.1.2.65536");
  private static String SGClusterTypeOid = new String("1.3.6.1.4.1.11.2.3.1.6.1.1.2.1.3.65536");
  private static String SGClusterStateOid = new String("1.3.6.1.4.1.11.2.3.1.6.1.1.2.1.6.65536");
  private static String SGClusterPrimaryNodeNameOid = new String("1.3.6.1.4.1.11.2.3.1.6.1.1.2.1.9.65536");

  private static String SGClusterMemberInfoNodeNameTableOid = new String("1.3.6.1.4.1.11.2.3.1.6.1.2.1.1.2");
  private static String SGClusterUniqueIdOid = new String("1.3.6.1.4.1.11.2.3.1.6.3.1.1.1.2.0");
  private static String SG_CLUSTER_TYPE_SERVICEGUARD_VALUE = new String("1.3.6.1.4.1.11.2.3.1.6.2.1");
  private static String SG_CLUSTER_TYPE_LOCKMANAGER_VALUE = new String("1.3.6.1.4.1.11.2.3.1.6.2.4");
  private static Integer SG_CLUSTER_TYPE = new Integer(1101);
  private static int SG_CLUSTER_STATE_UNKNOWN = -1;
  private static int SG_CLUSTER_STATE_DOWN = 0;
  private static int SG_CLUSTER_STATE_UP = 1;
  
  private static String SysDescrOid = new String("1.3.6.1.2.1.1.1.0");
  private static DeviceStatusSource statusSrcPing = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus");

  transient Device device = null;
  transient String clusterName = null;
  transient String clusterVirtualName = null;
  transient Vector clusterAddresses = null;
  transient Vector memberNames = null;
  transient Integer clusterType = null;
  transient Integer clusterStatus = null;
  transient String clusterDvUrlType = new String("");
  transient String clusterProdId = null;
  transient String clusterProdName = null;
  transient String clusterVendor = null;
  transient String clusterDescription = null;
  transient String nodeDvUrlType = new String("");

  private SnmpRequest reqObj = null;
  ResourceBundle resourceBundle = null;

  public ServiceguardIdentification()
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.ServiceguardIdentification()");
//
//resource bundle for i18n.
//
    resourceBundle  = ResourceBundle.getBundle("com.hp.clustermonitor.identification.ServiceguardIdentification",
                                                                            Locale.getDefault());
  }


  /*
 * This method tests whether a device is a cluster of this type.
 * It always answers false; for a Serviceguard agent it registers the
 * virtual cluster node instead.
 */
  public boolean isThisACluster(Device clusterDevice) 
  {
    boolean foundCluster = false;

    // A device with SNMP disabled is rejected before any field is touched, so the state from the
    // previous call stays as it was.
    if (clusterDevice.getSnmpEnabled() == 0) 
    {
	  return false;
    }

    // A null or empty OS type passes this filter. Only a known, non-HP-UX, non-Linux OS type is
    // rejected here.
    if ((clusterDevice.getOSType() != null) 
         && !(clusterDevice.getOSType().equals(""))
         && !(clusterDevice.getOSType().equalsIgnoreCase("HPUX"))
         && !(clusterDevice.getOSType().equalsIgnoreCase("HP-UX"))
         && !(clusterDevice.getOSType().equalsIgnoreCase("LINUX"))) 
    {
      device = null;
      return false;
    }

    // Copy the reference to the Device object to a member variable
    device = clusterDevice;

    // Get the device map info for the cluster -- name
    String deviceName = device.getDeviceName();
    // The cluster's primary node name is also stripped of its domain, so both sides compare short
    // host names. For example, "clu1.corp" becomes "clu1".
    String noDNSdeviceName = stripOffDNS(deviceName);

    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.isThisACluster("+ device.getWorkingAddress()+")");
    
    try {
      /* initialize a snmpRequest object with snmp communication info */
      initSnmpRequest();	
      /* first check to see if it is a real agent - SgProId */
      if (!isThisARealAgent())
	{
	  device = null;
	  return false;
	}
      /* get the cluster name */
      getSvrCluClusterName();
      // Only the node whose short name matches the primary node name goes on to register the
      // virtual cluster node. An empty device name, or a primary name that could not be read
      // (clusterName null), also proceeds.
      if(clusterName!=null
	 && !noDNSdeviceName.equals("")
	 && !noDNSdeviceName.equalsIgnoreCase(clusterName))
	{
	  cleanup();
	  return false;		
	}
      else
	{
	  // The virtual node is created here as a side effect. The method still answers false because
	  // the cluster is represented by that separate device, not by this one.
	  getVirtualNode();

	  // The fields are left filled on this path (no cleanup), so the getters still return this
	  // cluster's values.
	  return false;
	}
    
    }
    catch(Exception e)
      {
	DebugOutput.log(deviceDebug, 0, "ServiceguardIdentification.isThisACluster exception: "+e);
	e.printStackTrace();
	cleanup();
	return false;
      }	
	

  }


/*
 * This method tests whether a device is a member of a cluster of this type
 */

  public boolean isThisAMember(Device clusterDevice) 
  {
    boolean foundMember = false;

    if (clusterDevice.getSnmpEnabled() == 0) 
    {
	  return false;
    }

    // Copy the reference to the Device object to a member variable
    device = clusterDevice;
    
    // Get the device map info for the cluster -- name
    String deviceName = device.getDeviceName();
   
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.isThisAMember("+device.getWorkingAddress()+")");
/*
get initSnmpRequest to test if it is snmp target.
 */
    try {
      /* initialize a snmpRequest object with snmp communication info */
      initSnmpRequest();
      /* first check to see if it is a real agent - SgProId */
      if (!isThisARealAgent())
	{
	  device = null;
	  return false;
	}

      /* get the cluster name */
      getVirtualClusterName(); //get the cluster name

      // If the virtual name has never been read, clusterVirtualName is null and this copy throws.
      // The outer catch then cleans up and answers false.
      clusterName = new String(clusterVirtualName);

      // The device whose own name equals the virtual cluster name is the cluster node itself, so
      // it is not reported as a member.
      if(clusterName!=null
	 && deviceName != null
	 && !deviceName.equals("")
	 && clusterName.equalsIgnoreCase(deviceName))
	{
	  cleanup();
	  return false;	  	  
	}
      else
	{
	  // The address list holds a single placeholder entry, not a real cluster address.
	  clusterAddresses = new Vector();
	  //
	  //This should be a real IP address if needed to differentiate from the same network.
	  //
	  clusterAddresses.addElement("0.0.0.0");
	  // The return value is ignored because the walk always returns false. What counts is whether
	  // memberNames got filled.
	  getSvrCluMembers(); 
	  
	  // An empty member list makes matchNameWithMemberNames throw. That exception is swallowed
	  // here, so the device is simply not a member.
	  try
	    {
	      /* check if we find the deviceName in the memberNames list */
	      if(matchNameWithMemberNames(stripOffDNS(deviceName)))
		
		foundMember = true;
	    }
	  catch(Exception e)
	    {	      
	      }
	  // On a match the fields stay filled for the getters. Otherwise they are cleared.
	  if(foundMember)
	    return true;
	  else
	    {
	      cleanup();
	      return false;
	    }
	}
    
    }
    catch(Exception e)
      {
	DebugOutput.log(deviceDebug, 0, "ServiceguardIdentification.isThisAMember exception: "+e);
	cleanup();
	return false;
      }
  }

/*
 * This method returns the name of this cluster.
 */ 
  public String getClusterName() 
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterName("+clusterName+")");
    return clusterName; // This is a string
  }


/*
 * Returns the cluster type enumeration
 */
   public Integer getClusterType() 
   {
     DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterType("+clusterType+")");
     return clusterType;
   }


/*
 * This method returns the IP addresses found for this cluster 
 * as a vector of strings. These can be used for storing as deviceURLS
 * or recording as cluster attributes
 */ 
  public Vector getClusterIpAddresses() 
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterIpAddresses()");
    return clusterAddresses; // This is a vector of strings
  }


/*
 * This method returns the vendor for this cluster as set in the identification
 * algorithm.
 */ 
  public String getClusterVendor() 
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterVendor("+clusterVendor+")");
    return clusterVendor; // This is a string
  }

/*
 * This method returns the product for this cluster as set in the identification
 * algorithm.
 */ 
 public String getClusterProdName() 
  {
     DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getProdName("+clusterProdName+")");
    return clusterProdName; // This is a string
  }

 /*
 * This method returns a short descriptive name for this cluster.
 */ 
  public String getDescription() 
  {
    DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getDescription("+clusterDescription+")");
    return clusterDescription; // This is a string
  }

/*
 * This method returns an identification value for this cluster as set in the 
 * client that may be used by applications that need further details on the
 * cluster's specification.
 */ 
 public String getClusterProdId() 
  {
     DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterProdId("+clusterProdId+")");
   return clusterProdId; // This is a string
  };

/*
 * This method returns the DVURLType for this cluster as set in the 
 * client that is used to connect to this cluster's element manager
 * over the web/wireless. 
 */ 
public String getClusterDvUrlType()
    {
     DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getClusterDvUrlType("+clusterDvUrlType+")");
     return clusterDvUrlType;  // This is a string
    }

/*
 * This method returns the DVURLType for all nodes of this cluster as set in the 
 * client based on which an icon is displayed to indicate the availability
 * of a node. If none is specified, the core management's default settings
 * would be used.
 */ 
public String getNodeDvUrlType()
    {
     DebugOutput.log(deviceDebug, 10, "ServiceguardIdentification.getNodeDvUrlType("+nodeDvUrlType+")");
     return nodeDvUrlType; // This is a string
    }


/*
 * This method returns the names of the members of this cluster 
 * as a vector of strings from this client.
 */ 
public Vector getMemberNames() 
 {
   int numOfElements = 0;
   CommonClusterMember member = null;
   Vector list = null ;
   Enumeration enumeration = null;

   // Precondition: memberNames must be non-null, meaning isThisAMember succeeded without cleanup.
   // Otherwise this line throws NullPointerException.
   numOfElements = memberNames.size();

   if(numOfElements == 0)
     {
       // An empty member list gives null, not an empty Vector.
       return list; // This is a vector of strings
     }

   list = new Vector();
   enumeration = memberNames.elements();
   while(enumeration.hasMoreElements())
     {
       member = (CommonClusterMember) enumeration.nextElement();
       // Members with empty names are left out, so the result can be shorter than memberNames.
       if(!member.getMemberName().equals(""))
	 {
	   list.addElement(new String(member.getMemberName()));
	 }
             
     }

   return list;
 }

/*
 * This method returns the IP addresses of a member of the cluster 
 * as a vector of strings. These can be used to give the device a location
 * or to compare it against discovered devices to see if they are related
 */ 
 public Vector getMemberAddresses(String memberName) 
 {
   int numOfElements = 0;
   int numOfMembers = 0;
   CommonClusterMember member = null;
   Enumeration enumeration = null;

   // Same precondition as getMemberNames: memberNames must not be null.
   numOfElements = memberNames.size();

   if(numOfElements == 0)
     {
       return null; // This is a vector of strings
     }
   
   if(memberName.equals(""))
     {
       return null; // This is a vector of strings
     }

   enumeration = memberNames.elements();
   while(enumeration.hasMoreElements())
     {
       member = (CommonClusterMember) enumeration.nextElement();
       // The name lookup is exact and case-sensitive, unlike the case-insensitive match in
       // matchNameWithMemberNames. Each member currently carries only the placeholder address.
       if(member != null && member.getMemberName().equals(memberName))
	 {
	   return member.getMemberAddresses();
	 }             
     }

   return null;
 }

/* private methods */
 private boolean isThisARealAgent() 
   {

     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;
     int i = 0;
 
    // Both OIDs go in one GET, so one response carries a varbind for each. The loop below reads
    // exactly two varbinds.
    reqObj.setAsn1Numbers(SGClusterTypeOid+","+SGClusterStateOid);
    
    reqObj.SnmpGet();
    
      if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
       {
	 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.isThisARealAgent: no response with snmp polling" + device.getDeviceName());
	 return false;
       } 
      else // Simple get request for SgProduct ID and SgProduct status succeeded
	{
	  DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.isThisARealAgent: SNMP get response message: " + snmpResponse);

	  vb = snmpResponse.getFirst();
	  
	  // The varbinds are matched by OID, not by position. The type must be the Serviceguard or
	  // lock-manager value and the state must be UP, or the device is rejected. A null varbind is
	  // skipped rather than rejected. Any OID that is not one of these two rejects the device.
	  for(i=0;i<2;i++)
	    {
	      try
		{
		  if (vb != null)
		    {
		      if(vb.getOid().equals(SGClusterTypeOid))
			{
			  if (vb.isError())
			    {
			      DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.isThisARealAgent SNMP 'ERROR' response ");
			      return false;
			    }
			  if(SG_CLUSTER_TYPE_SERVICEGUARD_VALUE.equals(vb.getOidValue())
			     || SG_CLUSTER_TYPE_LOCKMANAGER_VALUE.equals(vb.getOidValue()))
			    {
			      // clusterType and clusterStatus are set here as side effects and survive even
			      // when the other varbind later rejects the device.
			      clusterType = SG_CLUSTER_TYPE;
			    }
			  else
			    {
			      return false;
			    }
			}
		      else if(vb.getOid().equals(SGClusterStateOid))
			{
			  if (vb.isError())
			    {
			      DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.isThisARealAgent SNMP 'ERROR' response ");
			      return false;
			    }
			  if(vb.getIntValue() == SG_CLUSTER_STATE_UP)
			    {
			      clusterStatus = new Integer(SG_CLUSTER_STATE_UP);
			    }
			  else
			    {
			      return false;
			    }
			}
		      else
			{
			  DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.isThisARealAgent: SNMP 'ERROR' response ");
			  return false;
			}

		    }
		}
	      catch(Exception e)
		{
		  DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.isThisARealAgent: exception"+e);
		  return false;
		}
	      vb = snmpResponse.getNext();
	    }
	  return true;
	}
   }
 
/* private method to get the unique id for this cluster
   returns null if unable to get the id
 */
 
 private String getUniqueClusterId() 
   {
     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;

     // setAsn1Numbers replaces the OID list of the shared request, so each query resets it before
     // its GET.
     reqObj.setAsn1Numbers(SGClusterUniqueIdOid);
     reqObj.SnmpGet();
    
     if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
       {
         DebugOutput.log(deviceDebug, 20, "ServiceguardIdentificaion.getUniqiueClusterId: no response with snmp polling" + device.getDeviceName());
	 return null;
       }
     else 
       {
	 DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.getUniqueClusterId: SNMP get response message: " + snmpResponse);
	 try
	   {
	     vb = snmpResponse.getFirst();
	   }
	 catch(Exception e) 
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: Exception: "+e);
	     return null; 
	   }

	 if ((vb != null)&&(vb.getOid().equals(SGClusterUniqueIdOid)))
	   {
	     if (vb.isError())
	       {
		 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: SNMP 'ERROR' response ");
		 return null;
	       }
	     else
	       return new String(String.valueOf(vb.getIntValue()));
           }
	 else
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: SNMP 'ERROR' response ");
	     return null;
	   }
       }
   }



/*
Needed for getting OS type from the system description.
 */


 /**
  * returns 1 if hp-ux serviceguard, 2 for any other OS,
  * 0 if the OS cannot be determined.
  **/
 private int isServiceguardHPUXType()
   {

     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;

     reqObj.setAsn1Numbers(SysDescrOid);
/*
for example the following string from 1.3.6.1.2.1.1.1.0: "HP-UX <hostname> B.11.00 A 9000/785"
*/

     reqObj.SnmpGet();	    
     if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
       {
         DebugOutput.log(deviceDebug, 20, "ServiceguardIdentificaion.isServiceguardHPUXType: no response with snmp polling" + device.getDeviceName());
	 return 0;
       }
     else 
       {
	 DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.getUniqueClusterId: SNMP get response message: " + snmpResponse);
	 try
	   {
	     vb = snmpResponse.getFirst();
	   }
	 catch(Exception e) 
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: Exception: "+e);
	     return 0; 
	   }

	 if ((vb != null)&&(vb.getOid().equals(SysDescrOid)))
	   {
	     if (vb.isError())
	       {
		 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: SNMP 'ERROR' response ");
		 return 0;
	       }
	     else
	       {
		 String oidStringToGet = vb.getValue();
		 // Any sysDescr containing "HP-UX" counts as HP-UX; everything else, Linux included, gives
		 // 2.
		 if (oidStringToGet.indexOf("HP-UX") != -1)
		   return 1;
		 else 
		   return 2;
	       }
           }
	 else
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getUniqueClusterId: SNMP 'ERROR' response ");
	     return 0;
	   }
       }
   }

  private String getServiceguardType()
   {
     // A known OS type that is not HPUX or HP-UX falls through to the Linux name. The SNMP sysDescr probe
     // runs only when the OS type is null or empty.
     if((device.getOSType() != null) && !(device.getOSType().equals("")))
       {
	 if(device.getOSType().equalsIgnoreCase("HPUX") || device.getOSType().equalsIgnoreCase("HP-UX"))
	   {
//
// i18n
//
		return new String(resourceBundle.getString("HPServiceGuard"));
	   }
       }
     else
       {
	 int SGTypeResult = isServiceguardHPUXType();
	 if (SGTypeResult == 1) //could be HP-UX
	   {
//
// i18n
//
		return new String(resourceBundle.getString("HPServiceGuard"));
	   }
	 else if (SGTypeResult == 0) //cannot determine.
	   {
//
// i18n
//
		return new String(resourceBundle.getString("HPServiceGuardUnknown"));
	   }
	 //else fall through...
       }
     //It returns for Linux.
//
// i18n
//
	return new String(resourceBundle.getString("HPServiceGuard4Linux"));
  }

  private boolean getVirtualNode()
   {
     ServiceguardDevice virtualClusterNode = null;
     
     // Without a virtual name nothing can be looked up or created, so it returns false and no
     // device is added.
     if(!getVirtualClusterName())
     {
	 return false;
     }
      
      //LookUp the virtual cluster device by name
     virtualClusterNode = (ServiceguardDevice) ServiceguardDevice.getDeviceByName(clusterVirtualName);
     
     // A new virtual device is created only when none with this name exists, so repeated discovery
     // of the same cluster adds no duplicate.
     if(virtualClusterNode == null)
       {
	 String OSNameString = getServiceguardType();
	 String uniqueClusterId = getUniqueClusterId();
	 if(uniqueClusterId == null)
	    {
	      // Every cluster whose unique ID cannot be read gets this same GUID.
	      uniqueClusterId = "SVGUARDGUID1";
	    }

	 virtualClusterNode = new ServiceguardDevice();
	 // The GUID generated here is overwritten on the next lines by the cluster's unique ID or the
	 // fallback.
	 virtualClusterNode.createNewGuid();
	 virtualClusterNode.setDeviceName(clusterVirtualName);
	 virtualClusterNode.setDeviceGuid(uniqueClusterId);
	 virtualClusterNode.setProductType(6);
	 virtualClusterNode.setProductSubType("HP Serviceguard");
	 virtualClusterNode.setOSName(OSNameString);
	 
	 // The device is added before its status is set, because NodeStatus is keyed by the database
	 // key that addDevice assigns.
	 virtualClusterNode.addDevice();
	 
/*
 * Set the ping status of the new virtual node to unknown in the NodeManager.
 */ 
	 try
	   {
	     NodeStatus virtualClusterNodeStatus = new NodeStatus(virtualClusterNode.getDeviceDbKey());
	     // A failure to set the initial ping status is only logged. The virtual node stays added
	     // either way.
	     virtualClusterNodeStatus.getStatusValues().put(statusSrcPing,DeviceStatusType.UNKNOWN);
	     NodeStatusManager.getDefaultManager().update(virtualClusterNodeStatus);
	   }
	 catch(Exception e)
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getVirtualNode: Exception: "+e);
	   }
       }
     return true;
   }
      

  private boolean getVirtualClusterName()
   {
     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;

     reqObj.setAsn1Numbers(SGClusterVirtualNodeNameOid);      
     reqObj.SnmpGet();
    
     if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
       {
         DebugOutput.log(deviceDebug, 20, "ServiceguardIdentificaion.getClusterVirtualName: no response with snmp polling" + device.getDeviceName());
	 return false;
       }
     else 
       {
	 DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.getClusterVirtualName: SNMP get response message: " + snmpResponse);
	 try
	   {
	     vb = snmpResponse.getFirst();
	   }
	 catch(Exception e) 
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getClusterVirtualNamee: Exception: "+e);
	     return false; 
	   }

	 if ((vb != null)&&(vb.getOid().equals(SGClusterVirtualNodeNameOid)))
	   {
	     if (vb.isError())
	       {
		 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getClusterVirtualName: SNMP 'ERROR' response ");
		 return false;
	       }
	     else
	       {
		 clusterVirtualName = new String(vb.getValue());
		 int index = 0;
		 try
		   {
		     // Only the part before the first dot is kept. For example, "sgclu.corp" becomes
		     // "sgclu".
		     index = clusterVirtualName.indexOf(".");
		     if(index != -1)
		       {
			 clusterVirtualName = vb.getValue().substring(0,index);
		       }
		   }
		 catch(Exception e)
		   {
		     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getClusterVirtualName: Exception: "+e);
		     clusterVirtualName = new String(vb.getValue());
		   }		
		 return true;
	       }
           }
	 else
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getClusterVirtualName: SNMP 'ERROR' response ");
	     return false;
	   }
       }
   }

 /**
  * Returns the text before the first dot, or the whole string if there is no dot. A null input
  * throws NullPointerException inside the try, is caught, and is then passed to new String(null),
  * which throws out of this method.
  */
 private String stripOffDNS(String sourceStr)
   {
     int index = 0;

     
     try
       {
	 index = sourceStr.indexOf(".");
	 if(index != -1)
	   {
	     return new String(sourceStr.substring(0,index));
	   }
       }
     catch(Exception e)
       {
	 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.StripOffDNS: Exception: "+e);
	 return new String(sourceStr);
       }
      
     return new String(sourceStr);
    
   }


 private boolean getSvrCluClusterName()
   {
     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;

     reqObj.setAsn1Numbers(SGClusterPrimaryNodeNameOid);
     reqObj.SnmpGet();
    
     if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
       {
         DebugOutput.log(deviceDebug, 20, "ServiceguardIdentificaion.getSvrClusterName: no response with snmp polling" + device.getDeviceName());
	 return false;
       }
     else 
       {
	 DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.getSvrClusterName: SNMP get response message: " + snmpResponse);
	 try
	   {
	     vb = snmpResponse.getFirst();
	   }
	 catch(Exception e) 
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrClusterName: Exception: "+e);
	     return false; 
	   }

	 if ((vb != null)&&(vb.getOid().equals(SGClusterPrimaryNodeNameOid)))
	   {
	     if (vb.isError())
	       {
		 DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrClusterName: SNMP 'ERROR' response ");
		 return false;
	       }
	     else
	       {
		 // clusterName holds the primary node's short host name. isThisACluster compares it
		 // against the device's short name.
		 clusterName = stripOffDNS(vb.getValue());
		 return true;
	       }
           }
	 else
	   {
	     DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrClusterName: SNMP 'ERROR' response ");
	     return false;
	   }
       }
   }

 private boolean getSvrCluMembers()
   {
     String oneMemberName = null;
     CommonClusterMember memberElement = null;
     SnmpResponse snmpResponse = null;
     SnmpResponseVarBind vb = null;
     // Holds the OID of the last table row read. Each GETNEXT starts from it, so the walk advances
     // one row per request.
     String nextMemberIndexOid = new String();

     try
       {
	 if(reqObj == null)
	   {
	     initSnmpRequest();
	   }
       }
     catch(Exception e)
       {
	 memberNames = null;
	 return false;
       }

     // The list is rebuilt on each walk, so members from an earlier device do not carry over.
     memberNames = new Vector();
 
     reqObj.setAsn1Numbers(SGClusterMemberInfoNodeNameTableOid);
     

     // The loop ends only when a response is missing, is an error, or falls outside the member
     // table. Every exit returns false, so callers must judge success by the contents of
     // memberNames.
     while(true)
	{
	  oneMemberName = null;
	  
	  reqObj.SnmpGetNext();
	  if ((snmpResponse = reqObj.getResponseVarbinds()) == null || snmpResponse.getIsError()) 
	    {
	      break;
	    } 
	  else // walk the member node name table
	    {
	      DebugOutput.log(deviceDebug, 50, "ServiceguardIdentification.getSvrCluMembers()" + "SNMP getNext response message: " + snmpResponse);
	      vb = snmpResponse.getFirst();
	      //only a response still inside the member table gives a member name
	      if(vb != null && !vb.isError() && vb.getOid().startsWith(SGClusterMemberInfoNodeNameTableOid))
		{
		  nextMemberIndexOid = vb.getOid();
		  oneMemberName = new String(vb.getValue());
		  int cindex = 0;
		  try
		    {
		      cindex = oneMemberName.indexOf(".");
		      if(cindex != -1)
			{
			  // Member names are cut to their short host names, the same way as the cluster names.
			  oneMemberName = vb.getValue().substring(0,cindex);
			}
		    }
		  catch(Exception e)
		    {
		      DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrCluMembers: Exception: "+e);
		      oneMemberName = new String(vb.getValue());
		    }
		}
	    }

	  if(oneMemberName == null)
	    {  
	      DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrCluMembers: SNMP 'ERROR' response ");
	      return false;
	    }  
	  
	  memberElement = new CommonClusterMember(oneMemberName);
	  //
	  //need to get a real IP address.
	  //
	  memberElement.addMemberAddress("0.0.0.0"); 
	  memberNames.addElement(memberElement);
	  
	  // The next GETNEXT continues from the row just read. Without this the same first row would
	  // come back forever.
	  reqObj.setAsn1Numbers(nextMemberIndexOid);
	}
      DebugOutput.log(deviceDebug, 20, "ServiceguardIdentification.getSvrCluMembers: no response polling " + device.getDeviceName());
      return false;
      
   }


  private boolean matchNameWithMemberNames(String name) throws Exception
   {
     int numOfElements = 0;
     CommonClusterMember member = null;
     Enumeration enumeration = null;

     numOfElements = memberNames.size();

     if(numOfElements == 0)
       {
	 // Thrown rather than returning false so that an empty member list is distinguishable from "no
	 // match". The caller treats both as not a member.
	 throw new Exception("No members found");
       }
     enumeration = memberNames.elements();
     while(enumeration.hasMoreElements())
       {
	 member = (CommonClusterMember) enumeration.nextElement();
	 // Null members and an empty name never match.
	 if(member != null && !name.equals(""))
	   {
	     if(name.equalsIgnoreCase(member.getMemberName()))
	       return true;
	   }
       }
     return false;
   }


  private void cleanup()
   {
     device = null;
     clusterName = null;
     clusterVirtualName = null;
     clusterAddresses = null;
     memberNames = null;
     clusterType = null;
     clusterStatus = null;
     // After cleanup the DvUrlType getters return null, not the empty string they start with.
     clusterDvUrlType = null;
     nodeDvUrlType = null;
     clusterProdId = null;
     clusterProdName = null;
     clusterVendor = null;
     clusterDescription = null;
     // Clearing reqObj makes the next identification call build a new request from the device then
     // given.
     reqObj = null;
   }


  private void initSnmpRequest() throws Exception 
  {
    String deviceIpAddress = device.getWorkingAddress();
    String deviceCommunityString = device.getSnmpMonitorCommunityString();

    // A missing address or community string makes the identification calls fail through their
    // catch blocks.
    if ((deviceIpAddress == null) || (deviceCommunityString == null))
      throw new Exception("not configured for SNMP");
    reqObj = new SnmpRequest();
    reqObj.setDeviceAddress(deviceIpAddress);
    reqObj.setCommunityName(deviceCommunityString);
    // The timeout and retry count are passed as decimal strings.
    reqObj.setTimeout(""+(device.getSnmpNetworkTimeout()));
    reqObj.setNumberOfRetries(Integer.toString(device.getSnmpRetries()));
  }
}
