/*
 * Discovers enclosure, rack and blade associations for a management-processor device and stores
 * them through the node associations manager. getAssociationData handles the device one of two
 * ways. A device without product type 12 and the expected model phrase goes to
 * cleanUpAssociationData. Any other device has its serial number and location value read over
 * SNMP. When MIB group 9 is present and the location is 4, a ServerAssociationDataHandler reads
 * rack, enclosure and blade data, which is used first to store the enclosure and rack and then to
 * link every device listing the same serial number. The snmpReq, myNodeAssociations and
 * myNodeAssociationsManager fields are set in getAssociationData, and the helper methods read
 * them, so it must run first.
 */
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
import java.util.Vector;

/**
 *  Defines the logic associated with grabbing info for ProLiant BL e-Class devices
 *  and putting that info into the database.  This involves associations to
 *  the enclosure, the rack and the server and desktop blade nodes.
 * 
 *  This is an association data handler and will implement
 *  com.hp.mx.core.tools.identification.associations.AssociationDataHandlerIfc
 */
public class PbleClassAssociationDataHandler implements AssociationDataHandlerIfc {
	/**
	 * Recreated on each getAssociationData call and configured from the device's address,
	 * community strings, timeout and retries before any query is made.
	 */
	private SnmpRequest snmpReq;
	/**
	 * Association set of the device being processed. Entries are added to it in
	 * doRackEnclosureDeviceProcessing and in the blade loop, and it is written back in
	 * getAssociationData's finally block.
	 */
	private NodeAssociations myNodeAssociations = null;            
	/**
	 * Passed to setSource on each blade's association set. It stays empty unless
	 * setAssociationType is called before getAssociationData.
	 */
	private String  associationType = "";
	private NodeAssociationsManager myNodeAssociationsManager = null;
	
