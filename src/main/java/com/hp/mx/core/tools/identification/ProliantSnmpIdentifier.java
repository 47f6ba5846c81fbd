/*
 * Identifies devices that answer a vendor enterprise SNMP MIB, and gives discovery a GUID-based
 * unique identifier and a virtual-device test. identifyNode runs only when SNMP is enabled
 * globally and for the device, and the device has an address. It reads a MIB status array whose
 * octet 2 low bit sends control to proliantSnmpDesktopId or proliantSnmpServerId, then
 * getProliantOsDataFromMibs fills in OS fields. All three steps reuse the one SnmpRequest built in
 * identifyNode, replacing its OID list before each get, and record results on the
 * DeviceIdentificationData. getUniqueIdentifierFromSystem and isThisDeviceVirtual build their own
 * requests from the Device; a timeout in their helpers sets the device's SNMP flag to 0, which
 * makes later SNMP steps on that device skip.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.discovery.DiscoverySystemResolver;
import com.hp.mx.core.tools.discovery.VirtualDeviceInterface;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;

public class ProliantSnmpIdentifier extends BaseIdentifier
  implements VirtualDeviceInterface
{
/**
 * Fallback model name kept by both identify paths when the product-name get returns nothing
 * usable.
 */
public static final String UNKNOWN_CPQ_DEVICE = "Unknown HP SNMP Device";
  /**
   * OID read as the device GUID in getGuidFromSNMP; the trimmed value returned there becomes the
   * device's unique identifier.
   */
  private static String GUIDOID_STR = "1.3.6.1.4.1.232.11.2.10.3.0";
  /**
   * Standard MIB-II sysName object; its value is written as the device name in getGuidFromSNMP.
   */
  private static String SNMPSYSNAME_OID = "1.3.6.1.2.1.1.5.0";
  /**
   * A returned GUID equal to either of these two constants is turned into null, so it never serves
   * as an identifier.
   */
  private static String EMPTY_GUID_STR = "00000000000000000000000000000000";
  private static String EMPTY_GUID_STR2 = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

  /**
   * Same OID that proliantSnmpServerId queries inline; a value of 2 or more marks the device as
   * virtual in isThisDeviceVirtual.
   */
  private static String RIBCARD_OIDSTR = "1.3.6.1.4.1.232.9.2.2.10.0";

  /**
   * Static so that it is shared by all instances, which means the class name is registered with
   * DiscoverySystemResolver once however many identifiers are built.
   */
  private static boolean hasRegisteredVirtualDev = false;

  /**
   * Canonical version strings that getProliantOsDataFromMibs maps the various 4.x and 5.x
   * spellings onto.
   */
  public static final String WindowsVer40 = "4.0";
  public static final String WindowsVer50 = "5.0";
  public static final String WindowsVer51 = "5.1";

  public ProliantSnmpIdentifier()
  {
    // The flag check and set happen under one lock, so two threads constructing instances at once
    // cannot both register.
    synchronized(EMPTY_GUID_STR)
    {
      if(hasRegisteredVirtualDev == false)
      {
        hasRegisteredVirtualDev = true;
        DiscoverySystemResolver.RegisterVirtualDevicePartnerClass(getClass().getName());
      }
    }
  }

  /**
   * Returns early, recording nothing, when SNMP is globally off, the device has no working
   * address, or its SNMP flag is 0. Only a timeout on the first get is reported back, through
   * setTimeOutOccurred.
   */
  public void identifyNode(
    Device deviceObject,
    DeviceIdentificationData stateObject)
  {
    String mibStatusArray = null;

    // dbgIdStr is an inherited field read by every log line in the helper methods, so it must be
    // set before they run.
    dbgIdStr = "ID#" + myThreadIdentifier + " " +
      deviceObject.getDeviceName();

    SnmpRequest snmpReq = new SnmpRequest();

    // Compared case-sensitively, so only the exact value checked lets identification go on; the
    // default applies when the setting is absent.
    String snmpEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
    if(snmpEnabled.equals("checked") == false)
    {
      DebugOutput.log(
        IdentificationComponent.identificationDebug,
        20,
        "Proliant SNMP Device Identification "
          + "skipped (SNMP DISABLED GLOBALLY) on " + dbgIdStr);
      return;
    }
    if(deviceObject.getWorkingAddress() == null)
    {
      DebugOutput.log(
        IdentificationComponent.identificationDebug,
        20,
        "Proliant SNMP  Device Identification "
          + "skiped no address for " + dbgIdStr);
      return;
    }

    if(deviceObject.getSnmpEnabled() == 0)
    {
      DebugOutput
        .log(
          IdentificationComponent.identificationDebug,
          20,
          "SNMP proliant Device Identification skiped snmp not detected on "
            + dbgIdStr);
      return;
    }

    DebugOutput.log(
      IdentificationComponent.identificationDebug,
      20,
      "Starting Proliant SNMP Device Identification on " + dbgIdStr);

    boolean bSnmpGlitch = false;

    SnmpDeviceIdentifyTable.GetSnmpProtocolDebugString();

    // Community, timeout and retries come from the device and stay on snmpReq for every later get
    // made by the helper methods.
    snmpReq.setDeviceAddress(deviceObject.getWorkingAddress());
    snmpReq.setCommunityName(deviceObject.getSnmpMonitorCommunityString());
    snmpReq.setTimeout("" + deviceObject.getSnmpNetworkTimeout());
    snmpReq.setNumberOfRetries("" + deviceObject.getSnmpRetries());

    // The bracketed number tags the varbind, and findById(1) below fetches its response. Later
    // gets reuse the same tag numbers after replacing the OID list.
    snmpReq.setAsn1Numbers(
      "1.3.6.1.4.1.232.11.2.10.1.0[1]");

    snmpReq.SnmpGet();
    SnmpResponse curResp = snmpReq
      .getResponseVarbinds();
    
    SnmpResponseVarBind vb = curResp.findById(1);
    // No varbind with tag 1 means there is no answer to match, so the method leaves without
    // marking the device.
    if(vb == null)
    {
        DebugOutput.log(
          IdentificationComponent.identificationDebug,
          20,
          "SNMP proliant Device Identification: Proliant not detected "
            + dbgIdStr);
      return;
    }

    // Only a non-error, non-empty value counts as a status array; errors and empty strings fall
    // through to the timeout check below.
    if((vb.isError() == false) &&
        (vb.getValue() != null) && (vb.getValue().length() != 0))
    {
      // the MIB status array is a hex string, two characters per octet

      stateObject.setIsCompaqAndHpDevice(true);

      // The raw array is stored on the device and also passed to the helpers, which read octets
      // and MIB entries from it by character offset.
      mibStatusArray = vb.getValue();

      if(IdentificationComponent.identificationDebug.check(10))
      {
        DebugOutput.log(
          IdentificationComponent.identificationDebug,
          10,
          "the device " + dbgIdStr
            + " supports the Mib status array " + mibStatusArray);
      }
      deviceObject.setMibStatusArray(mibStatusArray);

      /* Value from Octet 2 (counted from 0) */
      String bitsVal = mibStatusArray.substring(
        (2 * 2),
        (3 * 2));

      // Octet 2 sits at characters 4 and 5. For an array starting 0A0B03 the slice is 03, so the
      // array must hold at least 6 characters.
      myDebug.log(10, "Value from OCtet 2 : " + bitsVal);

      // Stays 0 when the slice is not hex, which sends the device down the server path.
      int bitsValue = 0;
      try
      {
        bitsValue = Integer.valueOf(
          bitsVal,
          16).intValue();

      }catch(NumberFormatException e)
      {
        myDebug.log(5, "SNMP DEV ID REQ error " + e);
      }
      /* check Octet 2 bit 1 */

      int isDesktop = (bitsValue & 1);
      isDesktop = isDesktop / 1;

      // Only the lowest bit of octet 2 decides the path: 03 gives 1 and the desktop branch, while
      // 02 gives 0 and the server branch.
      if(isDesktop == 1)
      {
        proliantSnmpDesktopId(deviceObject, mibStatusArray, stateObject, snmpReq);
      }else
      {
        proliantSnmpServerId(deviceObject, mibStatusArray, stateObject, snmpReq);
      }

      // only check if the proliant is a valid device
      getProliantOsDataFromMibs(deviceObject, stateObject, snmpReq);
      return;
      
    }
    // Reached for errors or empty values. Only a timeout is flagged on the state object; any other
    // error is just logged.
    if(vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
    {
      stateObject.setTimeOutOccurred(true);
    }
    DebugOutput.log(
      IdentificationComponent.identificationDebug,
      20,
      "SNMP proliant Device Identification: Proliant not detected "
        + dbgIdStr);
    
  }

  /**
   * Requests four OS objects in one get but reads only tags 1 to 3, which feed the name, version
   * and description setters. Each value is used only when getSimpleStringVal returns non-empty
   * text.
   */
  private void getProliantOsDataFromMibs(Device deviceObject, 
      DeviceIdentificationData stateObject, SnmpRequest snmpReq)
  {
    String osName = null;
    String osVersion = null;
    String osDescription = null;
   
    snmpReq.setAsn1Numbers(
        "1.3.6.1.4.1.232.11.2.2.1.0[1],1.3.6.1.4.1.232.11.2.2.2.0[2]," +
        "1.3.6.1.4.1.232.11.2.2.3.0[3],1.3.6.1.4.1.232.11.2.2.4.0[4]");

    snmpReq.SnmpGet();
    SnmpResponse curResp = snmpReq
      .getResponseVarbinds();

    osName = getSimpleStringVal(curResp, 1);
    if(osName != null)
    {
      stateObject.setOSName(osName);

      // The lower-cased substring tests run in order and the first match wins. A name containing
      // both red and linux takes the red branch's vendor and type; a name matching only linux sets
      // the type without a vendor.
      String osNameLc = osName.toLowerCase();
      if(osNameLc.indexOf("windows") != -1)
      {
        stateObject.setOSVendor("Microsoft");
        stateObject.setOSType("WINNT");
      } else if(osNameLc.indexOf("red") != -1)
      {
        stateObject.setOSVendor("RedHat");
        stateObject.setOSType("LINUX");
      } else if(osNameLc.indexOf("debian") != -1)
      {
        stateObject.setOSVendor("Debian");
        stateObject.setOSType("LINUX");
      } else if(osNameLc.indexOf("united") != -1)
      {
        stateObject.setOSVendor("United");
        stateObject.setOSType("LINUX");
      } else if(osNameLc.indexOf("linux") != -1)
      {
        stateObject.setOSType("LINUX");
      } else if(osNameLc.indexOf("novel") != -1)
      {
        stateObject.setOSVendor("Novel");
        stateObject.setOSType("NOVEL");
      } else if(osNameLc.indexOf("tru64") != -1)
      {
        stateObject.setOSVendor("HP");
        stateObject.setOSType("Tru64");
      } else if(osNameLc.indexOf("hp") != -1)
      {
        stateObject.setOSVendor("HP");
      } else if(osNameLc.indexOf("compaq") != -1)
      {
        stateObject.setOSVendor("HP");
      }
      
     }
    
    osVersion = getSimpleStringVal(curResp, 2);
    if(osVersion != null)
    {
      // normalise the different version formats
    	 osVersion = osVersion.trim();
      // The value is trimmed first, so ' V4.0 ' maps to WindowsVer40. A spelling not listed, such
      // as 6.1, is stored trimmed but otherwise unchanged.
      if(osVersion.equals("4.00"))
      {
    	  osVersion = WindowsVer40;
      }else if(osVersion.equals("V4.0"))
      {
    	  osVersion = WindowsVer40;
      }else if(osVersion.equals("4.0"))
      {
    	  osVersion = WindowsVer40;
      }else if(osVersion.equals("V4"))
    	  {
    	  osVersion = WindowsVer40;
    	  } else if(osVersion.equals("4"))
          {
        	  osVersion = WindowsVer40;
          } else if(osVersion.equals("5.00"))
      {
    	  osVersion = WindowsVer50;
      } else if(osVersion.equals("V5.0"))
      {
    	  osVersion = WindowsVer50;
      } else if(osVersion.equals("5.0"))
      {
    	  osVersion = WindowsVer50;
      }
      else if(osVersion.equals("V5"))
  	  {
  	  osVersion = WindowsVer50;
  	  }
    else if(osVersion.equals("5"))
	  {
	  osVersion = WindowsVer50;
	  }
      stateObject.setOSVersion(osVersion);
    }
    
    // Without a description the OS name stands in; if both are null the description is left unset.
    osDescription = getSimpleStringVal(curResp, 3);
    if(osDescription != null)
    {
      stateObject.setOSDescription(osDescription);
    }else if(osName != null)
    {
      stateObject.setOSDescription(osName);
    }
          
  }

  /**
   * Reads the product model at tag 1. Unless the device's product type is 6 or its isThisACluster
   * property is yes, it then checks the RIB location and looks up a serial number. A timeout on
   * the model or RIB location get flags the state and returns before addIdStateInfo, so nothing is
   * recorded.
   */
  private void proliantSnmpServerId(
    Device deviceObject,
    String mibStatusArray,
    DeviceIdentificationData stateObject,
    SnmpRequest snmpReq)
  {
    String productType = "Server";
    String productModel = UNKNOWN_CPQ_DEVICE;
    String productSubType = null;
    boolean exactMatch = false;

    // The MIB id 9 entry in the status array decides whether the RIB location get is made later.
    boolean hasARib = checkMibStatusArrayForMib(mibStatusArray, 9);
    if(IdentificationComponent.identificationDebug.check(10))
    {
      DebugOutput.log(
        IdentificationComponent.identificationDebug,
        10,
        "SNMP ID "
          + dbgIdStr
          + " Is a Compaq Device, Check for RIB "
          + hasARib);
    }

    snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.4.2.0[1]");

    snmpReq.SnmpGet();
    SnmpResponse curResp = snmpReq
    .getResponseVarbinds();
    
    SnmpResponseVarBind vb = curResp.findById(1);
    // A missing varbind or a no-such-name error keeps UNKNOWN_CPQ_DEVICE and leaves exactMatch
    // false, which lowers the recorded weight to 25 below.
    if(vb == null)
    {
      if(myDebug.check(10))
      {
        myDebug.log(
          10,
          "SNMP ID " + dbgIdStr + " no product name in response ");
      }
    }else if(vb.isError() == false)
    {
      if((vb.getValue() != null) &&
          (vb.getValue().length() > 0))
      {
        productModel = vb.getValue();
        exactMatch = true;
      }
    } 
    else
    {
      if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
      {
        stateObject.setTimeOutOccurred(true);
        return;
      }
      else if(vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
      {
        if(myDebug.check(10))
        {
          myDebug.log(
            10,
            "Proliant SNMP ID " + dbgIdStr
              + " no product name ");
        }
      }
    }
      
    if(myDebug.check(10))
    {
      myDebug.log(
        10,
        "Proliant SNMP ID " + dbgIdStr
          + " Is a Proliant server or mgmt proc, Device model name: "
          + productModel);
    }

    // Devices with product type 6 or isThisACluster set to yes skip the RIB and serial lookups and
    // are given productType Cluster.
    String isThisACluster = deviceObject.getDeviceProperty("isThisACluster");
    if((deviceObject.getProductType() != 6) &&
      ((isThisACluster == null) || (isThisACluster.equals("yes") == false)))
    {
      int ribLoc = 0;
      // the RIB location is only read when the device reports the RIB MIB
      if(hasARib)
      {
        snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.9.2.2.10.0[1]");
        snmpReq.SnmpGet();
        curResp = snmpReq.getResponseVarbinds();
        vb = curResp.findById(1);
        
        // A no-such-name error here ends the method without recording anything, unlike the model
        // lookup above, which carries on with the fallback name.
        if((vb != null) && vb.isError())
        {
          if(vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
          {
            stateObject.setTimeOutOccurred(true);
            return;
          }
          else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){ 
            myDebug.log(10, "Proliant SNMP ID " + dbgIdStr + " no RIB location data,  ");
            return;
          }
        }
        
        if(vb != null)
        {
          ribLoc = vb.getIntValue();
        }

        // Values above 1 mark a management processor. A value of 4 uses a fixed model name and the
        // system serial, and any other such value reads the board serial and a model code. Values
        // 0 or 1 leave the device a Server.
        if(ribLoc > 1)
        {
          productType = "MgmtProc";

          if(ribLoc == 4)
          {
            /* Get the system serial number */
            productModel = "Proliant BL e-Class Integrated Administrator";
            String theCpqSiSysSerialNo = null;

            // The serial is stored only when it has non-blank text, whereas the Server branch
            // below stores any non-null value, even a blank one.
            theCpqSiSysSerialNo = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.2.2.2.1.0[1]", deviceObject, snmpReq);
            if((theCpqSiSysSerialNo != null) &&
              (theCpqSiSysSerialNo.trim().length() > 0))
            {
              stateObject.setSerialNumber(theCpqSiSysSerialNo);
            }
          } else
          {
            /* Get the RIB board serial number */
            String theRibSerialNo = null;

                theRibSerialNo = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.9.2.2.15.0[1]", deviceObject, snmpReq);

            if((theRibSerialNo != null) &&
              (theRibSerialNo.trim().length() > 0))
            {
              stateObject.setSerialNumber(theRibSerialNo);
            }

            // Cleared first so that the switch always supplies the model. Codes 1 to 6 map to
            // fixed names, and any other code returned gets the default name.
            productModel = "";

		    int modelEnum = 0;
		    modelEnum = SnmpHelperMethods.getIntValueFromMib("1.3.6.1.4.1.232.9.2.2.21.0[1]", deviceObject, snmpReq);
			    
		    switch (modelEnum)
		    {
			    case 1: productModel = "Remote Insight"; break;
			    case 2: productModel = "Remote Insight"; break;
			    case 3: productModel = "Remote Insight Lights-Out Edition"; break;
			    case 4: productModel = "Remote Insight Lights-Out Edition"; break;
			    case 5: productModel = "Integrated Lights-Out"; break;
			    case 6: productModel = "Remote Insight Lights-Out Edition II"; break;
			    default: productModel = "Integrated Lights-Out"; break; // unknown model
		    }

          }
        }
      }

      // Reached for ribLoc 0 or 1 or when the RIB entry is absent. The subtype is set only here
      // and reaches addIdStateInfo only on an exact match.
      if(productType.equals("Server"))
      {
        /* Get the system serial number */
        String theCpqSiSysSerialNo = null;

        theCpqSiSysSerialNo = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.2.2.2.1.0[1]", deviceObject, snmpReq);

        if(theCpqSiSysSerialNo != null)
        {
          stateObject.setSerialNumber(theCpqSiSysSerialNo);
        }
        productSubType = "HPProLiant";
      }
      
      if(myDebug.check(10))
      {
        myDebug.log(
          10,
          "Proliant SNMP ID " + dbgIdStr + " deviceType "
            + productType + " rib " + ribLoc + " name " + productModel);
      }
    } else
    {
      productType = "Cluster";
    }

    if(myDebug.check(10))
    {
      myDebug.log(
        10,
        "After Proliant server ID : " + dbgIdStr + " type " + productType
          + " Model " + productModel);
    }

    // Product type 6 always records weight 50 with no subtype. Otherwise the weight is 50 when the
    // model name came from the device and 25 with the fallback name.
    if(deviceObject.getProductType() != 6)
    {
      if(myDebug.check(9))
      {
        myDebug.log(
          9,
          "Proliant SNMP ID DONE " + dbgIdStr
            + " Product Type set to >" + productType + "< Model="
            + productModel);
      }
      if(exactMatch)
      {    stateObject.addIdStateInfo(productType, productSubType, productModel, 50);
      }else
      {
    	  stateObject.addIdStateInfo(productType, null, productModel, 25);
      }
    } else
    {
      if(myDebug.check(9))
      {
        myDebug.log(
          9,
          "Proliant SNMP ID DONE " + dbgIdStr
            + " Product Type is currently cluster, will not change ");
      }
      stateObject.addIdStateInfo(productType, null, productModel, 50);
    }
  
  }

  /**
   * The product type comes from octet 3 of the status array and the model from the same
   * product-name get as the server path. Form factor values 2 or 3 override the type to Portable.
   * A timeout on either get flags the state and returns without recording.
   */
  private void proliantSnmpDesktopId(
    Device deviceObject,
    String mibStatusArray,
    DeviceIdentificationData stateObject,
    SnmpRequest snmpReq)
  {
    String productType = "Desktop";
    String productModel = UNKNOWN_CPQ_DEVICE;

    boolean exactMatch = false;
    // The MIB id 2 entry decides whether the form factor get is made further down.
    boolean hasAFormFactor = checkMibStatusArrayForMib(mibStatusArray, 2);
    if(IdentificationComponent.identificationDebug.check(10))
    {
      DebugOutput.log(
        IdentificationComponent.identificationDebug,
        10,
        "SNMP ID "
          + dbgIdStr
          + " Is a Compaq Device, Check for FORM FACTOR "
          + hasAFormFactor);
    }

    /* Value from Octet 3 */
    String octetThreeVal = mibStatusArray.substring(
      (2 * 3),
      2 * 4);
    // Octet 3 sits at characters 6 and 7, so the array needs at least 8 characters. A non-hex
    // slice leaves the value 0, which decodes to Desktop.
    myDebug.log(
      20,
      "Value from Octet 3: " + octetThreeVal);

    int octetThreeBitsValue = 0;
    try
    {
      octetThreeBitsValue = Integer.valueOf(octetThreeVal, 16).intValue();

    }catch(NumberFormatException e)
    {
      myDebug.log(5, "SNMP DEV ID REQ error " + e);
    }

    myDebug.log(20, "Value from Octet 3: OctetThreeBitsValue " + octetThreeBitsValue);

    // here we decode the Octet 3 bits values

    int tempPrdType = octetThreeBitsValue & 31;

    // The low five bits pick the type: an octet 3 of 23 hex is 35, and 35 & 31 is 3, giving
    // Workstation. Values 19 to 31 fall to Unmanaged.
    switch(tempPrdType)
    {
    case 0:
      productType = "Desktop";
      break;

    case 1:
      productType = "Server";
      break;

    case 2:
      productType = "Desktop";
      break;

    case 3:
      productType = "Workstation";
      break;

    case 4:
      productType = "Portable";
      break;

    case 5:
      productType = "Router";
      break;

    case 6:
      productType = "Cluster";
      break;

    case 7:
      productType = "Printer";
      break;

    case 8:
      productType = "Switch";
      break;

    case 9:
      productType = "Hub";
      break;

    case 10:
      productType = "RAS";
      break;

    case 11:
      productType = "Unknown";
      break;

    case 12:
      productType = "MgmtProc";
      break;

    case 13:
      productType = "Rack";
      break;

    case 14:
      productType = "Enclosure";
      break;

    case 15:
      productType = "KVM";
      break;

    case 16:
      productType = "UPS";
      break;

    case 17:
      productType = "PDU";
      break;

    case 18:
      productType = "Env";
      break;

    default:
      productType = "Unmanaged";
      break;
    }

    myDebug.log(
      20,
      "Proliant ID, PRODUCT TYPE WITH New Octet info : " + dbgIdStr + " "
        + productType);

    snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.4.2.0[1]");
    snmpReq.SnmpGet();
    SnmpResponse curResp = snmpReq.getResponseVarbinds();
    SnmpResponseVarBind vb = curResp.findById(1);

    // Handled as in the server path: a missing varbind or no-such-name keeps the fallback model,
    // while a timeout stops here.
    if(vb == null)
    {
      if(myDebug.check(10))
      {
        myDebug.log(
          10,
          "SNMP ID " + dbgIdStr + " no product name in response ");
      }
    }else if(vb.isError() == true)
    {
      if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
      {
        stateObject.setTimeOutOccurred(true);
        return;
      }
      else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
      {
        if(myDebug.check(10))
        {
          myDebug.log(
              10,
              "SNMP ID " + dbgIdStr + " no product name ");
        }
      }
    }
    else
    {
      if(vb.getValue() != null &&
      vb.getValue().length() > 0)
      {
        productModel = vb.getValue();
        exactMatch = true;
      }
    } 

    if(IdentificationComponent.identificationDebug.check(10))
    {
      myDebug.log(
        10,
        "SNMP ID " + dbgIdStr
          + " Is a HP proliant (desktop flag) "
          + " Device model" + productModel);
    }

    // check the form factor
    int FormFactorValue = 0;
    
    // When the form factor entry is absent, or the get yields no varbind or no-such-name, the type
    // decoded from octet 3 stands.
    if(hasAFormFactor)
    {
      snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.2.2.0[1]");
      snmpReq.SnmpGet();
      curResp = snmpReq.getResponseVarbinds();
      vb = curResp.findById(1);

      if(vb == null)
      {
        // DROP OUT
      }else if(vb.isError() == true)
      {
        if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
        {
          stateObject.setTimeOutOccurred(true);
          return;
        }
        else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
        {
          //DROP OUT
        }
      }
      else
      {
        // Only values 2 and 3 change the type; any other value keeps the octet 3 decoding, even
        // Server or Router.
        FormFactorValue = vb.getIntValue();
        // enclosure types 2 and 3 are treated as portables
        if(FormFactorValue == 2 || FormFactorValue == 3)
        { 
          productType = "Portable";
        } 

      }
    }

    if(myDebug.check(9))
    {
      myDebug.log(
        9,
        "SNMP ID DONE " + deviceObject.getDeviceName()
          + " Product Type set to  " + productType + " Model "
          + productModel);
    }
    
    // The weight is 50 when the model name came from the device and 5 with the fallback, lower
    // than the server path's 25.
    if(exactMatch){
        stateObject.addIdStateInfo(productType, null, productModel, 50);
      }else
      {
    	  stateObject.addIdStateInfo(productType, null, productModel, 5);
      }
    }

  
  /**
   * Returns the text value at tag pos, or null when the varbind is missing, an error, binary or
   * empty. Errors are only logged and then fall through to the final null.
   */
  private String getSimpleStringVal(SnmpResponse curResp, int pos)
  {
    SnmpResponseVarBind vb = curResp.findById(pos);
    if(vb == null)
    {
      if(myDebug.check(10))
      {
        myDebug.log(
          10,
          "SNMP ID " + dbgIdStr + " no simple string at "
            + pos);
      }
      return null;
    }
    if(vb.isError() == true)
     {
      if(myDebug.check(10))
      {
        myDebug.log(
          10,
          "SNMP ID " + dbgIdStr + " no simple string at "
            + pos);
      }
    }else 
      if(vb.isBinary()) {
        return null;
    }else
      if(vb.getValue() != null &&
        vb.getValue().length() > 0)
      {
        return vb.getValue();
      }
    
    return null;
  }

  /**
   * Each MIB id owns an 8-character slot, four octets in hex, starting at id times 8. For id 9 the
   * slot is characters 72 to 79, so the array needs at least 80 characters. A slot other than
   * 00000000 means the MIB is supported.
   */
  private boolean checkMibStatusArrayForMib(
    String cpqMibStatusArray,
    int cpqMibId)
  {
    boolean retVal = false;
    if(cpqMibStatusArray == null)
    {
      return false;
    }

    try
    {
      // each ID is 4 byte pairs long "int"
      int desiredPos = cpqMibId * (4 * 2);
      // This length check guards the substring, so a short array returns false rather than
      // throwing; the catch covers anything else.
      if(cpqMibStatusArray.length() < desiredPos + (4 * 2))
      {
        return false;
      }
      String mibStr = cpqMibStatusArray.substring(desiredPos, desiredPos + (4 * 2)); 
      if(mibStr.equals("00000000") == false)
      {
        //we support this guy
        myDebug.log(
          15,
          "Device = " + dbgIdStr
            + " supports MIB id "
            + cpqMibId
            + " mibStr "
            + mibStr);
        retVal = true;
      }

    }catch(Exception ex)
    {
      myDebug.log(
        5,
        "Checking MibStatArray for MIB ID "
          + cpqMibId
          + " ex "
          + ex);
    }
    return retVal;
  }

  /**
   * Looks up an already known device by its first IP address, or by its first IPX address when no
   * IP is set, to inherit its SNMP state and community string. Returns null when the device does
   * not answer ping, SNMP is off for the known device or globally, or no usable GUID comes back.
   */
  public String getUniqueIdentifierFromSystem(Device deviceToResolve)
  {
    AddressableDevice possibleExistingDevice = null;
    boolean isSNMPForDeviceEnabled = true;
    boolean isThisDeviceVirtual = false;

    SnmpRequest reqObj = null;
    String theGUID = null;

    if(deviceToResolve.getIpAddress(0) != null)
    {
      possibleExistingDevice = AddressableDevice.getDeviceByIpAddress(deviceToResolve.getIpAddress(0));
    }else
    {
      possibleExistingDevice = AddressableDevice.getDeviceByIpxAddress(deviceToResolve.getIpxAddress(0));
    }

    if(possibleExistingDevice != null)
    {
      // A known device with SNMP flag 0 blocks the query. Otherwise its community string replaces
      // the one on deviceToResolve, so the GUID get uses the stored community.
      if(possibleExistingDevice.getSnmpEnabled() == 0)
      {
        isSNMPForDeviceEnabled = false;
      }else
      {
        deviceToResolve.setSnmpMonitorCommunityString(possibleExistingDevice.getSnmpMonitorCommunityString());
      }
    }

    boolean canPing = deviceToResolve.Ping();

    DebugOutput.log(
      myDebug,
      15,
      "Proliant unique ID code: Ping state "
        + canPing
        + " For "
        + deviceToResolve.getWorkingAddress());
    if((canPing == true) && (isSNMPForDeviceEnabled))
    {
      String snmpGloballyEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
      // Unlike in identifyNode, the setting is compared here ignoring case.
      if(snmpGloballyEnabled.equalsIgnoreCase("checked") == false)
      {
        myDebug.log(
          10,
          "Discovery Resolver proliant plugin: SNMP has been globally disabled");
        return null;
      }

      // here we check the properties of the device to determine if it is a cluster
      String devProp = deviceToResolve.getDeviceProperty("isThisACluster");
      // The cluster property is only logged and does not change the GUID lookup.
      if((devProp != null) && (devProp.equals("yes") == true))
      {
          DebugOutput.log(
            myDebug, 15,
            "isThisACluster property value : yes");
      } else
      {
          DebugOutput.log(
            myDebug, 15,
            "isThisACluster property value : no or don't know");
      }

      theGUID = getGuidFromSNMP(deviceToResolve);
      DebugOutput.log(
        myDebug,
        25,
        "Discovery Resolver: made request from "
          + deviceToResolve.getWorkingAddress()
          + " GUID is " + theGUID);
      return theGUID;
    }
    return null;
    }

  /**
   * A device counts as virtual when the RIB location read is 2 or more, the same threshold
   * proliantSnmpServerId uses for MgmtProc. Read failures give 0, so such devices are not virtual.
   */
  public boolean isThisDeviceVirtual(Device deviceToResolve)
  {
    boolean isThisDeviceVirtual = false;
    
    int devRibLocation = getIsRibBoardFromSnmp(deviceToResolve);
    
    if(devRibLocation >= 0x002)
    /* we have a known way current way to determine if this is a rib board */
    {
      DebugOutput.log(myDebug, 10,
          "Discovery Resolver: This device is a RIB board " +
           deviceToResolve.getWorkingAddress());
        isThisDeviceVirtual = true;
        
    }

    return isThisDeviceVirtual;

  }

  /**
   * Returns 0 when SNMP is off for the device, the varbind is missing or an error, or any
   * exception occurs. A timeout also sets the device's SNMP flag to 0, so later getGuidFromSNMP
   * and identifyNode calls on it skip SNMP.
   */
  private int getIsRibBoardFromSnmp(Device deviceToResolve)
  {
      SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
      int ribLocation = 0;
      if(deviceToResolve.getSnmpEnabled() != 0 ){
      try
      {
        reqObj.setRequestType(1);
        reqObj.addSnmpGetVarbind(RIBCARD_OIDSTR);
        reqObj.SnmpGet();
        SnmpResponse curResp = reqObj.getResponseVarbinds();
        // The response is matched here by OID string rather than by a tag number.
        SnmpResponseVarBind vb = curResp.findResponse(RIBCARD_OIDSTR);
        if(vb != null){
            if(vb.isError() == false)
            {
                ribLocation = vb.getIntValue();
            }else
                if(vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
                    deviceToResolve.setSnmpEnabled(0);
                }
        }
      
      }catch(Exception ex)
      {
        DebugOutput.log(myDebug, 5, "Error on get rib card " + ex);
      }
      }
      return ribLocation;
  
    }

  /**
   * Gets sysName and the GUID in one request, and a sysName value renames the device in slot 1. A
   * timeout on sysName disables SNMP for the device and returns null. The GUID is trimmed, and
   * null is returned when it is missing, an error, ERROR, or equal to either constant; any
   * exception also yields null.
   */
  private String getGuidFromSNMP(Device deviceToResolve)
  {
    String theCpqGuid = null;
    SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
    
    // When SNMP is already off for the device, the request is never sent and null is returned.
    if(deviceToResolve.getSnmpEnabled() != 0){
    try
    {
    reqObj.setRequestType(1);

     reqObj.addSnmpGetVarbind(SNMPSYSNAME_OID);
    reqObj.addSnmpGetVarbind(GUIDOID_STR);

    reqObj.SnmpGet();

    //yes, we have data, process it
    SnmpResponse curResp = reqObj.getResponseVarbinds();
    
    SnmpResponseVarBind vb = curResp.findResponse(SNMPSYSNAME_OID);
    if(vb != null){
        
    if(vb.isError() == false)
    {
        String devSnmpSysName = vb.getValue(); 
       deviceToResolve.setDeviceName(1, devSnmpSysName);
       
    }else if (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
    {
        // SNMP timed out, disable SNMP for this device
        deviceToResolve.setSnmpEnabled(0);
        return null;
    }
    }
    vb = curResp.findResponse(GUIDOID_STR);
    if(vb == null){
        
        return null;
        
    }
    if (vb.isError())
    {
        DebugOutput.log(myDebug, 25, "Error Value from SNMP Get : " +
                vb.getErrorCode() + " for " + deviceToResolve.getWorkingAddress());
        return null;  
    }
    String temp = vb.getValue(); 
    if (temp != null) 
      theCpqGuid = temp.trim();
      DebugOutput.log(myDebug, 10, "Value of proliant GUID : (" +
          theCpqGuid + ")");

    // A null raw value leaves theCpqGuid null, so the method returns null here.
    if((theCpqGuid == null) ||
      (theCpqGuid.compareTo("ERROR") == 0) )
    {
      return null;
    }

    if((theCpqGuid.compareTo(EMPTY_GUID_STR) == 0) ||
       (theCpqGuid.compareTo(EMPTY_GUID_STR2) == 0))
    {
      theCpqGuid = null;
    }
      }catch(Exception e)
      {
        DebugOutput.log(myDebug, 25, "getGUIDFromSNMP : " +
            e.getMessage());
        return null;
      }
    }
    return theCpqGuid;
  }
}
