package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class NetServerSnmpIdentifier
    extends BaseIdentifier
{
    /**
     * Maps model id, as the decimal string key read from otherPrdIds.dat, to a model name. Filled
     * once at class load; if loading fails it stays empty and no device is treated as a netserver.
     */
    private static final Hashtable otherProductIds = new Hashtable();
    
    // load the other ids from the properties file
    static
    {
        try
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,10,"Loading OtherProductIds props file");
            File propfile = MxPathProperty.getExpandedFilePath("IDENTIFICATION","otherPrdIds.dat");
            FileInputStream fis = new FileInputStream(propfile);
            Properties productIds = new Properties();
            productIds.load(fis); 
            Enumeration e = productIds.propertyNames();
            while ( e.hasMoreElements() )
            {
                String tempPrdId = (String) e.nextElement();
                otherProductIds.put( tempPrdId, productIds.getProperty(tempPrdId.toString()) );
            }
        } catch( Exception ioe) {  
            // Any failure here is only logged, so the class still loads and identification goes on
            // with whatever ids were put before the failure.
            myDebug.log(1, "Problem loading in the netserver product ids "+ioe); myDebug.exception(ioe);
         }
    }
    
    
    public NetServerSnmpIdentifier(){
    }
    
    /**
     * This is the main worker method for the controller.  You should override this
     * in the subclass identifier method to do the actual work of identifying.  The
     * device object passed in will have the primary IP address filled in if this is
     * an addressable device.  Also the ObjectID key will be filled if  the device has
     * been added to the database - otherwise it will be null.   
     */
    public void identifyNode( Device deviceObject, DeviceIdentificationData stateObject)
    {
        int    hpNetServerModelId     = -1;
        String hpNetServerModelName   = "";
        String deviceTypeStr          = null;
        
        // Kept in a field so the helper methods can tag their debug output with the same thread
        // and device label.
        dbgIdStr = "ID#"+myThreadIdentifier+" "+deviceObject.getDeviceName();
        SnmpRequest snmpReq = new SnmpRequest();
        
        myDebug.log(10,"IN The NETSERVER IDENTIFICATION...."+dbgIdStr);
        
        // The setting is compared to "checked" exactly; any other value, including a different
        // case, turns off this identifier.
        String snmpEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
        if(!snmpEnabled.equals("checked")){
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"netserver SNMP Device Identification skipped (SNMP DISABLED GLOBALLY) on "+dbgIdStr);    
            return;
        }
        
        // address is needed for an snmp node ID
        String workingAddress = deviceObject.getWorkingAddress();
        if(workingAddress == null){
            myDebug.log(10,"NETSERVER IDentification : Working Address is null for device : "+dbgIdStr);
            return;
        }
        
        // make sure that we have a device that supports SNMP
        int deviceSnmpStatus = deviceObject.getSnmpEnabled();
        // Zero means the device has no SNMP, so no request is sent; any nonzero value is taken as
        // SNMP support.
        if(deviceSnmpStatus != 0){
            // setup the snmp request
            snmpReq.setDeviceAddress(workingAddress);
            // Uses the community string, timeout and retries already stored on the device; the
            // SNMP protocol identifier is the one that finds and stores a working community.
            snmpReq.setCommunityName(deviceObject.getSnmpMonitorCommunityString());
            snmpReq.setTimeout(""+deviceObject.getSnmpNetworkTimeout());
            snmpReq.setNumberOfRetries(""+deviceObject.getSnmpRetries());
            
            // build an SNMP request for the HP netserver model id
            snmpReq.clearSnmpReqInfo();
            // now do the get for HP netserver specific info...
            hpNetServerModelId = SnmpHelperMethods.getIntValueFromMib("1.3.6.1.4.1.11.2.23.7.3.1.0", deviceObject, snmpReq,false);
            // A negative id means the get failed or the device is not a netserver, so only the
            // preferred URL and serial number steps below still run.
            if(hpNetServerModelId >= 0){
                //see if its in the other product ids...if it is then process it else return
                if(otherProductIds.get(new Integer(hpNetServerModelId).toString()) != null){
                    if(myDebug.check(10)){
                        StringBuffer tempBuf = new StringBuffer();
                        tempBuf.append("HP Netserver Model Id : ");
                        tempBuf.append(hpNetServerModelId);
                        myDebug.log(10,tempBuf.toString());
                    }
                    // now that we have the model Id, set the strings for the id state object
                    if(hpNetServerModelId >= 0 && hpNetServerModelId <= 32)
                    // its a desktop model id
                    deviceTypeStr = "Desktop";
                    else
                    // its a server model id
                    deviceTypeStr = "Server";
                    
                    // now build an SNMP request for the hp netserver model name
                    hpNetServerModelName = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.11.2.23.7.3.17.0", deviceObject, snmpReq,false );
                    if(myDebug.check(10)){
                        StringBuffer tempBuf = new StringBuffer();
                        tempBuf.append("HP Netserver Model Name : ");
                        tempBuf.append(hpNetServerModelName);
                        myDebug.log(10,tempBuf.toString());
                    }
                    // now set the id state info - conf 25 when no model name is known
                    int confLevel = 0;
                    // A model name from the device wins; if it is missing or empty, the name from
                    // otherPrdIds.dat is used instead. Both give confidence 50.
                    if(hpNetServerModelName != null && hpNetServerModelName.length() > 0) {
                        confLevel = 50;
                    }else{
                        // fish into the additional model ids if have one which is okay else set name to ""
                        String tmp = (String)otherProductIds.get(new Integer(hpNetServerModelId).toString());
                        if(tmp != null){
                            hpNetServerModelName = tmp;
                            confLevel = 50;
                        }else{
                            hpNetServerModelName = "";
                            // In practice this branch is rarely taken, because the id was already
                            // found in the table before this block was entered.
                            confLevel = 25;
                        }
                    }
                    
                    stateObject.addIdStateInfo(deviceTypeStr,null,hpNetServerModelName, confLevel);
                    
                    // once data is obtained from mibs call method to get OS data
                    getNetserverOsDataFromMibs(deviceObject, stateObject,snmpReq);
                }
            }// this else means that hpNetServerModelId < 0 so not a netserver
            // Runs whenever SNMP is enabled, netserver or not, so a device without the URL has any
            // earlier preferred URL removed.
            getAndSetPreferredDefaultUrl(deviceObject,snmpReq);
            // once data is obtained from mibs call method to get netserver serial number
            getNetserverSerialNumberFromMibs(deviceObject, stateObject,snmpReq);
        }else{
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"SNMP netserver Device Identification skiped snmp not detected on "+dbgIdStr);
        }
    }
    /**
     * This method is called to add OS detected info for netserver
     */
    private void getNetserverOsDataFromMibs(Device deviceObject, DeviceIdentificationData stateObject,SnmpRequest snmpReq) {
        String osName = null;
        String osVend = null;
        String osNameLc = null;
        String osVendLc = null;
        
        // do a snmp get for the os name and os vendor/version
        snmpReq.setAsn1Numbers("1.3.6.1.4.1.11.2.23.7.3.9.0[1],1.3.6.1.4.1.11.2.23.7.3.10.0[2]");
        snmpReq.SnmpGet();
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        
        // see if we got the os name and add it
        osName = getSimpleStringVal(curResp, 1);
        if(osName != null){
            stateObject.setOSName(osName);
            osNameLc = osName.toLowerCase();
            // Matching is by case-insensitive substring. The vendor string is checked after the
            // name, so its OS type and vendor win over the ones set here.
            if(osNameLc.indexOf("windows") != -1){
                stateObject.setOSVendor("Microsoft");
                stateObject.setOSType("WINNT");
            }else if(osNameLc.indexOf("linux") != -1){
                stateObject.setOSType("LINUX");
            }else if(osNameLc.indexOf("novel") != -1){
                stateObject.setOSVendor("Novel");
                stateObject.setOSType("IPX");
            }
        }
        
        // now see if we got the vendor/version info
        osVend = getSimpleStringVal(curResp,2);
        if(osVend != null){
            // Trimmed before it is stored as the OS version, so values padded with whitespace
            // still match the checks below.
            osVend = osVend.trim();
            stateObject.setOSVersion(osVend);
            osVendLc = osVend.toLowerCase();
            if(osVendLc.indexOf("windows") != -1){
                stateObject.setOSVendor("Microsoft");
                stateObject.setOSType("WINNT");
            }else if(osVendLc.indexOf("red") != -1){
                stateObject.setOSVendor("RedHat");
                stateObject.setOSType("LINUX");
            }else if(osVendLc.indexOf("debian") != -1){
                stateObject.setOSVendor("Debian");
                stateObject.setOSType("LINUX");
            }else if(osVendLc.indexOf("novel") != -1){
                stateObject.setOSVendor("Novel");
                stateObject.setOSType("NOVEL");
            }
        }
    }
    
    
    /**
         * this method is called to get the netserver serial number from the relevant MIB
         */
    private void getNetserverSerialNumberFromMibs(Device deviceObject, DeviceIdentificationData stateObject, SnmpRequest snmpReq) {
        // do a snmp get for the netserver serial number
        snmpReq.setAsn1Numbers("1.3.6.1.4.1.11.2.36.1.1.2.9.0[1]");
        snmpReq.SnmpGet();
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        
        String serNum = getSimpleStringVal(curResp, 1);
        
        // An empty or missing serial leaves any serial number already recorded unchanged.
        if(serNum != null && serNum.length() > 0)
        stateObject.setSerialNumber(serNum);    
    }
    
    /**
     * Registers the "hp.preferredUrl" type the first time a device reports a URL. It links the URL
     * to the device only if none is linked yet, so a changed URL does not replace an existing
     * link. An empty or missing value removes any existing link. Exceptions are logged and never
     * thrown.
     */
    private void getAndSetPreferredDefaultUrl(Device device,SnmpRequest snmpReq){
        try{
            String hpHttpMgDefaultUrl= SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.11.2.36.1.1.1.1.0", device,snmpReq,false );
            DebugOutput.log(IdentificationComponent.identificationDebug,5,"hpHttpMgDefaultUrl "+hpHttpMgDefaultUrl);
            
            DeviceUrlType urlType = null; 
            String uniqueUrlName = "hp.preferredUrl";
            String linkDesc = "Preferred Management URL";
            if(hpHttpMgDefaultUrl != null && hpHttpMgDefaultUrl.length()>0){  
                // only validates the url; a malformed one is logged and still used
                try{
                    // The URL object is made only to check the syntax; a malformed value is still
                    // stored.
                    new URL(hpHttpMgDefaultUrl);
                }catch(MalformedURLException mex){
                    IdentificationComponent.identificationDebug.log(5,"hpHttpMgDefaultUrl url is incorrect "+hpHttpMgDefaultUrl+mex);
                }
                // see if it is already registered
                urlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(uniqueUrlName);
                
                if (urlType == null) {
                    DebugOutput.log(IdentificationComponent.identificationDebug,5,"registering url type "+uniqueUrlName);
                    urlType = NodeUrlTypeManager.getDefaultManager().registerUrlType(uniqueUrlName,
                                                                               2,
                                                                               null,
                                                                               null,
                                                                               deviceUrlBuilderPreferredUrlClass == null ? (deviceUrlBuilderPreferredUrlClass = NetServerSnmpIdentifier.loadClass("com.hp.mx.core.nodemanager.DeviceUrlBuilderPreferredUrl")).getName() : deviceUrlBuilderPreferredUrlClass.getName(),
                                                                               null);
                    
                    urlType.setUrlLinkDisplay("en",linkDesc);
                    DebugOutput.log(IdentificationComponent.identificationDebug,5,"Registering a new url type for net server mgt link ");
                }
                //now check if device is already associated with diff url
                DeviceUrl ur = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(),urlType);
                DebugOutput.log(IdentificationComponent.identificationDebug,10,"Before add to device URL "+ur+ " for name "+hpHttpMgDefaultUrl);
                if(ur==null){
                    ur = new DeviceUrl(device.getDeviceDbKey(),urlType,hpHttpMgDefaultUrl);
                    NodeUrlManager.getDefaultManager().addDeviceUrl(ur);
                }
                
            }else{
                // see if it is already registered else return
                urlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(uniqueUrlName);
                if(urlType != null){
                    DeviceUrl ur = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(),urlType);
                    if(ur != null){
                        NodeUrlManager.getDefaultManager().removeDeviceUrl(ur);
                    }
                }
            }
        }catch(Exception e){
            IdentificationComponent.identificationDebug.log(10,"Exception ");
            IdentificationComponent.identificationDebug.exception(e);
        }
    }
    
    
    /**
      * this method returns a simple string value for a mib which has only single value
      */
    private String getSimpleStringVal(SnmpResponse curResp, int pos){
        // Returns null when the varbind is missing, is an error, or has an empty value, so callers
        // only see non-empty strings.
        SnmpResponseVarBind vb = curResp.findById(pos); 
        if ( vb == null ) { 
            if (myDebug.check(10)){ myDebug.log(10,"SNMP ID "+dbgIdStr+" no simple string at " +pos); }
            return null;
        }
        if ( vb.isError() )
        {
            if (myDebug.check(10)){ myDebug.log(10,"SNMP ID "+dbgIdStr+" no simple string at " +pos); }
        }else{
            if((vb.getValue() != null) && (vb.getValue().length()>0)) {
                return vb.getValue();
            }
        }
        return null;
    }
    static Class deviceUrlBuilderPreferredUrlClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is thrown as an Error with the original exception kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    
    
}
