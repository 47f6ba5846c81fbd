package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

public class SwitchAssociationDataHandler implements AssociationDataHandlerIfc
{
    private SnmpRequest snmpReq;
    private String rackName = null;
    private String rUid = null;
    private String switchSerialNumber = null;
    private int switchSlot = -1;
    private int maxNumBlades = 0;
    private int bladeSlotsUsed = 1;
    private int switchesPresent = 0;
    boolean leftSwitchPresent = false;
    boolean rightSwitchPresent = false;
    private Vector topology = new Vector();
    private int serverEnclosureIndex = -1;


    // The following are used for saving nodeAssociations between two entities
    // like an enclosure and a switch, or other.
    // Database entity that is used to store the entire association data
    private NodeAssociations myNodeAssociations = null;

    // Class to help us persist the nodeAssociations data.
    private NodeAssociationsManager myNodeAssociationsManager = null;

    // This indicates how the entries in nodeAssociations table should be linked.
    private String associationType = "";

    // Debug level
    private DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("ContainerDevice",
        "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

    public void getAssociationData(Device d)
    {
    	/* The switch code only runs when the switch_code_wakeup
         * global setting is true; otherwise nothing is done.                        */

        String switchCodeWakeup = GlobalSettings.getProperty("switch_code_wakeup","false");
        // Any value other than a case-insensitive "true", including the default "false", makes
        // this method do nothing at all, not even cleanup.
        if(switchCodeWakeup.equalsIgnoreCase("true"))
        {
	        int associatedDeviceKey = 0;
	
	        if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"IN The SWITCHASSOCIATIONDATAHANDLER.... for device " + d.getDeviceName());
	
	        // Product type 8 is a switch
	        if(d.getProductType() != 8)
	        {
	            if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"IN The SWITCHASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
	            cleanUpAssociationData(d);
	            return;
	        }
	
			try
			{
		        myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
	 	        // Get a nodeAssociations object for this device
	 	        myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
            }
            catch(NodeAssociationsPersistenceException nape)
            {}
	
		    // Get the working address for this device.  This will be used as the
		    // target address for our association
		    String workingAddress = d.getWorkingAddress();
		    if (workingAddress == null)
		    {
				if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"SwitchAssociationDataHandler : Working Address is null for device : " + d.getDeviceName());
				// Returning here skips the finally block below, so no update is stored and no
				// write lock is released.
				return;
		    }
	
		    // SET up the snmpReq object so we can grab information about this
		    // device itself.  Not the remote device - but the device we are currently
		    // looking at.
		    snmpReq = new SnmpRequest();
	
		    snmpReq.setDeviceAddress(workingAddress);
		    snmpReq.setCommunityName(d.getSnmpMonitorCommunityString());
		    snmpReq.setControlCommunityName(d.getSnmpControlCommunityString());
		    snmpReq.setTimeout("" + d.getSnmpNetworkTimeout());
		    snmpReq.setNumberOfRetries("" + d.getSnmpRetries());
		    snmpReq.clearSnmpReqInfo();
	
	        try 
	        {
	        	ServerAssociationDataHandler sadh = new ServerAssociationDataHandler();
	        	               	
	        	// The rack read must come before the enclosure read, and both before
	        	// doRackEnclosureDeviceProcessing, which reads the rack name, rUid and enclosure
	        	// data sadh kept.
	        	sadh.getRackAttributesFromTheMib(snmpReq,d);
	        	sadh.getCommonEnclosureAttributesAndTopologyFromTheMib(snmpReq,d);
	        	
	        	// This reuses the same snmpReq; each reader sets its own OIDs, so the call order
	        	// decides what is queried.
	        	getSwitchAttributesFromTheMib(snmpReq,d);
	        	
	            // Wait until the write lock for the associations is available
	            while(!NodeAssociationsManager.isWriteLockForAssociationsAvailable())
	            	Thread.sleep(100);
	            
	        	// Runs only once the write lock is free; the sleep loop polls every 100 ms with no
	        	// upper limit.
	        	doRackEnclosureDeviceProcessing(d,sadh);
	        	
	        }
	        catch(Exception e)
	        {
	            DebugOutput.log(myDebugLevel,10," EXCEPTION : " + e);
	            myDebugLevel.exception(e);
	        }
	        finally
	        {
	            // The update and lock release run even after an exception, so partial switch data
	            // is still stored and the lock is freed on every path through the try.
	            myNodeAssociationsManager.update(myNodeAssociations);
	            NodeAssociationsManager.releaseWriteLock();
	        }
	
	        int rackDevKey = 0;
	        int enclDevKey = 0;
	        String rackName = "";
	        String enclName = "";
	        
	        DebugOutput.log(myDebugLevel,10,"SWITCHASSOCIATIONDATAHANDLER....setting Encl/Rack name in devContainerAndRole");
	        try
	        {
	            // The enclosure key is read back after the update, so it reflects links just
	            // written by the topology handler.
	            enclDevKey = myNodeAssociationsManager.getAssociatedDeviceKey(d.getDeviceDbKey(), "SwitchToEnclosure");
	            if (enclDevKey > 0) 
	            {
		            enclName = Device.getDeviceById(new Integer(enclDevKey)).getDeviceName();
	            	rackDevKey = myNodeAssociationsManager.getAssociatedDeviceKey(enclDevKey,"EnclosureToRack");
	            	if (rackDevKey > 0)
	            	{
	            		rackName = Device.getDeviceById(new Integer(rackDevKey)).getDeviceName();
	            	}
	            	// With an enclosure but no rack, the rack name stays empty and only the
	            	// enclosure name is set.
	            	d.updateDevContainerAndRole(rackName,enclName);
	            }
            }
            catch(Exception e)
            {
	            myDebugLevel.exception(e);
            }
	
	        if (myDebugLevel.check(10))
			{
                        DebugOutput.log(myDebugLevel,10,"Done trying to find associations for SWITCH : " + d.getDeviceName());
            }
        }
    }// end of getAssociationData

    public void loadAssociationDataFromDb(Device device)
    {
        // nothing to load for this handler
    }


    /**
     * Walks the enclosure switch table and records whether the left and
     * right switches are present.
     */
    public void getSwitchAttributesFromTheMib(SnmpRequest snmpReq, Device device)
    {
        boolean endOfTable = false;
        String switchesPresentOID = null;
        String switchesLocationOID = null;
        Vector responseVector = new Vector();

        // Column 12 is the switch location and column 13 its presence; ids 0 and 1 in the response
        // map to them in that order.
        snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.22.2.6.1.1.1.12[0],1.3.6.1.4.1.232.22.2.6.1.1.1.13[1]");

        while(!endOfTable)
        {
            snmpReq.SnmpGetNext();

            SnmpResponse curResp = snmpReq.getResponseVarbinds();

            SnmpResponseVarBind vb = curResp.findById(0);
            // Any missing or error varbind ends the walk, which also covers reaching the end of
            // the agent's tables.
            if(vb != null && !vb.isError() )
            {
                switchesLocationOID = vb.getOid();
                if(myDebugLevel.check(45)) DebugOutput.log(myDebugLevel,45,"The Enclosure - Switches Location OID : " + switchesLocationOID);
            }
            else
                break;

            SnmpResponseVarBind vb1 = curResp.findById(1);
            if(vb1 != null && !vb1.isError() )
            {
                switchesPresentOID = vb1.getOid();
                if(myDebugLevel.check(45)) DebugOutput.log(myDebugLevel,45,"The Enclosure - Switches Present OID : " + switchesPresentOID);
            }
            else
                break;

            // A GetNext past the last row of column 12 returns an OID from another column, which
            // ends the walk.
            if (switchesLocationOID.startsWith("1.3.6.1.4.1.232.22.2.6.1.1.1.12."))
            {
                String temp = vb.getValue().trim();
                if (temp.equalsIgnoreCase("A") ||  temp.equalsIgnoreCase("Left Side") || temp.equalsIgnoreCase("Network Side A"))
                {
                    // Only a presence value of 3 marks a switch as present; other values leave the
                    // flags unchanged.
                    if(vb1.getIntValue() == 3)
                    {
                        leftSwitchPresent = true;
                        myNodeAssociations.setHasLeftSwitch(true);
                        myNodeAssociations.setHasLeftSwitchSlot(true);
                        // Left maps to slot 0 and right to 9999; when both are present, the later
                        // row in the walk decides the slot.
                        switchSlot = 0;
                    }
                }
                else
                if (temp.equalsIgnoreCase("B") || temp.equalsIgnoreCase("Right Side") || temp.equalsIgnoreCase("Network Side B"))
                {
                    if(vb1.getIntValue() == 3)
                    {
                        rightSwitchPresent = true;
                        myNodeAssociations.setHasRightSwitch(true);
                        myNodeAssociations.setHasRightSwitchSlot(true);
                        switchSlot = 9999;
                    }
                }

                if (myDebugLevel.check(10))
				{
                	DebugOutput.log(myDebugLevel,10,"Switches Present for device "+device.getDeviceName()+" is left "+leftSwitchPresent+" and right "+rightSwitchPresent);
                }

                // Clear this stuff and reset the OID that we want.
                snmpReq.clearSnmpReqInfo();
                // The next GetNext continues from the location and presence OIDs just read.
                snmpReq.addSnmpGetVarbind(switchesLocationOID, "0");
                snmpReq.addSnmpGetVarbind(switchesPresentOID, "1");
            }
            else
            {
                // This OID is not the same and the getNext came around again before we finished.
                break;
            }
        } // end of while loop for retrieving the location of the switches

            DebugOutput.log(myDebugLevel,10,"Left Switch  : "+leftSwitchPresent);
            DebugOutput.log(myDebugLevel,10,"Right Switch  : "+rightSwitchPresent);
	}// end of getSwitchAttributesFromTheMib


    /**
     * Stores the switch attributes in the class scoped NodeAssociations object
     * and passes the enclosure information on to the rack enclosure topology handler.
     */
    public void doRackEnclosureDeviceProcessing(Device d, ServerAssociationDataHandler sadh)
    {
        try
        {
			DebugOutput.log(myDebugLevel,35,"SwitchADH : In rackEnclosure Device Processing");
            RackEnclosureTopologyHandler reth = new RackEnclosureTopologyHandler(d, myNodeAssociations);
            DebugOutput.log(myDebugLevel,35,"SwitchADH : Finished creating rack enclosure topology handler");

            // switchSlot stays -1 when no present switch was found in the walk.
            myNodeAssociations.setSlotNumber(switchSlot);
            // associationType is "" until setAssociationType is called.
            myNodeAssociations.setSource(this.associationType);

            DebugOutput.log(myDebugLevel,35,"SwitchADH : Finished storing switch attributes");

            // Pass in other needed information so we can build out neighbor-neighbor associations too.
            reth.storeEnclosureInformation(sadh.getEnclosureInformation(),
                                                                leftSwitchPresent,
                                                                rightSwitchPresent,
                                                                sadh.getRackName(),
                                                                sadh.getRuid());
        }
        catch(Exception e)
        {
            myDebugLevel.exception(e);
        }
    } // end of doRackEnclosureDeviceProcessing


	/**
     * Resets the SNMP settings for this specific device, so we can use the same snmpReq
     * with multiple devices
     */
    private void resetSnmpRequestSettings(Device myDevice)
    {
		String workingAddress = myDevice.getWorkingAddress();
		// Without an address the request keeps the previous device's settings.
		if (workingAddress == null)
		{
			if (myDebugLevel.check(10)) DebugOutput.log(myDebugLevel,10,"SwitchAssociationDataHandler : Working Address is null for device : " + myDevice.getDeviceName());
			return;
		}

		snmpReq.setDeviceAddress(workingAddress);
		snmpReq.setCommunityName(myDevice.getSnmpMonitorCommunityString());
		snmpReq.setControlCommunityName(myDevice.getSnmpControlCommunityString());
		snmpReq.setTimeout("" + myDevice.getSnmpNetworkTimeout());
		snmpReq.setNumberOfRetries("" + myDevice.getSnmpRetries());
		snmpReq.clearSnmpReqInfo();
    } // end of resetSnmpRequestSettings

	/**
     * Allows for the associationType to be set.  The type helps find the
     * associated data and build the link back to the 'parents'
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

            // The switch-to-enclosure targets are captured before the deletion so their
            // associations can be reset afterwards.
            Vector v = myNodeAssociationsManager.getAssociatedDevicesUsingATNs("SwitchToEnclosure");
            myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey() , "SwitchToEnclosure");
            // associationType is still "" here if setAssociationType was never called.
            myNodeAssociationsManager.deleteDimensionInformation(d.getDeviceDbKey() , associationType);
            for(int i=0;i<v.size();i++)
            {
                myNodeAssociationsManager.resetDeviceAssociations(((Integer)v.elementAt(i)).intValue());
            }
        }
        catch(NodeAssociationsPersistenceException nape)
        {}
    }
}