	/**
	 * Shared debug channel for this class. The messages here are logged at levels 10, 20 and 35,
	 * so the level chosen decides how much of the flow is shown.
	 */
	private DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem(
			"ContainerDevice",
			"Turn this on to 20 to see simple container information - "+
	 		 "level 40 or more to see more detailed container information");	
	
	
	/**
	 * @see com.hp.mx.core.tools.identification.associations.AssociationDataHandlerIfc#getAssociationData(Device)
	 */
	public void getAssociationData(Device d) {
		// get the PbleClass associations for this device
		int ribLoc                = 0;		
		String theCpqSiSysSerialNo = null;				
		// A fresh request per call, so settings from a previously processed device never carry
		// over.
		snmpReq = new SnmpRequest();
		
		DebugOutput.log(myDebugLevel, 10,
				 new StringBuffer().append("IN The "+
						 "PBLECLASSASSOCIATIONDATAHANDLER.... for device ")
							  .append(d.getDeviceName()).toString());
		// The model phrase is matched case-insensitively, and both tests must pass. For example,
		// type 12 with a matching model takes the else branch, while type 12 with any other model,
		// or any other type, has its old associations removed instead of refreshed.
		if ((d.getProductType() != 12) || 
		    (d.getProductModel().toLowerCase().indexOf("proliant bl e-class") == -1)) {
			DebugOutput.log(myDebugLevel, 10, "IN The "+
											  "PBLECLASSASSOCIATIONDATAHANDLER.... "+
											  "- Cleaning up the associations");
		 	cleanUpAssociationData(d);
		} else {
			DebugOutput.log(myDebugLevel, 10, "IN The "+
											"PblEclassASSOCIATIONDATAHANDLER.... "+
											"- Getting the new associations");							
			try {
				// Loads this device's current associations so new entries join them and are saved
				// in the finally block below. A persistence failure is only logged.
				myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
				myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
			} catch (NodeAssociationsPersistenceException nape) {
				myDebugLevel.exception(nape);
			}
			
			String workingAddress = d.getWorkingAddress();
			
		    // Without an address nothing can be queried, so the method returns before any SNMP
		    // work or saving.
		    if (workingAddress == null) {
				DebugOutput.log(myDebugLevel, 10,
						 new StringBuffer().append("PbleclassAssociationDataHandler : "+
								 "Working Address is null for device : ")
						 .append(d.getDeviceName()).toString());
				return;
		    }
				    
		    snmpReq.setDeviceAddress(workingAddress);
			snmpReq.setCommunityName(d.getSnmpMonitorCommunityString());
			snmpReq.setControlCommunityName(d.getSnmpControlCommunityString());
			// The timeout and retry counts are turned into text for the string setters. For
			// example, a timeout of 5 becomes "5".
			snmpReq.setTimeout( new StringBuffer().append("").append(
												d.getSnmpNetworkTimeout()).toString());
			snmpReq.setNumberOfRetries(
								new StringBuffer().append("").append(
													d.getSnmpRetries()).toString());
			snmpReq.clearSnmpReqInfo();											

			// get the current s/n
			theCpqSiSysSerialNo = SnmpHelperMethods.getStringValueFromMib(
						"1.3.6.1.4.1.232.2.2.2.1.0[1]", d, snmpReq);
			DebugOutput.log(myDebugLevel, 10, 
				new StringBuffer().append("PBLECLASSASSOCIATIONDATAHANDLER....").
				  append("After getting server serial no. ").append(
				  theCpqSiSysSerialNo).append(" for device ").append(
								  d.getDeviceName()).toString());	
			// get the rib location; only location 4 is processed below
			ribLoc = SnmpHelperMethods.getIntValueFromMib(
						"1.3.6.1.4.1.232.9.2.2.10.0[1]", d, snmpReq);
			DebugOutput.log(myDebugLevel, 10, 
					new StringBuffer().append("PBLECLASSASSOCIATIONDATAHANDLER...."+
					  "After getting rib location  ").append(ribLoc)
					  .append(" for device ").append(
							  d.getDeviceName()).toString());			
				
			// Association work happens only when group 9 is listed for the device and the location
			// equals 4. Every other combination just reaches the log lines below.
			boolean hasARib = d.checkMibStatusArrayForMib(9);
			if (hasARib) {
				if (ribLoc == 4) {
					try { 
						// Its three MIB reads must come first, because both processing steps below
						// read their results back through this handler's getters.
						ServerAssociationDataHandler sadh = new ServerAssociationDataHandler();	
						sadh.getRackAttributesFromTheMib(snmpReq, d);
						sadh.getCommonEnclosureAttributesAndTopologyFromTheMib(
															snmpReq, d);
						sadh.getServerEnclosureAttributesFromTheMib(snmpReq, d);
						// make sure the association lock is available before we 
						// try and use it
						do {
						 	// Polls every 100 ms until the write lock reports available, then does
						 	// the rack and enclosure store once and leaves the loop.
						 	if (NodeAssociationsManager.isWriteLockForAssociationsAvailable()) {
						 	 	doRackEnclosureDeviceProcessing(d, sadh);
						 		break;
						 	} else {
						 	 	Thread.sleep(100);
							}				
						} while (true);
						// The serial number read above serves both to find the enclosure device
						// and to find the blades that list it as a property.
						setAssociationsForTheListOfAssociatedDevices(d, theCpqSiSysSerialNo,
						 			snmpReq, sadh); 
					} catch (Exception e) {
					 	// A failure in the MIB reads, the wait or either processing step is only
					 	// logged. The finally block still runs.
					 	DebugOutput.log(myDebugLevel, 10, 
								new StringBuffer().append(" EXCEPTION : ").append(e).toString());
					 	myDebugLevel.exception(e);
					} finally {
						// Runs on success and failure alike, so associations set before an
						// exception are still saved and the write lock is released.
						myNodeAssociationsManager.update(myNodeAssociations);
					 	NodeAssociationsManager.releaseWriteLock();
					}			 
				}
				DebugOutput.log(myDebugLevel, 10,
					new StringBuffer().append(" HASARIB IS TRUE for HALO and SSN : ")
					  .append(theCpqSiSysSerialNo).toString());
			}
	
			DebugOutput.log(myDebugLevel, 10,
							new StringBuffer().append("SnmpDevId ").append(d.getDeviceName())
							  .append(" rib ").append(ribLoc).toString());
		}

	}
	
