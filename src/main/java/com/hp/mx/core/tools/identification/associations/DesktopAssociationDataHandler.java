package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.controllers.MxWMIProxyController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemGatherData;
import com.hp.mx.core.tools.identification.MxWBEMConnect;
import com.hp.mx.core.tools.identification.MxWMIIP;
import com.hp.mx.core.wmiproxymanager.MxUndefinedWMIProxyException;
import com.hp.mx.core.wmiproxymanager.MxWMIProxy;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

import org.snia.wbem.client.CIMClient;

/**
 * This class handles the data for associations of a Desktop.
 * It uses WBEM to get the association data which passes into the Topology Handler. 
 *
 */

public class DesktopAssociationDataHandler implements AssociationDataHandlerIfc{
   
    String associatedDeviceSerialNumber = null;

    private NodeAssociations myNodeAssociations = null;
    private NodeAssociationsManager myNodeAssociationsManager = null;
    private String associationType = "";
    private DebugSubsystem myDebugLevel =
        DebugOutput.getDebugSubsystem("ContainerDevice", "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

    /**
     * This function stores fresh data related to Desktop association type.
     * 
     * param dev to access the specific device properties to get association
     */

    public void getAssociationData(Device dev){
        
        String hostOrIP = null;
        long proxyId = 0;
        long startTime = 0;
        MxWBEMConnect aWBEMConnection = null;
        MxWMIProxy wmiProxy = null;
        String proxyIp = null;
        int associatedDeviceKey = 0;
        AddressableDevice d = (AddressableDevice)dev;

        if(myDebugLevel.check(10))
            DebugOutput.log(myDebugLevel, 10, "IN The DESKTOPASSOCIATIONDATAHANDLER.... for device " + d.getDeviceName() + " And product type " + d.getProductTypeStr());
        // Only product type 2 is handled as a desktop here; any other type has its desktop
        // associations removed and nothing new is collected.
        if (d.getProductType() != 2){
            DebugOutput.log(myDebugLevel, 10, "IN The DESKTOPASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
            //Remove the old associations
            cleanUpAssociationData(d);
            //this is no longer a desktop
            return;
        }
        DebugOutput.log(myDebugLevel, 10, "IN The DESKTOPASSOCIATIONDATAHANDLER.... - Getting the new associations");
        
        String wbemEnabled = GlobalSettings.getProperty("wbemEnableState", "enabled");
        if (! wbemEnabled.equals("enabled")){
            myDebugLevel.log(20, "WBEM Protocol Detection skipped (WBEM DISABLED GLOBALLY)  ");
            return;
        }//end if wbem disabled globally

        try{
            //Get the node associations from the node associationManager so that the getAssociatedDevice can be done.
            this.myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
            // If this lookup throws, myNodeAssociations keeps its previous value (null on first
            // use) and later setTheAssociation or update calls work on that value.
            myNodeAssociations = this.myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
        } catch(NodeAssociationsPersistenceException nape){
            myDebugLevel.exception(nape);
        }
        

        String workingAddress = d.getWorkingAddress();
        if (workingAddress == null) { 
            if(myDebugLevel.check(10))
                DebugOutput.log(myDebugLevel, 10, "DesktopAssociationDataHandler : Working Address is null for device : " +
                                                    d.getDeviceName());
            return; 
        }// Return from here, without trying to get any data
            
        String hostOrIp = d.getWorkingAddress();
        proxyId = d.getWmiProxyID();
        
        aWBEMConnection = new MxWBEMConnect();
        if (d.getWbemEnabled() == 0) {
            myDebugLevel.log(20, "System does not have wbem ");
            return;
        }
        
        boolean lockTaken = false;
        //issue the wmi/wbem to get the associations
        try {
            aWBEMConnection.setUser(d.getWbemUserName());
            aWBEMConnection.setPasswd(d.getWbemPassword());
            aWBEMConnection.setManagedSystem(hostOrIp);

            if (proxyId > 0) {
                wmiProxy = getWmiProxy(proxyId);
                if (wmiProxy != null) {
                    proxyIp = wmiProxy.getWmiProxyIP();
                }
                else { 
                    // A stale proxy ID is reset so the connection falls back to direct port
                    // detection below instead of using a proxy that no longer resolves.
                    proxyId = 0; // If we couldn't find a WMI Proxy that we were looking for, we can't use that ID.
                }
            }

            // Without a proxy the port is probed directly; with one, the proxy's IP and port are
            // used and the target is addressed in WMI IP form with the root/cimv2 namespace
            // appended.
            if (wmiProxy == null) {
                aWBEMConnection.determineConnectionPort(); 
            }
            else {
                aWBEMConnection.setProxy(wmiProxy.getWmiProxyIP());
                aWBEMConnection.setPort(wmiProxy.getPort(), true);
                String wmiIP = MxWMIIP.getWMIIPFormat(hostOrIp);
                wmiIP = wmiIP+"root/cimv2";
                aWBEMConnection.determineConnectionPort(wmiIP, wmiProxy.getPort());
            }

            CIMClient cimClient = aWBEMConnection.getConnectHandle();
            WbemGatherData wbgd = new WbemGatherData() ;

            //get the serial number of the enclosure connected to the desktop.
            associatedDeviceSerialNumber = wbgd.getPropertySingleValue(cimClient, aWBEMConnection.getNamespace(), "Win32_SystemEnclosure", "SerialNumber");
            
            // Busy-waits in 100 ms steps until the manager reports its association write lock
            // free; there is no timeout, so this thread blocks for as long as the lock stays
            // unavailable. An InterruptedException from the sleep lands in the catch below, and
            // the finally block still runs.
            while (true) {
                // if the NodeAssociationsManager's writelock is not yet available then wait
                if (NodeAssociationsManager.isWriteLockForAssociationsAvailable()) {
                    break;
                }
                else {
                    Thread.sleep(100);
                }
            }
            lockTaken = true;

            //If the enclosure serial number is available and differs from the device's own serial number
            if((associatedDeviceSerialNumber != null) && (d.getSerialNumber() != null)
                && (!associatedDeviceSerialNumber.trim().equalsIgnoreCase(d.getSerialNumber().trim()))){
                 //try to set the association
                associatedDeviceKey = this.myNodeAssociationsManager.getAssociatedDeviceKey(associatedDeviceSerialNumber);
                 // A key of 0 means no known device carries the enclosure serial number.
                 if (associatedDeviceKey != 0) {
                     //there is a device with this serial number - set appropriate association
                     //After finding the serial number of the associated device we have to update the value of the associated
                     //device key of the both the nodes and update it. 
                     myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToDesktop_Halo", false);
                     this.myNodeAssociationsManager.update(myNodeAssociations);
                     Device associatedDevice = Device.getDeviceById(new Integer(associatedDeviceKey));
                     
                     SnmpRequest snmpReq = getSnmpRequest(associatedDevice);
                     
                     /*Call the methods from ServerAssociationDataHandler for colecting the MIB data*/
                     ServerAssociationDataHandler sadh = new ServerAssociationDataHandler();
                     // These calls fill state inside sadh that doRackEnclosureDeviceProcessing
                     // reads next, so they must finish before it runs; the blade call passes this
                     // desktop's serial number.
                     sadh.getRackAttributesFromTheMib(snmpReq, associatedDevice);
                     sadh.getCommonEnclosureAttributesAndTopologyFromTheMib(snmpReq, associatedDevice);
                     sadh.getServerEnclosureAttributesFromTheMib(snmpReq, associatedDevice);
                     sadh.getServerBladeAttributesFromTheMib(associatedDevice, true, d.getSerialNumber(), snmpReq);
                     doRackEnclosureDeviceProcessing(sadh, d);
                 }
                 else {
                     // When no matching device exists yet, the serial number is kept as a device
                     // property so the link can be made once the enclosure is discovered. Blank
                     // serial numbers are not recorded.
                     if ((associatedDeviceSerialNumber != null) && (associatedDeviceSerialNumber.trim().length() > 0)) {
                         d.setDeviceProperty(this.myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(),
                                            associatedDeviceSerialNumber); 
                     }
                 }
            }
            // Reached only on success; the catch block disconnects on failure and clears the proxy
            // first.
            aWBEMConnection.disconnect();
            
            myDebugLevel.log(10, "Enclosure Serial Number from WMI/WBEM Association : " +
                                                            associatedDeviceSerialNumber);
            myDebugLevel.log(10, "Device d Serial Number from WMI/WBEM Association : " +
                                                            d.getSerialNumber());

        }
        catch (Exception e) {
            //Not able to get the data
            if (aWBEMConnection.getProxy() != null) {
                aWBEMConnection.setProxy(null);
            }
            aWBEMConnection.disconnect();
            myDebugLevel.exception(e);
        }
        finally{
            // Runs on every exit from the try, including failures before the lock wait finished,
            // so myNodeAssociations may still hold whatever was loaded earlier, or null if loading
            // failed.
            this.myNodeAssociationsManager.update(myNodeAssociations);
            // Paired with the wait loop above; releaseWriteLock is called only when that loop took
            // the lock.
            if (lockTaken)
                this.myNodeAssociationsManager.releaseWriteLock();
        }
        
        // hostOrIP is never assigned and startTime stays 0, so this line logs null and the current
        // epoch milliseconds, not an elapsed time.
        DebugOutput.log(myDebugLevel, 10, "WBEM enabled device=" + hostOrIP + "; proxyIP=" + proxyIp + ": Disc+ID = " + (System.currentTimeMillis() - startTime));

    }
    
    
    /**
     * Checks to see if there is a Wmi Proxy for the given ID, otherwise returns "null" if not found
     * @param id
     * @return MxWmiProxy
     */
    public MxWMIProxy getWmiProxy(long id) {
        // Returns null both when the ID is unknown and when the controller throws a persistence
        // error; the caller treats both as "no proxy".
        MxWMIProxy proxy=null;
        
        try {
        MxWMIProxyController  wmproxyCtlr = MxWMIProxyController.getDefaultController();
        proxy = wmproxyCtlr.getWMIProxy(id);
        } catch( MxObjectPersistenceException e) {
            //do nothing
        } catch( MxUndefinedWMIProxyException e) {
            //do nothing
        }
        return(proxy);
    }

    /**
     * Implemented here because this method is a part of the interface 
     */

    public void loadAssociationDataFromDb(Device device) {
    }
    
    /**
     * This function stores the blade dimension, enclosure and rack information
     * of the associated device for the given device.
     * 
     * param  sadh object to access the rack enclosure data previously aquired.
     */

    public void doRackEnclosureDeviceProcessing(ServerAssociationDataHandler sadh, Device d){
        
        try{
            // An empty or null enclosure serial number skips all rack and enclosure storage.
            if ((associatedDeviceSerialNumber != null) && (!associatedDeviceSerialNumber.equals(""))){
                DebugOutput.log(myDebugLevel, 35, "DesktopADH : In rackEnclosure Device Processing");
                //create a topology handler to here to store the enclosure and rack information
                RackEnclosureTopologyHandler reth = new RackEnclosureTopologyHandler(d, myNodeAssociations);
                
                DebugOutput.log(myDebugLevel, 35, "DesktopADH : Finished creating rack enclosure topology handler");
                //make the calls to set the blade dimension attributes
                myNodeAssociations.setMaxNumItems(sadh.getMaxNumBlades());
                myNodeAssociations.setSlotNumber(sadh.getBladeSlot());
                myNodeAssociations.setMmHeight(sadh.getBladeHeight());
                myNodeAssociations.setMmWidth(sadh.getBladeWidth());
                myNodeAssociations.setMmDepth(sadh.getBladeDepth());
                myNodeAssociations.setNumBladeSlotsUsed(sadh.getBladeSlotsUsed());
                myNodeAssociations.setMaxNumItemsXDir(sadh.getMaxNumBladesXdir());
                myNodeAssociations.setMaxNumItemsYDir(sadh.getMaxNumBladesYDir());
                myNodeAssociations.setNumBladeSlotsUsedXDir(sadh.getBladeSlotsUsedXDir());
                myNodeAssociations.setNumBladeSlotsUsedYDir(sadh.getBladeSlotsUsedYDir());
                //set the source of information - halo or mib
                myNodeAssociations.setSource(associationType);

               
                DebugOutput.log(myDebugLevel, 35, "DesktopADH : Finished storing blade attributes");
 
                //see if the targetDevice is an enclosure
                if (sadh.getServerEnclosureIndex() != -1) {
                    DebugOutput.log(myDebugLevel, 35, "DesktopADH : Before storing enclosure information"+sadh.getServerEnclosureIndex());
                    //if so store the information so that the topology can be calculated when all the information has been collected.
                    reth.storeEnclosureInformation(sadh.getEnclosureInformation(), sadh.getMaxNumBlades(),
                                                        sadh.getSwitchesPresent(), sadh.getRackName(), sadh.getRuid(), false);
                    DebugOutput.log(myDebugLevel, 35,"DesktopADH : after storing enclosure and rack information");
                }
            }
       }
       catch(Exception e) {
            // Errors are only logged, so a failure partway through leaves some dimension fields
            // set and others not.
            myDebugLevel.exception(e);
       }
     
    }
    
    /**
     * This function is used to get the snmp Request.
     * 
     * Param d device to access its snmp Requests through the device object
     * return snmpReq of the device to collect the association data.
     */
    
    public SnmpRequest getSnmpRequest(Device d ) {
        
        SnmpRequest snmpReq = new SnmpRequest();
		
        snmpReq.setDeviceAddress(d.getWorkingAddress());
        snmpReq.setCommunityName(d.getSnmpMonitorCommunityString());
        snmpReq.setControlCommunityName(d.getSnmpControlCommunityString());
        // Timeout and retry counts are passed as strings built from the device's numeric settings,
        // for example a timeout of 5 becomes "5".
        snmpReq.setTimeout("" + d.getSnmpNetworkTimeout());
        snmpReq.setNumberOfRetries("" + d.getSnmpRetries());
        snmpReq.clearSnmpReqInfo();
		
		return snmpReq;	
			
    }
    
    
        /**
         * Sets the source of this association
         * @param assoc String representing the source of the info backing up this association
         */
    
        public void setAssociationType(String assoc){
            
            associationType = assoc;
        }
	
	/**
     * Removes all association data information.
     */	

        public void cleanUpAssociationData(Device d) {
            // Persistence errors are silently ignored, so cleanup may stop partway, leaving some
            // associations in place.
            try {
        /************************************************************************		 
	     * This call will remove the old desktop_Ia association 
		 ************************************************************************/

        myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
        // Removes the MgmtProcToDesktop_Ia association in both directions for this device.
        myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "MgmtProcToDesktop_Ia");

        //For all blade devices that were associated to this device we have to reset theirs associationdevice property
        Vector v = myNodeAssociationsManager.getAssociatedDevicesUsingATNs("DesktopToEnclosure");
         
        //Remove the association between the desktop device and the enclosure
        myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "DesktopToEnclosure");
        // Uses the current associationType, which is the empty string unless setAssociationType
        // was called first.
        myNodeAssociationsManager.deleteDimensionInformation(d.getDeviceDbKey(), associationType);

        
        for (int i=0; i < v.size(); i++) {
            // Elements are cast to Integer, so the vector is expected to hold only device keys.
            myNodeAssociationsManager.resetDeviceAssociations((Integer)v.elementAt(i));
        }

         }
            catch(NodeAssociationsPersistenceException nape){
         }

    }
	
    
}
