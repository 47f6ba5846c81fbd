package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements the AssociationDataHandlerIfc. This particular class is
 * for the RIB device. It finds the server that hosts the management processor
 * and stores that association.
 */
public class RiloeAssociationDataHandler implements AssociationDataHandlerIfc
{
    private SnmpRequest snmpReq;

    // Database entity that is used to store the entire association data
    private NodeAssociations myNodeAssociations = null;
    // This indicates how the entries in nodeAssociations table should be linked.
    private String associationType = "";
    // Class to help us persist the nodeAssociations data.
    private NodeAssociationsManager myNodeAssociationsManager = null;
    // Debug level
    private DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("ContainerDevice",
        "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

    /**
     * Finds the server associated with this management processor and stores
     * the association. Devices that are not handled here get their
     * associations cleaned up.
     *
     * @param d Device that needs the Association Data.
     */
    public void getAssociationData(Device d)
    {
        int ribLoc = 0;
        String theRibSerialNo = null;
        String systemUuid = null;
        boolean isThisAGardianServer = false;
        int associatedDeviceKey = 0;

        // Start SnmpRequest object
        snmpReq = new SnmpRequest();
        DebugOutput.log(myDebugLevel,10,"IN The RILOEASSOCIATIONDATAHANDLER....");

        // Only product type 12 devices that are neither an iLO nor a RILOE II are handled here
        if (d.getProductType() == 12 && d.getProductModel().toLowerCase().indexOf("integrated lights-out") == -1 && d.getProductModel().toLowerCase().indexOf("remote insight lights-out edition ii") == -1)
        {
            DebugOutput.log(myDebugLevel,10,"IN The RILOEASSOCIATIONDATAHANDLER.... - Getting the new associations");
            try
            {
                myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
                // Get a nodeAssociations object for this device
                myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
            }
            catch(NodeAssociationsPersistenceException nape)
            {
                // If the lookup fails, no associations are set or updated for this device.
                myDebugLevel.exception(nape);
                return;
            }

            // Get the working address for this device.  This will be used as the
            // target address for possible RIB or RAC device
            String workingAddress = d.getWorkingAddress();
            // Without an address no SNMP query is possible; this returns with no cleanup and no
            // update, so any stored associations for the device are left as they are.
            if (workingAddress == null)
            {
                DebugOutput.log(myDebugLevel,10,"    RiloeAssociationDataHandler : Working Address is null for device : " + d.getDeviceName());
                return;
            }

            // SET up the snmpReq object so we can grab information about this
            // device itself.  Not the remote device - but the device we are currently
            // looking at.
            snmpReq.setDeviceAddress(workingAddress);
            snmpReq.setCommunityName(d.getSnmpMonitorCommunityString());
            snmpReq.setControlCommunityName(d.getSnmpControlCommunityString());
            snmpReq.setTimeout("" + d.getSnmpNetworkTimeout());
            snmpReq.setNumberOfRetries("" + d.getSnmpRetries());
            snmpReq.clearSnmpReqInfo();
            // Devices reporting as an iLO or RILOE type get their old links removed instead of new
            // ones built; the query runs before any other MIB read on the freshly cleared request.
            if(isThisDeviceAnIloRiloe(d, snmpReq))
            {
                DebugOutput.log(myDebugLevel,10,"    IN The RILOEASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
                cleanUpAssociationData(d);
                return;
            }

            // Find out what kind of management processor this is - pluggable
            // or embedded.
            ribLoc = SnmpHelperMethods.getIntValueFromMib("1.3.6.1.4.1.232.9.2.2.10.0[1]", d, snmpReq);

            // Is this a Rib - look at the mibStatusArray for mib 9.
            boolean hasARib = d.checkMibStatusArrayForMib(9);
            DebugOutput.log(myDebugLevel,10,"    hasARib = " + hasARib);
            // Mib 9 in the status array decides the branch: RIB devices link by UUID or serial
            // number, all others are tried as a RAC through the associated IP property.
            if (hasARib)
            {
                // make sure we found a plugabble or embedded RIB otherwise skip
                // the rest.
                if (ribLoc == 2 || ribLoc == 3)
                {
                    // Get the rib serial number
                    theRibSerialNo = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.9.2.2.15.0[1]", d, snmpReq);
                    if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"    theRibSerialNo = " + theRibSerialNo);

                    // Need to get the system UUID to find the UUID of the associated system.
                    systemUuid = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.11.2.10.3.0[1]", d, snmpReq);
                    if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"    systemUuid = " + systemUuid);
                    // The UUID is preferred; the serial number fallback is only tried when no UUID
                    // came back, not when the UUID matched no device.
                    if(systemUuid != null)
                    {
                        Device hostServer = Device.getDeviceByAgentGuid(systemUuid);
                        if(hostServer != null)
                        {
                            associatedDeviceKey = hostServer.getDeviceDbKey();
                            DebugOutput.log(myDebugLevel,10,"    RILOEASSOCIATIONDATAHANDLER..... The associated device key (via UUID): " + associatedDeviceKey + " for RIB " + d.getDeviceName());
                        }
                    }
                    else
                    {
                        // Try to find the associated device by using the server's serial number.
                        String theCpqSiSysSerialNo = null;
                        theCpqSiSysSerialNo = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.2.2.2.1.0[1]", d, snmpReq);
                        DebugOutput.log(myDebugLevel,10,"    theCpqSiSysSerialNo = " + theCpqSiSysSerialNo);

                        // A blank or whitespace-only serial number would match unrelated devices,
                        // so it is not looked up.
                        if (theCpqSiSysSerialNo!= null && theCpqSiSysSerialNo.trim().length() > 0)
                        {
                            // Get the associated key
                            associatedDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(theCpqSiSysSerialNo);
                            if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"    RILOEASSOCIATIONDATAHANDLER..... The associated device key : " +  associatedDeviceKey + " for device " + d.getDeviceName());
                        }
                    }

                    if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"    associatedDeviceKey = " + associatedDeviceKey);

                    // Link the management processor to its host server.
                    if (associatedDeviceKey !=0)
                    {
                        myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Rib", true);
                    }

                } // end of if embedded or pluggable RIB
            } // end of if a supported RIB
            else
            {
                // NOW see if we can find an softrack - a RAC (Remote Access Card)
                // devices that list an associated IP address as the rc ip add here are
                // the targets of links.
                List listOfAssociatedDeviceKeys = Device.getListOfDevicesThatHaveThisProperty("compaq.Devices.associatedIpAddress", workingAddress);
                Iterator iter = listOfAssociatedDeviceKeys.iterator();
                while (iter.hasNext())
                {
                    associatedDeviceKey = ((Integer)iter.next()).intValue();
                    if (associatedDeviceKey !=0)
                    {
                        myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Rcc", true);
                    }
                }
            } // this was a non ribe device probably a RAC