	/**
	 * @see AssociationDataHandlerIfc#loadAssociationDataFromDb(Device)
	 */
	public void loadAssociationDataFromDb(Device device) {
	 // nothing to do here
	}
	
		
	/**
	 * Every device key whose associated serial-number property equals theSerialNumber gets a
	 * processor link chosen by its product type, plus slot and size data from sadh. If the
	 * enclosure found by that serial number has product type 14 and the blade's slot is not -1,
	 * the blade is also linked into it. Each blade's set is saved at the end of its pass.
	 */
	public void setAssociationsForTheListOfAssociatedDevices(Device device,
				String theSerialNumber, SnmpRequest snmpReq, ServerAssociationDataHandler sadh) {
		// find the list of devices with these serial numbers
		// loop through the above guys and set the NodeAssociations
		Device associatedDevice = null;
		NodeAssociations theAssociatedDeviceNodeAssociations = null;
		NodeAssociations theEnclosureNodeAssociations = null;
		
		try {
			// A null result skips all enclosure linking below. The blade attributes are still
			// stored and saved.
			Device theEnclosure = Device.getDeviceByAgentGuid(theSerialNumber);
		
			// find any devices that have this serial number from the property table
			// set the associations for all these guys
			List allDevicesWithThisProperty = Device.getListOfDevicesThatHaveThisProperty(
							myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(),
							theSerialNumber);
		 
			Iterator iter = allDevicesWithThisProperty.iterator();
			myDebugLevel.log(20,
					  new StringBuffer().append("Size of the associated devices iteration : ")
					    .append(allDevicesWithThisProperty.size()).toString());
			
			while (iter.hasNext()) {
				// The list holds device keys as Integer values, and each key is looked up as both
				// a device and an association set.
				Integer associatedDeviceKey = (Integer) iter.next();
				DebugOutput.log(myDebugLevel, 20,
						  new StringBuffer().append(" Adding association for device keys : ")
						    .append(associatedDeviceKey).append(" and ")
						    .append(device.getDeviceDbKey()).toString());
				// management processor-device 
				associatedDevice = Device.getDeviceById(associatedDeviceKey);
				// The processor link is stored in this device's own association set, not the
				// blade's. Product types other than 1 or 2 get no processor link.
				if (associatedDevice.getProductType() == 1) {
					myNodeAssociations.setTheAssociation(associatedDeviceKey, 
								device.getDeviceDbKey(), 
								"MgmtProcToServer_Ia",
								false);
				} else
					if (associatedDevice.getProductType() == 2) {
						myNodeAssociations.setTheAssociation(associatedDeviceKey, 
								device.getDeviceDbKey(), 
								"MgmtProcToDesktop_Ia",
								false);						
				}
				
				theAssociatedDeviceNodeAssociations = 
					myNodeAssociationsManager.getNodeAssociations(associatedDeviceKey);
				// Reads the blade data for this blade's serial number, and the getters below are
				// called right after it on every pass.
				sadh.getServerBladeAttributesFromTheMib(device, true,
										associatedDevice.getSerialNumber(), snmpReq);
				// set the required associations
				theAssociatedDeviceNodeAssociations.setMaxNumItems(
								sadh.getMaxNumBlades());
				theAssociatedDeviceNodeAssociations.setSlotNumber(
								sadh.getBladeSlot());
				theAssociatedDeviceNodeAssociations.setMmHeight(
								sadh.getBladeHeight());
				theAssociatedDeviceNodeAssociations.setMmWidth(
								sadh.getBladeWidth());
				theAssociatedDeviceNodeAssociations.setMmDepth(
								sadh.getBladeDepth());													
				theAssociatedDeviceNodeAssociations.setNumBladeSlotsUsed(
								sadh.getBladeSlotsUsed());											
				theAssociatedDeviceNodeAssociations.setMaxNumItemsXDir(
								sadh.getMaxNumBladesXdir());
				theAssociatedDeviceNodeAssociations.setMaxNumItemsYDir(
								sadh.getMaxNumBladesYDir());
				theAssociatedDeviceNodeAssociations.setNumBladeSlotsUsedXDir(
								sadh.getBladeSlotsUsedXDir());
				theAssociatedDeviceNodeAssociations.setNumBladeSlotsUsedYDir(
								sadh.getBladeSlotsUsedYDir());
				theAssociatedDeviceNodeAssociations.setSource(associationType);
				// and add this data to the tree
				if (theEnclosure != null) {
					// update the device container and role here
					if (theEnclosure.getProductType() == 14) {
						theEnclosureNodeAssociations = 
							  myNodeAssociationsManager.getNodeAssociations(theEnclosure.getDeviceDbKey());
						// A slot of -1 keeps the blade out of the enclosure: no link, topology
						// entry, parent or container flag is set. Its size and slot data are still
						// saved.
						if (theAssociatedDeviceNodeAssociations.getSlotNumber() != -1) {
							if (associatedDevice.getProductType() == 1) {
								theAssociatedDeviceNodeAssociations.setTheAssociation(associatedDeviceKey, 
										theEnclosure.getDeviceDbKey(), 
										"ServerToEnclosure",
										false);
							} else if (associatedDevice.getProductType() == 2) {
								theAssociatedDeviceNodeAssociations.setTheAssociation(associatedDeviceKey, 
										theEnclosure.getDeviceDbKey(), 
										"DesktopToEnclosure",
										false);								
							}
							DebugOutput.log(myDebugLevel, 20,
									  new StringBuffer().append(" Just before adding the device ")
									    .append(associatedDeviceKey).append(" to the topology tree of ")
									    .append(theEnclosure.toString()).toString());
							// The topology entry goes into the enclosure's association set, which
							// is saved separately below, while the link itself is kept on the
							// blade's set.
							theEnclosureNodeAssociations.addDeviceToTopologyTree(associatedDeviceKey);
							DebugOutput.log(myDebugLevel, 20, 
									"Finished adding the device to the topology tree");
							// mark the device as contained in the enclosure
							theAssociatedDeviceNodeAssociations.setInContainer(true);
							theAssociatedDeviceNodeAssociations.setParent(
												theEnclosure.getDeviceDbKey());
							sadh.getEnclosureInformation();
							// The container and role take the rack name from the handler and the
							// enclosure's device name.
							associatedDevice.updateDevContainerAndRole(sadh.getRackName(), 
												theEnclosure.getDeviceName());
							myNodeAssociationsManager.update(theEnclosureNodeAssociations);					  
						}
					}
				}
				// Saved for every listed device, whether or not enclosure linking happened.
				myNodeAssociationsManager.update(theAssociatedDeviceNodeAssociations);
			}		
		} catch (Exception e) {
		 	// One failure ends the loop for the remaining devices. Devices handled earlier have
		 	// already been saved.
		 	myDebugLevel.exception(e);		
		}	
	}
	
