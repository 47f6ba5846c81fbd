package com.hp.mx.core.tools.identification;

import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxDefaultUser;

import java.util.Iterator;
import java.util.List;

public class SnmpProtocolIdentifier
    extends BaseIdentifier
{
    public SnmpProtocolIdentifier(){
    }
    
    /**
     * This is the main worker method for the controller.  You should override this
     * in the subclass identifier method to do the actual work of identifying.  The
     * device object passed in will have the primary IP address filled in if this is
     * an addressable device.  Also the ObjectID key will be filled if  the device has
     * been added to the database - otherwise it will be null.   
     */
    public void identifyNode( Device idDevObject, DeviceIdentificationData stateObject)
    {
        boolean validResp = false;
        
        boolean res = idDevObject instanceof AddressableDevice;

        if ( res)
        {
            boolean bSnmpGlitch;
            AddressableDevice deviceObject = (AddressableDevice)idDevObject;
            dbgIdStr = "ID#"+myThreadIdentifier+" "+deviceObject.getDeviceName();
            
            SnmpRequest snmpReq = new SnmpRequest();
            
            String snmpEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
            if(!snmpEnabled.equals("checked")){
                DebugOutput.log(IdentificationComponent.identificationDebug,20,"SNMP Protocol Detection skipped (SNMP DISABLED GLOBALLY) on "+dbgIdStr);    
                return;
            }
            
            // make sure we have at least one address
            if ( deviceObject.getWorkingAddress() == null ){
                DebugOutput.log(IdentificationComponent.identificationDebug,20,"SNMP Protocol Detection skiped no address for "+dbgIdStr);
                return;
            }
            // get the global community list and then place the current device's read community name
            // in order to maybe improve performance and save a failing request
            String curDeviceCommunity = deviceObject.getSnmpMonitorCommunityString();
            // The list is changed below; when the device already has SNMP, its own community goes
            // first to avoid a failing request, otherwise it goes last.
            List allCommunityNames = SnmpRequest.getDefaultSystemMonitorCommunityList();
            if(curDeviceCommunity != null && curDeviceCommunity.length() > 0){
                // if we currently have some snmp then it goes first else it goes last
                if(deviceObject.getSnmpEnabled() != 0){
                    allCommunityNames.add(0,curDeviceCommunity);
                }else{
                    allCommunityNames.add(curDeviceCommunity);
                }
            }
            
            // Replaces the request made above, so no settings from that object carry over.
            snmpReq = new SnmpRequest();
            myDebug.log(20,"Starting SNMP Protocol Detection on "+dbgIdStr);
            
            bSnmpGlitch = false;
            
            // build up the snmp request
            snmpReq.setDeviceAddress(deviceObject.getWorkingAddress() );
            snmpReq.setTimeout(""+deviceObject.getSnmpNetworkTimeout());
            snmpReq.setNumberOfRetries(""+deviceObject.getSnmpRetries());
            // do the get for the uptime and the system name
            snmpReq.setAsn1Numbers("1.3.6.1.2.1.1.3.0[1],1.3.6.1.2.1.1.5.0[2]");
            
            // try the list of communities and stop when a valid one is found
            Iterator iter = allCommunityNames.iterator();
            // Stops at the first community that does not time out. If every community times out,
            // the device is marked as having no SNMP.
            while(iter.hasNext())
            {
                String  curComm = (String) iter.next();
                if (myDebug.check(10)){ myDebug.log(10,"Device "+dbgIdStr+" try with SNMP community of "+curComm);}
                snmpReq.setCommunityName(curComm);
                snmpReq.SnmpGet();
                SnmpResponse curResp = snmpReq.getResponseVarbinds();
                
                // look for an uptime value - if we get an error look for timeout
                bSnmpGlitch = false;
                SnmpResponseVarBind vb = curResp.findById(1); 
                if ( (vb != null) && (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR) )
                { 
                    // Only a timeout on uptime counts as a failure; other error codes are treated
                    // as a good answer.
                    bSnmpGlitch = true;
                }
                // look for a system name.  We might not always get a response, but that is okay. 
                vb = curResp.findById(2); 
                if ((vb != null) && (vb.getErrorCode() != SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)) {
                    deviceObject.setDeviceName(1, vb.getValue());
                    // A sysName response that did not time out also clears the failure, so it is
                    // enough when the uptime request timed out.
                    bSnmpGlitch = false;
                }
                if ( bSnmpGlitch == true )  // community string must be wrong or device does not support SNMP
                { 
                    continue; 
                }
                // response is valid, so this must be a good community
                if (myDebug.check(10)){ myDebug.log(10,"Device "+dbgIdStr+" works with SNMP community of "+curComm); }
                deviceObject.setSnmpMonitorCommunityString(curComm);
                // clear the use default flags as well if this is not the default string
                if ( ! SnmpRequest.getDefaultSystemMonitorCommunity().equals(curComm) ){
                    deviceObject.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_READ);
                    deviceObject.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_WRITE);
                    deviceObject.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_RETRIES);
                    deviceObject.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT);    
                }

                // now set the device to have snmp support
               
                boolean needToSendRediscovery = false;
                // if we are currently pending, then discovery has not happened yet and we should let discovery take care of our case
                if ((deviceObject.getSnmpEnabled() == 0) && ( !deviceObject.isDevicePending())) {
                    needToSendRediscovery = true;                        
                } 
                
                // Saved before rediscovery starts, so the discovery sees the device with SNMP
                // enabled.
                deviceObject.setSnmpEnabled(1);
                deviceObject.setSnmpVersionString("1.0");
                deviceObject.update();
               
                // if we already had a GUID then make sure that it gets reset.  This is so that we will have a correct 
                // SNMP GUID going forward for any device which supports SNMP
                
                if (needToSendRediscovery) {
                    myDebug.log(6,"A device now has SNMP support - will force rediscovery to get the GUID correctly ");
                    try {
                        MxNode aNodeToCheck = new MxNode();
                        aNodeToCheck.setName(new MxNodeName(deviceObject.getWorkingAddress()));
                        aNodeToCheck.setPrimaryIPAddress(deviceObject.getWorkingAddress()); 
                        
                        MxUser defaultAdminUser = MxDefaultUser.getDefaultUser(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
                        MxCoreTransaction transaction = new MxCoreTransaction(defaultAdminUser.getObjectID());
                        // Only the invalid address, name and transaction exceptions are caught
                        // here; any other exception from discovery leaves the method.
                        DiscoveryController.getDefaultController().discoverASystem(transaction,aNodeToCheck,true,DiscoveryController.DISC_SOURCE_OTHER);
                    }
                    catch (MxInvalidIPAddressException ex) {
                        myDebug.exception(ex);
                    }
                    catch (MxInvalidTransactionException ex) {
                        myDebug.exception(ex);
                    }
                    catch (MxInvalidNodeNameException ex) {
                        myDebug.exception(ex);
                    }
                }
                validResp = true;
                
                break;
            } // end of while loop
            
            // if we did not get a valid community string on the list of possible guesses, then
            // update the device to indicate that it does not support SNMP
            if ( ! validResp ){
                myDebug.log(10,"Device "+dbgIdStr+"  did not respond to SNMP ");
                deviceObject.setSnmpEnabled(0);
                deviceObject.setSnmpVersionString("");
                deviceObject.update();
            }
        }  // end of if 
        
      
    }
}