            // Store the new associated data
            if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"    SnmpDevId " + d.getDeviceName()  + " rib " + ribLoc);
            // Runs on every handled path that got this far, including when no link was added.
            myNodeAssociationsManager.update(myNodeAssociations);
            return;
        } //end of if a supported Product Type

        DebugOutput.log(myDebugLevel,10,"IN The RILOEASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
        // Any device outside the handled product type or model filter loses both its Rib and Rcc
        // links.
        cleanUpAssociationData(d);
    } // end of getAssociationData

    public void loadAssociationDataFromDb(Device device)
    {
        // nothing to load for this handler
    }

    /**
     * Allows for the associationType to be set. The type helps find the
     * associated data and build the link back to the 'parents'
     *
     * @param associationType
     */
    public void setAssociationType(String associationType)
    {
        this.associationType = associationType;
    }

    public void cleanUpAssociationData(Device d)
    {
        try
        {
            myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
            // Both association types are removed because a device may have been stored under
            // either one; a persistence failure is ignored and leaves the rest undeleted.
            myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey() , "MgmtProcToServer_Rib");
            myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey() , "MgmtProcToServer_Rcc");
        }
        catch(NodeAssociationsPersistenceException nape)
        {}
    }

    public boolean isThisDeviceAnIloRiloe(Device d, SnmpRequest snmpReq)
    {
        int isThisAnIloRiloe = SnmpHelperMethods.getIntValueFromMib("1.3.6.1.4.1.232.9.2.2.21.0[1]", d, snmpReq);

        // Only values 5 and 6 count as an iLO or RILOE; any other value, including a failed read,
        // returns false.
        if (isThisAnIloRiloe == 5 || isThisAnIloRiloe == 6)
            return true;
        else
            return false;
    }
}