	/**
	 * Stores the enclosure and rack information and updates the device's
	 * container and role with the enclosure and rack names.
	 *
	 * @param d
	 * @param sadh
	 */
	private void doRackEnclosureDeviceProcessing(Device d, ServerAssociationDataHandler sadh) {
		try {
			DebugOutput.log(myDebugLevel, 35,"PbleClass : In rackEnclosure Device Processing");
			// The topology handler works on the same myNodeAssociations that getAssociationData
			// saves afterwards.
			RackEnclosureTopologyHandler reth = new RackEnclosureTopologyHandler(d,myNodeAssociations);
			DebugOutput.log(myDebugLevel, 35,"PbleClass : Finished creating rack enclosure topology handler");
			DebugOutput.log(myDebugLevel, 35,"PbleClass : Before storing enclosure information");
			// Passes the enclosure data, blade capacity, switch presence, rack name and ruid that
			// the three earlier sadh reads gathered.
			reth.storeEnclosureInformation(sadh.getEnclosureInformation(), sadh.getMaxNumBlades(),
				 sadh.getSwitchesPresent(), sadh.getRackName(), sadh.getRuid(),true);
			DebugOutput.log(myDebugLevel, 35,"PbleClass : after storing enclosure and rack information");
    	
			// A key of 0 or less means no association was found. In that case the key stays 0 and
			// the name stays empty.
			int rackDevKey=0, enclDevKey=0;
			String rackName="", enclName="";
			
			DebugOutput.log(myDebugLevel, 10,"PBLECLASSASSOCIATIONDATAHANDLER....setting Encl/Rack name in devContainerAndRole");
			try {
				// Reads back the enclosure link to get names, and leaves the container and role
				// untouched when there is no enclosure. For example, an enclosure key of 57 with
				// no rack link updates the device with an empty rack name and the enclosure's
				// name.
				enclDevKey=myNodeAssociationsManager.getAssociatedDeviceKey(d.getDeviceDbKey(),"MgmtProcToEnclosure");
				if (enclDevKey>0) {
					enclName=Device.getDeviceById(new Integer(enclDevKey)).getDeviceName();
					rackDevKey=myNodeAssociationsManager.getAssociatedDeviceKey(enclDevKey,"EnclosureToRack");
					if (rackDevKey>0) {
						rackName=Device.getDeviceById(new Integer(rackDevKey)).getDeviceName();
					}
					d.updateDevContainerAndRole(rackName,enclName);
				}
			} catch (Exception e) {
			 	// Name lookup failures are logged on their own, after the store has already
			 	// completed.
			 	myDebugLevel.exception(e);
			}
			
		} catch (Exception e) {
			myDebugLevel.exception(e);
		}
	}
	
	/**
	 * Sets the association type used as the source of the node associations.
	 * 
	 * @param associationType
	 */
	public void setAssociationType(String associationType) {
        this.associationType = associationType;
    }
	
	/**
	 * Removes the three association types this handler creates for the device, then resets the
	 * associations of each device returned for MgmtProcToEnclosure. A persistence failure stops
	 * the remaining steps without logging.
	 */
	public void cleanUpAssociationData(Device d) {
		Vector v;
		try {
			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), 
														"MgmtProcToServer_Ia");
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), 
														"MgmtProcToDesktop_Ia");
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), 
														"MgmtProcToEnclosure");
			
			// get all the devices that are associated using the enclosure 
			// nodeRelationship
			v = myNodeAssociationsManager.getAssociatedDevicesUsingATNs("MgmtProcToEnclosure");
			for (int i=0;i<v.size();i++) {
				myNodeAssociationsManager.resetDeviceAssociations((Integer)v.elementAt(i));
			}
			
		} catch (NodeAssociationsPersistenceException nape) {
		  // ignored
		}	
	}	
		
}
