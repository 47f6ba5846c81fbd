/*
 * Records where a device sits in a rack-and-enclosure hierarchy and stores it in the database. It
 * looks up or creates rack devices (product type 13) and enclosure devices (product type 14),
 * links the handler's device to its enclosure and each enclosure to its rack through
 * NodeAssociations, and keeps top and bottom neighbor keys in the rackTopology table. The
 * constructor captures the device and its associations. The storeEnclosureInformation variants
 * resolve the enclosure, attach the device, then call storeRackInformation to resolve the rack and
 * link the enclosure to it. storeTopologyInformation walks a list of enclosure rows, resolves each
 * enclosure and its neighbors through getEnclosureDevice, and writes neighbor rows through
 * storeNeighborInfoInDb. The fields theRackDevice, useThisIdForNamingEnclosures and
 * hasTopologyChanged carry state between these calls, and failures are mostly logged rather than
 * thrown.
 */
package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.EnclosureDevice;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.RackDevice;
import com.hp.mx.core.querymanager.criteria.DeviceByRackDataObject;
import com.hp.mx.core.querymanager.criteria.RackEnclosureObject;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

	/**
	 * One instance serves one device: every association made here starts from the device and
	 * NodeAssociations passed to the constructor, and the mutable fields below persist across
	 * calls on the same instance.
	 */
	public class RackEnclosureTopologyHandler
	{
		/**
		 * The device being placed: a server or desktop (product type 1 or 2), a management
		 * processor (12) or a switch (8), depending on which store method is called.
		 */
		private Device device;
		/**
		 * Written by storeRackInformation only when it creates a rack or is handed an enclosure of
		 * product type 14, so otherwise it keeps its earlier value (initially null). The second
		 * storeEnclosureInformation reads it right after calling storeRackInformation.
		 */
		private Device theRackDevice;

		/**
		 * Key meaning "no neighbor" in rackTopology rows and in the neighbor-key comparisons of
		 * cutOldNeighborLink.
		 */
		private final static int BOGUS_DEVKEY = -1;
		/**
		 * Modes for storeNeighborInfoInDb: NEITHER writes both neighbor columns, BOTTOM writes
		 * only the Left (top neighbor) column, and TOP writes only the Right (bottom neighbor)
		 * column, so one side of a row can change without overwriting the other.
		 */
		private final static int NEITHER_NEIGHBOR_EMPTY = 1;
		private final static int BOTTOM_NEIGHBOR_EMPTY = 2;
		private final static int TOP_NEIGHBOR_EMPTY    = 3;
		
		/**
		 * Set to true by storeNeighborInfoInDb when it changes an existing row and by
		 * fixEmptyNeighbor when it moves an enclosure to another rack. Nothing in this class sets
		 * it back to false. storeTopologyInformation checks it to decide whether to reload the
		 * rack and rewrite names.
		 */
		private boolean hasTopologyChanged = false;
		/**
		* Id appended to an enclosure name when that name is already taken.
		* It is either the enclosure UUID or the enclosure serial number.
		*/
		private String useThisIdForNamingEnclosures = "";
		
		/**
		 * Resolved once when the class loads. It is the status source under which each newly
		 * created rack or enclosure is recorded as UNKNOWN.
		 */
		static final DeviceStatusSource statusSrcPing =
		NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus");

			/**
			 * Levels used below: 5 for exceptions, 10 and 20 for basic progress, and 35 or 40 for
			 * detail. The check() calls skip building long log strings when the level is off.
			 */
			private DebugSubsystem myDebugLevel =
							DebugOutput.getDebugSubsystem("ContainerDevice","Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

		/**
		 * The device's associations as passed in. The switch path of storeEnclosureInformation
		 * replaces it with the manager's copy before saving it.
		 */
		private NodeAssociations myNodeAssociations = null;
		/**
		 * Remains null if the constructor's getDefaultManager call throws.
		 */
		private NodeAssociationsManager myNodeAssociationsManager = null;
		
		/**
		 * This class handles the establishment of topology for a rack and enclosures
		 * and also sets up all necessary database entries for this
		 */
		
		
		/** Constructor which basically takes the Device and NodeAssociations
		 * which are responsible for the device and sets them up so that during the 
		 * store information rack and enclosure information is stored correctly
		 * and also takes care of establishing the relationship */
		public RackEnclosureTopologyHandler(Device d, NodeAssociations na)
		{	
			// Assigned outside the try so the device is recorded even if the manager lookup fails.
			// The catch blocks in the store methods rely on it when logging.
			device = d;
			try
			{
				// Assigned before the manager lookup, so it is kept even when that lookup throws.
				myNodeAssociations = na;
				myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			}
			catch(NodeAssociationsPersistenceException nape)
			{
				DebugOutput.log(myDebugLevel,5,"NodeAssociationsPersistenceException in rackenclosuretopologyhandler " + nape);
			}
		}	

		/** This method Stores the RackInformation Device if it is not already there in the database */
		public void storeRackInformation(String rackName, String rUid, Device theEnclDevice)
		{
		
			// Resolves the rack from rUid and, when the third argument is an enclosure, links that
			// enclosure to the rack. The local theRackDevice shadows the field, so the field
			// changes only through the explicit this.theRackDevice assignments.
			DebugOutput.log(myDebugLevel, 40,"Storing Rack Information from Device " + device.getDeviceName());
			try
			{
				NodeAssociations theRackNodeAssociations = null;
				// Each rack is keyed by the agent GUID "Rack_" + rUid, the same value set on racks
				// created below, so later calls with the same rUid find the existing record.
				Device theRackDevice = Device.getDeviceByAgentGuid("Rack_"+rUid);
				//remove any whitespace from rack name
				if (rackName != null)
					rackName = validateName(rackName);
				// A device found under this GUID with a different product type matches neither
				// branch and is left as is. It still reaches the enclosure step below.
				if (theRackDevice != null && theRackDevice.getProductType() == 13 )
				{
					DebugOutput.log(myDebugLevel,20,"Rack Device : " + theRackDevice.getDeviceName() + " is not null");
					// Renames only when the stored name differs, ignoring case, from both the new
					// name and its suffixed form. For example, stored "Lab_Rack_7" with rackName
					// "Lab_Rack" and rUid "7" matches the suffixed form, so the rack is not
					// renamed back and forth on every call.
					if( (theRackDevice.getDeviceName() != null)&&(rackName != null) 
							&& ( !theRackDevice.getDeviceName().equalsIgnoreCase(rackName)) &&
							( !theRackDevice.getDeviceName().equalsIgnoreCase(rackName + "_" + rUid))) 
					{
						// If another device already has this name, append the rack id
						Device otherRackDevice = Device.getDeviceByName(rackName);
						// If another device already uses the plain name, the rack uses
						// "rackName_rUid" instead, which keeps device names distinct.
						if (otherRackDevice != null)
						{
							// Name the device rackName_rUid
							theRackDevice.setDeviceName(rackName + "_" + rUid);
						}
						else
						{
							theRackDevice.setDeviceName(rackName);
						}	
						theRackDevice.update();
						DebugOutput.log(myDebugLevel,20, "Just updated the rack device name to " + theRackDevice.getDeviceName()); 
					}
				}
				else if(theRackDevice == null)
				{
					// No record exists for this rack id, so one is created, but only when rUid is
					// non-blank. Without rUid the rack stays null and the enclosure is not linked
					// below.
					DebugOutput.log(myDebugLevel,20,"Rack device is null");
					if(rUid != null &&  rUid.trim().length() > 0)
					{
						// The setup steps run in order: GUID, then name, agent GUID and product
						// type, then addDevice. The database key is read only after addDevice, for
						// the status and association records.
						theRackDevice = new RackDevice();
						theRackDevice.createNewGuid();


						// Naming example: rackName "Lab_Rack" with rUid "7" gives "Lab_Rack" if
						// that name is free, and "Lab_Rack_7" if another device already holds it.
						if(rackName != null  && rackName.trim().length() > 0)
						{
							Device otherRackDevice = Device.getDeviceByName(rackName);
							if (otherRackDevice != null)
							{
								// Name the device rackName_rUid
								theRackDevice.setDeviceName(rackName + "_" + rUid);
							}
							else
							{
								theRackDevice.setDeviceName(rackName);
							}	
						}
						else
						{
							// With no usable rack name, the name falls back to the GUID form, for
							// example "Rack_7".
							theRackDevice.setDeviceName("Rack_" + rUid);
						}

						// This GUID is what the lookup at the top of the method matches on later
						// calls.
						theRackDevice.setDeviceGuid("Rack_"+rUid);
						theRackDevice.setProductType(13);	
						// Inserts the rack device. The key used by the status and association
						// calls below is read after this call.
						theRackDevice.addDevice();

						// set status unknown until we know otherwise
						NodeStatus nodeStatus = new NodeStatus(theRackDevice.getDeviceDbKey());
						nodeStatus.getStatusValues().put(statusSrcPing,
						DeviceStatusType.UNKNOWN);         
						// Saves the UNKNOWN ping status so the new rack shows a status before
						// anything polls it.
						NodeStatusManager.getDefaultManager().update(nodeStatus);

						// Only a newly created rack gets its association record fetched and its
						// topology tree initialized from its key. theRackNodeAssociations stays
						// null for a rack that already existed.
						theRackNodeAssociations = myNodeAssociationsManager.getNodeAssociations(theRackDevice.getDeviceDbKey());
						theRackNodeAssociations.initializeTopologyTree(theRackDevice.getDeviceDbKey());
						this.theRackDevice = theRackDevice;
						DebugOutput.log(myDebugLevel,20,"Created the new rack device " + theRackDevice.getDeviceName());

					}
				}
				// Links the enclosure only when the caller passed a device of product type 14. Any
				// other device, or null, skips linking and leaves the field unchanged.
				if( theEnclDevice != null && theEnclDevice.getProductType() == 14)
				{
					NodeAssociations theEnclNodeAssociations =	myNodeAssociationsManager.getNodeAssociations(theEnclDevice.getDeviceDbKey());
					// Adds an EnclosureToRack association, marks the enclosure as contained, sets
					// the rack as its parent, and saves the enclosure's associations at once.
					if(theRackDevice != null)
					{
						//add the two nodes to each other
						theEnclNodeAssociations.setTheAssociation(theEnclDevice.getDeviceDbKey(),theRackDevice.getDeviceDbKey(),"EnclosureToRack",false);
						theEnclNodeAssociations.setInContainer(true);
						theEnclNodeAssociations.setParent(theRackDevice.getDeviceDbKey());	
						myNodeAssociationsManager.update(theEnclNodeAssociations);
					}
					//update rack AssociationValuesTable
					this.theRackDevice = theRackDevice;
					// theRackNodeAssociations is non-null here only when the rack was created
					// earlier in this call.
					myNodeAssociationsManager.update(theRackNodeAssociations);

				}
							
		
			}
			catch(Exception ex)
			{
				// Any failure is logged with its stack trace and the method returns normally, so
				// callers cannot tell success from failure.
				DebugOutput.log(myDebugLevel, 5,
							"Exception in storing rack information for device" + device.getDeviceName()
							+ " " + ex);
				myDebugLevel.exception(ex);
			}
		
		}
		/** This method stores Enclosure Information into the database */
		public void storeEnclosureInformation(Vector enclosureInfo, int maxNumBlades, int switchesPresent, String rackName,String rUid,boolean createMToEAssoc)
		{
			// Delegates with a default grid of 0 columns by 1 row for callers that give no blade
			// layout.
			storeEnclosureInformation(enclosureInfo, maxNumBlades,switchesPresent, rackName,rUid, createMToEAssoc, 0, 1);
			return;
		}
		/**
		 * Reads the enclosure from a Vector with at least nine String entries: 0 UUID, 1 name, 4
		 * the "has server blades" flag, 8 serial number. A shorter vector or a null entry throws,
		 * and the outer catch logs it.
		 */
		public void storeEnclosureInformation(Vector enclosureInfo, int maxNumBlades, int switchesPresent,
		                                      String rackName,String rUid, boolean createMToEAssoc, int maxNumBladesXDir, int maxNumBladesYDir)
		{
			try
	   	{
				// Each value is trimmed before use, so surrounding spaces never reach the lookups
				// or the names.
				String enclUUID 	= ((String) enclosureInfo.elementAt(0)).trim();
				String enclName 	= ((String)enclosureInfo.elementAt(1)).trim();
				String hasServerBlades = ((String)enclosureInfo.elementAt(4)).trim();
				String enclSerialNumber = ((String) enclosureInfo.elementAt(8)).trim();

				DebugOutput.log(myDebugLevel, 35, "Encl Serial num : \'" + enclUUID + "\'");
				DebugOutput.log(myDebugLevel, 35, "ENclosure Name : \'" + enclName + "\'");
				DebugOutput.log(myDebugLevel, 35, "Has Server Blades  : "+ hasServerBlades);

				Device   theEnclDevice = null;
				NodeAssociations theEnclNodeAssociations = null;

				// if theres whitespace in the name, remove it
				if (enclName != null)
					enclName = validateName(enclName);

				// Nothing is stored unless element 4 is "true", ignoring case. In any other case
				// theEnclDevice stays null and the method only logs.
				if (hasServerBlades != null && hasServerBlades.equalsIgnoreCase("true"))
				{
					// The UUID is tried first as an agent GUID. A missing device, or one with a
					// product type other than 14, falls back to a lookup by serial number.
					theEnclDevice = Device.getDeviceByAgentGuid(enclUUID);
					// If the UUID found no enclosure, the serial number is tried next.
					if( (theEnclDevice == null) || (theEnclDevice.getProductType() != 14) )
					{
						// A result of 0 means no enclosure is associated with this serial number.
						// Any other value is the existing enclosure's database key.
						int theEnclDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(enclSerialNumber,14);
						// The lookup runs even when the key is 0. Its result is replaced by a new
						// enclosure unless the serial number is blank, in which case it is kept.
						theEnclDevice = Device.getDeviceById(new Integer(theEnclDeviceKey));
						// Found by serial number: the blade grid sizes are refreshed, and a rename
						// uses the serial number as its suffix, so "Encl_A" becomes "Encl_A_SN9"
						// if the plain name is taken.
						if( theEnclDeviceKey != 0 )
						{
							theEnclNodeAssociations = myNodeAssociationsManager.getNodeAssociations(theEnclDeviceKey);
							theEnclNodeAssociations.setMaxNumItems(maxNumBlades);
							theEnclNodeAssociations.setMaxNumItemsXDir(maxNumBladesXDir);
							theEnclNodeAssociations.setMaxNumItemsYDir(maxNumBladesYDir);
							DebugOutput.log(myDebugLevel, 20,"Enclosure Device is already there in the dB " + theEnclDevice.getDeviceName());
							
							// Follows the same rule as the rack rename: skip if the stored name
							// already equals the plain or suffixed form, ignoring case, or if the
							// new name is blank. The container table row is then updated with the
							// new enclosure name.
							if((theEnclDevice.getDeviceName() != null)&&(enclName != null)
							     && ( !theEnclDevice.getDeviceName().equalsIgnoreCase(enclName))
								 && (enclName.trim().length() > 0)
								 && ( !theEnclDevice.getDeviceName().equalsIgnoreCase(enclName + "_" + enclSerialNumber)) ) 
							{
								// If another device already has this name, append the serial number
								Device otherDevice = Device.getDeviceByName(enclName);
								if (otherDevice != null)
								{
									// Name the device enclName_serialNumber
									theEnclDevice.setDeviceName(enclName + "_"+ enclSerialNumber);
								}
								else
								{
									theEnclDevice.setDeviceName(enclName);
								}	
								theEnclDevice.update();
								theEnclDevice.updateDevContainerAndRole( "",theEnclDevice.getDeviceName() );  //update dataTable
							}
						}
						else // theEnclDeviceKey == 0
						{
							// A new enclosure is created only when a serial number is available.
							// Otherwise no enclosure is stored.
							if( enclSerialNumber != null && enclSerialNumber.trim().length() > 0)
							{
								theEnclDevice = new EnclosureDevice();
								theEnclDevice.createNewGuid();
                          
								DebugOutput.log(myDebugLevel,10, "New ENclosure Device Created: " + theEnclDevice.getDeviceDbKey());							
									
								// The GUID is the UUID when one is given, and the serial number
								// otherwise. The same value becomes the suffix for the name, so
								// the GUID and name suffix always agree for a new enclosure.
								if((enclUUID != null) && (enclUUID.trim().length() > 0) )
								{
									useThisIdForNamingEnclosures = enclUUID;
									theEnclDevice.setDeviceGuid(enclUUID);
								}
								else
								{
									useThisIdForNamingEnclosures = enclSerialNumber;
									theEnclDevice.setDeviceGuid(enclSerialNumber);
								}
									
								// Naming example: name "Encl_A" with UUID blank and serial "SN9"
								// gives "Encl_A", or "Encl_A_SN9" if that name is taken. With no
								// name it gives "Encl_SN9".
								if((enclName != null) && (enclName.trim().length() > 0) )
								{
									// If another device already has this name, append the id
									Device otherDevice = Device.getDeviceByName(enclName);
									if (otherDevice != null)
									{
										// Name the device enclName_id
										theEnclDevice.setDeviceName(enclName + "_"+ useThisIdForNamingEnclosures);
									}
									else
									{
										theEnclDevice.setDeviceName(enclName);
									}
								}
								else
									theEnclDevice.setDeviceName("Encl_"+useThisIdForNamingEnclosures);
								
								// The serial number is stored so that later getAssociatedDeviceKey
								// lookups by serial can find this enclosure.
								theEnclDevice.setSerialNumber(enclSerialNumber);
								theEnclDevice.setProductType(14);									
								theEnclDevice.setProductSubType(2);		// blade enclosure
								// Inserts the enclosure. Its key is used by the status and
								// association calls that follow.
								theEnclDevice.addDevice();

								// set status unknown until we know otherwise
								NodeStatus nodeStatus = new NodeStatus(theEnclDevice.getDeviceDbKey());
								nodeStatus.getStatusValues().put(statusSrcPing,
								DeviceStatusType.UNKNOWN);         
								NodeStatusManager.getDefaultManager().update(nodeStatus);
								
								// added max number of devices and slot info
								theEnclNodeAssociations =	myNodeAssociationsManager.getNodeAssociations(theEnclDevice.getDeviceDbKey());
								theEnclNodeAssociations.setMaxNumItems(maxNumBlades);
								theEnclNodeAssociations.setMaxNumItemsXDir(maxNumBladesXDir);
								theEnclNodeAssociations.setMaxNumItemsYDir(maxNumBladesYDir);										
								
								
								//update enclosure AssociationValuesTable
								if(rackName != null)
								{
									// The rack name is recorded in the container table only for a
									// new enclosure, and only when the caller supplied a rack
									// name.
									theEnclDevice.updateDevContainerAndRole( rackName,""); //update dataTable
									if( myDebugLevel.check(40))
									{
										DebugOutput.log(myDebugLevel, 40,
													"in RackEnclosureTopologyHandler.storeEnclosureInformation - setting RackName for enclosure: " +
													theEnclDevice.getDeviceName());
									}
								}	
									
								// Initializes the enclosure's topology tree from its key, so
								// devices added below have a tree to join.
								theEnclNodeAssociations.initializeTopologyTree(theEnclDevice.getDeviceDbKey());				
							
								DebugOutput.log(myDebugLevel, 10, "Device key for enclosure : " + theEnclDevice.getDeviceDbKey());													
							}
						}
					}
					else // the enclosure device is already there in the database
					{
						// Found directly by UUID: the grid sizes are refreshed as in the
						// serial-number branch.
						theEnclNodeAssociations =	myNodeAssociationsManager.getNodeAssociations(theEnclDevice.getDeviceDbKey());
						theEnclNodeAssociations.setMaxNumItems(maxNumBlades);
						theEnclNodeAssociations.setMaxNumItemsXDir(maxNumBladesXDir);
						theEnclNodeAssociations.setMaxNumItemsYDir(maxNumBladesYDir);										

						// The rename suffix here is the UUID, unlike the serial-number branch, so
						// the same enclosure can be suffixed differently depending on how it was
						// found.
						useThisIdForNamingEnclosures = enclUUID;
						DebugOutput.log(myDebugLevel, 20,"Enclosure Device is already there in the dB " + theEnclDevice.getDeviceName());						
						
						// If Device Name is not null and it is not same as the input name - update the device name in both the dB and the cache
						if((theEnclDevice.getDeviceName() != null)&&(enclName != null)
						     && ( !theEnclDevice.getDeviceName().equalsIgnoreCase(enclName)) 
							 && (enclName.trim().length() > 0) 
							 && ( !theEnclDevice.getDeviceName().equalsIgnoreCase( enclName + "_" + useThisIdForNamingEnclosures)) ) 
						{
							// If another device already has this name, append the id
							Device otherDevice = Device.getDeviceByName(enclName);
							if (otherDevice != null)
								theEnclDevice.setDeviceName(enclName + "_" + useThisIdForNamingEnclosures);
							else
								theEnclDevice.setDeviceName(enclName);
							
							theEnclDevice.update();
							theEnclDevice.updateDevContainerAndRole( "",theEnclDevice.getDeviceName() ); //update dataTable
						}
					}
					
					// Reached whenever some enclosure was resolved. The steps below attach the
					// handler's device and save both association records.
					if (theEnclDevice != null)
					{
						int myDeviceKey = device.getDeviceDbKey();
						int theEnclDeviceKey = theEnclDevice.getDeviceDbKey();

						DebugOutput.log(myDebugLevel,10, "The encl device is " + theEnclDeviceKey);
						// Product types 1 and 2 go into blade slots, but only when the device's
						// slot number is known, meaning not -1.
						if  ( device.getProductType() == 1 || device.getProductType() == 2 )
						{
							DebugOutput.log(myDebugLevel, 10,
											"Slot number for myNodeAssociations in storeenclosureinformation is " +
											myNodeAssociations.getSlotNumber());
							// The slot must be cleared before the new association is made, so a
							// different blade left in this slot is removed first.
							if( myNodeAssociations.getSlotNumber() != -1 )
							{
								// clear out any other device still registered in this slot
								removeOldAssociationsFromThisSlot(myDeviceKey, theEnclDeviceKey); 
			
								// Type 1 gets a ServerToEnclosure association and type 2 gets
								// DesktopToEnclosure. The device is then added to the enclosure's
								// topology tree and given the enclosure as its parent.
								if (device.getProductType() == 1) { 
	                                myNodeAssociations.setTheAssociation(myDeviceKey,theEnclDeviceKey,"ServerToEnclosure", false);
								}
	                            else if (device.getProductType() == 2) {
	                                myNodeAssociations.setTheAssociation(myDeviceKey,theEnclDeviceKey,"DesktopToEnclosure", false);
								}

								//update enclosure AssociationValuesTable
								theEnclNodeAssociations.addDeviceToTopologyTree(myDeviceKey);
								// Marks the device as contained and sets its parent in memory.
								// These changes are saved by the update of myNodeAssociations at
								// the end.
								myNodeAssociations.setInContainer(true);
								myNodeAssociations.setParent(theEnclDeviceKey);
							}
						}
						
						// Management processors (type 12) are linked only when createMToEAssoc is
						// true.
						if  ( device.getProductType() == 12 )
						{
							// Existing MgmtProcToEnclosure entries for this enclosure are deleted
							// first, so the new link replaces them instead of adding another one.
							if ( createMToEAssoc )	// only when there can be only one management processor per enclosure
							{
								myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(theEnclDeviceKey, "MgmtProcToEnclosure");								
								myNodeAssociations.setTheAssociation(myDeviceKey,theEnclDeviceKey,"MgmtProcToEnclosure", false); 							

								myNodeAssociations.setInContainer(true);
								myNodeAssociations.setParent(theEnclDeviceKey);	
							}
						}
						
						//update AssociationValuesTable
						theEnclNodeAssociations.setMaxNumItems(maxNumBlades);
						// The grid sizes, switch bits and source are set here for every branch, so
						// they are applied even when the enclosure was found by serial number.
						theEnclNodeAssociations.setSwitchApis(switchesPresent);
						theEnclNodeAssociations.setMaxNumItemsXDir(maxNumBladesXDir);
						theEnclNodeAssociations.setMaxNumItemsYDir(maxNumBladesYDir);
						theEnclNodeAssociations.setSource("Enclosure");
				
						
						// Links the enclosure to its rack before the two saves below.
						// storeRackInformation fetches and saves the enclosure's associations on
						// its own; the saves here store this method's copy and the device's.
						storeRackInformation(rackName,rUid,theEnclDevice);
						
						// Saves the enclosure's associations before the device's own.
						myNodeAssociationsManager.update(theEnclNodeAssociations);
						myNodeAssociationsManager.update(myNodeAssociations);
						
					}   // theEnclDevice != null
					
				} // (hasserverblades is true)
				
				// Reloads the enclosure's associations once every write is done, so the manager
				// reflects them.
				if(theEnclDevice != null)
					myNodeAssociationsManager.reLoadDeviceAssociations(theEnclDevice.getDeviceDbKey());
	
			}
			catch(Exception ex)
			{
				// Any failure, including a malformed vector, is logged and swallowed.
				DebugOutput.log(myDebugLevel, 5,
							"Exception in storing enclosure information for device" + device.getDeviceName()
							+ " " + ex);
				myDebugLevel.exception(ex);
			}
		}
		
		/** This method stores Enclosure Information into the database */
		public void storeEnclosureInformation(Vector enclosureInfo, boolean leftSwitchPresent, boolean rightSwitchPresent,String rackName,String rUid)
		{
			try
	   	{
			// A null or empty vector is ignored. A non-empty one must still have at least nine
			// entries, since element 8 is read.
			if(enclosureInfo ==null || enclosureInfo.size() == 0)
				return;
			// First check if the enclosure is already in the database
			NodeAssociations theRackNodeAssociations = null;
		  
			// Uses the same entry positions as the other variant (0 UUID, 1 name, 8 serial
			// number). The server-blade flag is not read here, so an enclosure is always resolved
			// or created.
			String enclUUID 	= ((String) enclosureInfo.elementAt(0)).trim();
			String enclName 	= ((String)enclosureInfo.elementAt(1)).trim();
			String enclSerialNumber = ((String) enclosureInfo.elementAt(8)).trim();

			DebugOutput.log(myDebugLevel, 35, "Encl Serial num : \'" + enclUUID + "\'");
			DebugOutput.log(myDebugLevel, 35, "ENclosure Name : \'" + enclName + "\'");			
			
			// if theres whitespace in the name, remove it
			if (enclName != null)
				enclName = validateName(enclName);
			
			Device   theEnclDevice = null;
			NodeAssociations theEnclNodeAssociations = null;
			


				// Resolution follows the other variant: UUID first, then serial number, then
				// creation when a serial number exists.
				theEnclDevice = Device.getDeviceByAgentGuid(enclUUID);
				if( (theEnclDevice == null) || (theEnclDevice.getProductType() != 14) )
				{
				// A key of 0 means no enclosure is linked to this serial number yet.
				int theEnclDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(enclSerialNumber,14);
				theEnclDevice = Device.getDeviceById(new Integer(theEnclDeviceKey));
				if( theEnclDeviceKey != 0 )
				{	
					// Found by serial number: unlike the other variant, the serial is also stored
					// in the naming field, so later callers that read the field see it.
					useThisIdForNamingEnclosures = enclSerialNumber;
					theEnclNodeAssociations   = myNodeAssociationsManager.getNodeAssociations(theEnclDeviceKey);
					DebugOutput.log(myDebugLevel, 20, "Enclosure Device is already there in the dB " + theEnclDevice.getDeviceName());

					if((theEnclDevice.getDeviceName() != null) && (enclName != null)
					   && 	(!theEnclDevice.getDeviceName().equalsIgnoreCase(enclName))
					   && (enclName.trim().length() > 0 ) 
					   && (!theEnclDevice.getDeviceName().equalsIgnoreCase(enclName + "_" +useThisIdForNamingEnclosures )) ) 
					{
						// If another device already has this name, append the id
						Device otherDevice = Device.getDeviceByName(enclName);
						if (otherDevice != null)
						{
							// Name the device enclName_id
							theEnclDevice.setDeviceName(enclName + "_"+ useThisIdForNamingEnclosures);
						}
						else
						{
							theEnclDevice.setDeviceName(enclName);
						}	
						theEnclDevice.update();
						theEnclDevice.updateDevContainerAndRole( "",theEnclDevice.getDeviceName() ); //update dataTable
					}
				}
				else
				{
					// A new enclosure needs a serial number. Unlike the other variant, no blade
					// grid sizes are set on it here.
					if( enclSerialNumber != null && enclSerialNumber.trim().length() > 0)
					{
						// The creation steps match the other variant: GUID from the UUID or the
						// serial number, name with an optional suffix, product type 14, subtype 2,
						// UNKNOWN status, then an initialized topology tree.
						theEnclDevice = new EnclosureDevice();
						theEnclDevice.createNewGuid();
                              
						DebugOutput.log(myDebugLevel,10, "New ENclosure Device Created: ");							
										
						if(enclUUID !=  null  && enclUUID.trim().length() > 0)
						{
							useThisIdForNamingEnclosures = enclUUID;
							theEnclDevice.setDeviceGuid(enclUUID);  
						}	
						else	
						{						
							useThisIdForNamingEnclosures = enclSerialNumber;
							theEnclDevice.setDeviceGuid(enclSerialNumber);
						}
									
										
						if((enclName !=  null  )  && (enclName.trim().length() > 0))
						{
							// If another device already has this name, append the id
							Device otherDevice = Device.getDeviceByName(enclName);
							if (otherDevice != null)
							{
								// Name the device enclName_id
								theEnclDevice.setDeviceName(enclName + "_"+ useThisIdForNamingEnclosures);
							}
							else
							{
								theEnclDevice.setDeviceName(enclName);
							}
						}
						else
							theEnclDevice.setDeviceName("Encl_"+useThisIdForNamingEnclosures);
									
						theEnclDevice.setSerialNumber(enclSerialNumber);
						theEnclDevice.setProductType(14);									
						theEnclDevice.setProductSubType(2);
						theEnclDevice.addDevice();

						// set status unknown until we know otherwise
						NodeStatus nodeStatus = new NodeStatus(theEnclDevice.getDeviceDbKey());
						nodeStatus.getStatusValues().put(statusSrcPing,DeviceStatusType.UNKNOWN);         
						NodeStatusManager.getDefaultManager().update(nodeStatus);
									
						// Fetched after addDevice, so the enclosure's key exists when its
						// association record is requested.
						theEnclNodeAssociations =	myNodeAssociationsManager.getNodeAssociations(theEnclDevice.getDeviceDbKey());										

															
						//update enclosure AssociationValuesTable
						if(rackName != null)
						{
							theEnclDevice.updateDevContainerAndRole( rackName,""); //update dataTable
							if( myDebugLevel.check(40))
							{
								DebugOutput.log(myDebugLevel, 40,
											"in RackEnclosureTopologyHandler.storeEnclosureInformation - setting RackName for enclosure: " +
											theEnclDevice.getDeviceName());
							}
						}	
										
						theEnclNodeAssociations.initializeTopologyTree(theEnclDevice.getDeviceDbKey());				
								
						DebugOutput.log(myDebugLevel, 10, "Device key for enclosure : " + theEnclDevice.getDeviceDbKey());													
					}
				}

			}
			else
			{
				// Found directly by UUID: the UUID becomes the rename suffix.
				useThisIdForNamingEnclosures = enclUUID;
				theEnclNodeAssociations   = myNodeAssociationsManager.getNodeAssociations(theEnclDevice.getDeviceDbKey());
				DebugOutput.log(myDebugLevel, 20, "Enclosure Device is already there in the dB " + theEnclDevice.getDeviceName());						
								
				// If Device Name is not null and it is not same as the input name - update the device name in both the dB and the cache
				if((theEnclDevice.getDeviceName() != null) &&  (enclName != null)
				     && (!theEnclDevice.getDeviceName().equalsIgnoreCase(enclName)) && (enclName.trim().length() > 0)
				   && (!theEnclDevice.getDeviceName().equalsIgnoreCase(enclName + "_" + useThisIdForNamingEnclosures)) ) 
				{
					// If another device already has this name, append the id
					Device otherDevice = Device.getDeviceByName(enclName);
					if (otherDevice != null)
					{
						// Name the device enclName_id
						theEnclDevice.setDeviceName(enclName + "_"+ useThisIdForNamingEnclosures);
					}
					else
					{
						theEnclDevice.setDeviceName(enclName);
					}	
					theEnclDevice.update();
					theEnclDevice.updateDevContainerAndRole( "",theEnclDevice.getDeviceName() ); //update dataTable
				}
			}
			
			if(theEnclDevice != null)
			{
				int myDeviceKey = device.getDeviceDbKey();
				int theEnclDeviceKey = theEnclDevice.getDeviceDbKey();
									
				// Only switches (product type 8) are attached to the enclosure by this variant.
				// Other device types just trigger the enclosure and rack updates.
				if(device.getProductType() == 8)
				{
					// Replaces the associations object given to the constructor with the manager's
					// copy for this device. That copy gets the SwitchToEnclosure link, and it is
					// what is saved at the end.
					myNodeAssociations  =	myNodeAssociationsManager.getNodeAssociations(myDeviceKey);
					myNodeAssociations.setTheAssociation(myDeviceKey,theEnclDeviceKey,"SwitchToEnclosure", false);

					//update enclosure AssociationValuesTable
					theEnclNodeAssociations.addDeviceToTopologyTree(myDeviceKey);
					myNodeAssociations.setInContainer(true);
					myNodeAssociations.setParent(theEnclDeviceKey);
				}
				
				
				// bit 2: left switch, bit 1: right switch
				int switchesPresent = 0;
				// The four cases cover every combination. For example, left present and right
				// absent gives 2, and both present gives 3.
				if (leftSwitchPresent && rightSwitchPresent)
					switchesPresent = 3;
				else if (leftSwitchPresent && !rightSwitchPresent)
					switchesPresent = 2;
				else if (!leftSwitchPresent && rightSwitchPresent)
					switchesPresent = 1;
				else if (!leftSwitchPresent && !rightSwitchPresent)
					switchesPresent = 0;
				
				DebugOutput.log(myDebugLevel,5,"LeftSwitchPresent in Rack enclosure topology handler : "  + leftSwitchPresent);
				DebugOutput.log(myDebugLevel,5,"RightSwitchPresent in rack enclosure topology handler : " + rightSwitchPresent);
				
				// Saves the switch bits as computed, without comparing them with earlier values.
				theEnclNodeAssociations.setSwitchApis(switchesPresent);
				theEnclNodeAssociations.setSource("Enclosure");		
					
				// After this call the field theRackDevice holds the rack just resolved, provided
				// the enclosure has product type 14 or a new rack was created.
				storeRackInformation(rackName,rUid,theEnclDevice);
				// The enclosure is added to the rack's topology tree without neighbor information.
				// storeTopologyInformation supplies neighbors separately.
				if( theRackDevice != null )
				{
					theRackNodeAssociations  =	myNodeAssociationsManager.getNodeAssociations(theRackDevice.getDeviceDbKey());
					if( theRackNodeAssociations != null)
					{
						// Adds the enclosure to the rack's tree and saves the rack's associations
						// at once.
						theRackNodeAssociations.addTreeNodeToTopologyTree(theEnclDevice,null,null);
						myNodeAssociationsManager.update(theRackNodeAssociations);
					}
				}
				// Saves the enclosure's associations before the switch's own.
				myNodeAssociationsManager.update(theEnclNodeAssociations);
				myNodeAssociationsManager.update(myNodeAssociations);
					
			}
				
			// Reloads the enclosure's associations after all writes.
			if(theEnclDevice != null)
				myNodeAssociationsManager.reLoadDeviceAssociations(theEnclDevice.getDeviceDbKey());

		}
		catch(Exception ex)
		{
			DebugOutput.log(myDebugLevel, 5,
						"Exception in storing enclosure information for device" + device.getDeviceName()
						+ " " + ex);
			myDebugLevel.exception(ex);
		}
		}
		
			/** 
		* This method stores the entire topology of enclosures and 
		* creates the neighbor entries between enclosures in the rackTopology Table,
		* and also sets up the topologyTree nodes for the rack
		*/
		public void storeTopologyInformation(Vector topology, Device theRackDevice)
		{
			try
			{
			// Each element of topology is a Vector of eleven Strings: 0 UUID, 1 name, 2 and 3 top
			// and bottom neighbor names, 4 and 5 the server- and power-blade flags, 6 and 7
			// neighbor UUIDs, 8 serial number, 9 and 10 neighbor serial numbers. The "left"
			// entries are used as the top neighbor and the "right" entries as the bottom. The
			// parameter theRackDevice shadows the field.
			String enclUUID  = null;
			String enclName = null;
			String enclSerialNumber = null;
		       	String leftNeighborName = null;
			String leftNeighborUUID = null;
			String leftNeighborSerNo = null;
			String rghtNeighborName = null;
			String rghtNeighborUUID = null;
			String rghtNeighborSerNo = null;
			String hasServerBlades = null;
			String hasPowerBlades = null;
			
			Vector topologyElement = null;
			 DebugOutput.log(myDebugLevel, 20, "CREATING AND STORING TOPOLOGY INFORMATION");
			 DebugOutput.log(myDebugLevel, 20,"\n*******************************************************************************************************************\n");
			 DebugOutput.log(myDebugLevel, 20,"TOPOLOGY Vector Size : " + topology.size());
			 
			NodeAssociations theEnclNodeAssociations = null;
	
			// Enclosures are processed in list order. Each iteration writes its own row and may
			// also rewrite rows of neighbors that earlier iterations wrote.
			for(int i = 0; i < topology.size(); i++)
			{
				// Only the UUID, name and serial entries are trimmed. The neighbor names and blade
				// flags are used as given.
				topologyElement = ( Vector) topology.elementAt(i);
				enclUUID 			= ((String) topologyElement.elementAt(0)).trim(); 
				enclName 			= ((String)topologyElement.elementAt(1)).trim();
			
				if (enclName != null)
					enclName = validateName(enclName);
				// Neighbor names are not passed through validateName, so a neighbor created here
				// keeps any spaces in its name.
				leftNeighborName 	= (String) topologyElement.elementAt(2);  
				rghtNeighborName 	= (String) topologyElement.elementAt(3);
				hasServerBlades     	= (String) topologyElement.elementAt(4);
				hasPowerBlades 			= (String) topologyElement.elementAt(5);
				leftNeighborUUID 	= ((String) topologyElement.elementAt(6)).trim();  
				rghtNeighborUUID 	= ((String) topologyElement.elementAt(7)).trim();
				enclSerialNumber	= ((String)topologyElement.elementAt(8)).trim();
				leftNeighborSerNo	= ((String)topologyElement.elementAt(9)).trim();
				rghtNeighborSerNo	= ((String)topologyElement.elementAt(10)).trim();
				

				DebugOutput.log(myDebugLevel, 20, "Enclosure UUID. [" + i + "] is " + enclUUID);
				DebugOutput.log(myDebugLevel, 20, "Enclosure Name [" + i + "] is " + enclName);
				DebugOutput.log(myDebugLevel, 20, "Top Neighbor Name [" + i + "] is " +  leftNeighborName);
				DebugOutput.log(myDebugLevel, 20, "Bottom Neighbor Name [" + i + "] is " + rghtNeighborName);

			       DebugOutput.log(myDebugLevel, 20, "Has Server Blades [" + i + "] is " + hasServerBlades);
				DebugOutput.log(myDebugLevel, 20, "Has Power Blades [" + i + "] is " + hasPowerBlades);
				
				DebugOutput.log(myDebugLevel, 20, "Top Neighbor serial No. : [" + i + "] is " +  leftNeighborUUID);
				DebugOutput.log(myDebugLevel, 20, "Bottom neighbor serial no. [" + i + "] is " + rghtNeighborUUID);
 

				// creates the enclosure Devices if not already there 
					Device theEnclosure = getEnclosureDevice(enclUUID,enclSerialNumber,enclName, hasServerBlades, hasPowerBlades, theRackDevice);
					// Neighbors are resolved with null blade flags. An existing neighbor's subtype
					// is left unchanged, and a new one defaults to subtype 2.
					Device itsTopNeighbor = getEnclosureDevice(leftNeighborUUID,leftNeighborSerNo,leftNeighborName,null,null, theRackDevice);
					// A neighbor comes back null when no device matches it and its serial number
					// is blank. The branches below treat null as "no neighbor on that side".
					Device itsBottomNeighbor = getEnclosureDevice(rghtNeighborUUID,rghtNeighborSerNo,rghtNeighborName,null,null, theRackDevice);
					
					// A null enclosure, meaning nothing matched and it had no serial number, is
					// skipped with a log line.
					if ( theEnclosure != null)
					{							

						theEnclNodeAssociations = myNodeAssociationsManager.getNodeAssociations(theEnclosure.getDeviceDbKey());
						Vector children = new Vector(1);
						
						/*
						The bogus devKey (non existent deviceKey) is used as a dummy argument for the topmost/bottommost enclosure if no neighbors exist
						*/
						if ( itsTopNeighbor == null && itsBottomNeighbor == null)
						{
							// No neighbors on either side: both columns become -1. The two cut
							// calls then clear any back-links that the old neighbors, taken from
							// the association record, still hold to this enclosure.
							storeNeighborInfoInDb(theEnclosure.getDeviceDbKey(),BOGUS_DEVKEY,BOGUS_DEVKEY,NEITHER_NEIGHBOR_EMPTY);
							// get links from old neighbors (if there are any) and cut them
							cutOldNeighborLink(theEnclosure, true);
							// Clears the old bottom neighbor's back-link, if any.
							cutOldNeighborLink(theEnclosure, false);
						}
						else if( itsTopNeighbor == null && itsBottomNeighbor != null)
						{
							// No top neighbor, so this enclosure is marked topmost. A bottom
							// neighbor with no devices in it gets its back-link written and is
							// moved to this rack if needed.
							storeNeighborInfoInDb(theEnclosure.getDeviceDbKey(),BOGUS_DEVKEY,itsBottomNeighbor.getDeviceDbKey(),NEITHER_NEIGHBOR_EMPTY);
							theEnclNodeAssociations.setTopMostItem(true);
							// getAllDevsInContainer returning an empty Vector is taken to mean the
							// neighbor enclosure holds no devices.
							children = myNodeAssociationsManager.getAllDevsInContainer(itsBottomNeighbor.getDeviceDbKey());
							if (children.size() == 0)
							{
								// bottom enclosure is empty - fix the empty neighbor 
								if( myDebugLevel.check(40))
									DebugOutput.log(myDebugLevel, 40,"in storeTopologyInformation - bottom enclosure empty (top null): " + itsBottomNeighbor.getDeviceName());
								fixEmptyNeighbor( theEnclosure, itsBottomNeighbor, true );		// true - fixing the empty bottom neighbor
							}
							
							// get link from old neighbor (if there was one) and cut it
							cutOldNeighborLink(theEnclosure, true);
						}
						else if ( itsBottomNeighbor == null && itsTopNeighbor != null)
						{
							// This mirrors the case above: no bottom neighbor, so the enclosure is
							// marked bottommost, and an empty top neighbor is fixed.
							storeNeighborInfoInDb(theEnclosure.getDeviceDbKey(),itsTopNeighbor.getDeviceDbKey(),BOGUS_DEVKEY,NEITHER_NEIGHBOR_EMPTY);
							theEnclNodeAssociations.setBottomMostItem(true);
							children = myNodeAssociationsManager.getAllDevsInContainer(itsTopNeighbor.getDeviceDbKey());
							if (children.size() == 0)
							{
								// top enclosure is empty - fix the empty neighbor 
								if( myDebugLevel.check(40))
									DebugOutput.log(myDebugLevel, 40,"in storeTopologyInformation - top enclosure empty (bottom null): " + itsTopNeighbor.getDeviceName());
								fixEmptyNeighbor( theEnclosure, itsTopNeighbor, false );		// false - fixing the empty top neighbor
							}

							// get link from old neighbor (if there was one) and cut it
							cutOldNeighborLink(theEnclosure, false);
						}
						else
						{
							// Both neighbors present: both columns are written, and each neighbor
							// that holds no devices is fixed separately. No old link is cut in
							// this case.
							storeNeighborInfoInDb(theEnclosure.getDeviceDbKey(),itsTopNeighbor.getDeviceDbKey(),
										itsBottomNeighbor.getDeviceDbKey(),NEITHER_NEIGHBOR_EMPTY);
							children = myNodeAssociationsManager.getAllDevsInContainer(itsTopNeighbor.getDeviceDbKey());
							if (children.size() == 0)
							{
								// top enclosure is empty - fix the empty neighbor 
								if( myDebugLevel.check(40))
									DebugOutput.log(myDebugLevel, 40,"in storeTopologyInformation - top enclosure empty: " + itsTopNeighbor.getDeviceName());
								fixEmptyNeighbor( theEnclosure, itsTopNeighbor, false );		// false - fixing the empty top neighbor
							}
							children = myNodeAssociationsManager.getAllDevsInContainer(itsBottomNeighbor.getDeviceDbKey());
							if (children.size() == 0)
							{
								// bottom enclosure is empty - fix the empty neighbor 
								if( myDebugLevel.check(40))
									DebugOutput.log(myDebugLevel, 40,"in storeTopologyInformation - bottom enclosure empty: " + itsBottomNeighbor.getDeviceName());
								fixEmptyNeighbor( theEnclosure, itsBottomNeighbor, true );		// true - fixing the empty bottom neighbor
							}
						}
	
						DebugOutput.log(myDebugLevel, 20, "Getting ready to store the neighbor info in dB");
		
						// add the neighbor devices to the neighbors of the theEnclosure Devices 
						if(itsTopNeighbor != null)
							theEnclNodeAssociations.setTopNeighborDeviceKey(itsTopNeighbor.getDeviceDbKey());
			
						if(itsBottomNeighbor != null)
							theEnclNodeAssociations.setBottomNeighborDeviceKey(itsBottomNeighbor.getDeviceDbKey());
	
						// Neighbor keys are copied onto the association object only for sides that
						// have a neighbor. An absent side keeps its previous key there, although
						// the table row now holds -1.
						if(theRackDevice != null)
						{
							NodeAssociations theRackNodeAssociations  =	myNodeAssociationsManager.getNodeAssociations(theRackDevice.getDeviceDbKey());
							if( theRackNodeAssociations != null )
							{
								// Adds the enclosure to the rack's topology tree together with its
								// resolved neighbors, which may be null.
								theRackNodeAssociations.addTreeNodeToTopologyTree(theEnclosure,itsTopNeighbor,itsBottomNeighbor);
							}
						}
					}
					else
					{
						DebugOutput.log(myDebugLevel,20, "The middle enclosure is null : ");
					}
			}
			// Only when a neighbor row was changed or an enclosure was moved to another rack
			// during this call or an earlier one on this instance.
			if(hasTopologyChanged && theRackDevice != null )
			{
				// The rack's associations are reloaded first, so the name rewrite below sees the
				// current members of the rack.
				NodeAssociationsManager.getDefaultManager().reLoadDeviceAssociations(theRackDevice.getDeviceDbKey());
				// Have to update the RackName and the EnclosureName fields in dev ContainerAndRole
				updateDevContainerAndRoleNames(theRackDevice);
			} 
		}
		catch(Exception e)
		{
			myDebugLevel.exception(e);
		}
		}


	/**
	 * Returns the rack last recorded by storeRackInformation, or null if none has been recorded
	 * yet.
	 */
	public Device getTheRackDevice()
	{
		return theRackDevice;
	}
			
	/** If a different device is still registered in this blade's slot of the enclosure,
	 * removes the devices in the slots this blade uses from the topology and the database
	 * before the new blade is added */
		private void removeOldAssociationsFromThisSlot( int newDeviceKey, int theEnclDeviceKey )
		{		
			// The blade's starting slot and its width both come from the handler's own
			// associations. For example, slot 3 with 2 slots used covers slots 3 and 4.
			int numSlotsUsed = myNodeAssociations.getNumBladeSlotsUsed();
			int slotNumber = myNodeAssociations.getSlotNumber();
			Device tmpDevice;
			
			// Fetches the enclosure's associations. If the manager returns null, nothing is
			// removed.
			NodeAssociations theEnclDeviceNodeAssociations   = myNodeAssociationsManager.getNodeAssociations(theEnclDeviceKey);
			
			if (theEnclDeviceNodeAssociations != null)
			{	
				// Only the starting slot decides whether anything is removed. If it is empty, or
				// holds the new device already, later slots are left alone even when they are
				// occupied.
				tmpDevice = theEnclDeviceNodeAssociations.getDeviceBySlotNumber( slotNumber );

				myDebugLevel.log(10,"IN REMOVE OLD ASSOCIATIONS for " + theEnclDeviceKey);			
				myDebugLevel.log(10,"Slot number - " + slotNumber);			
				myDebugLevel.log(10,"Number of slots used - " + numSlotsUsed);			
				myDebugLevel.log(10,"Current device over there - " + tmpDevice);			
				myDebugLevel.log(10,"New device wanting to be in that slot - " + newDeviceKey);
					
				// Removal happens only when the starting slot holds a device other than the new
				// one.
				if (( tmpDevice != null ) && ( tmpDevice.getDeviceDbKey() != newDeviceKey ))
				{
					// Walks every slot the new blade will span, for example 3 and 4, and removes
					// each device found there.
					for(int i = slotNumber;i < slotNumber+numSlotsUsed;i++)
					{
						tmpDevice = theEnclDeviceNodeAssociations.getDeviceBySlotNumber( i );
						if( tmpDevice != null )
						{
	                        // Each device is removed both through the manager and from the
	                        // enclosure's in-memory associations, so the two views stay
	                        // consistent.
	                        myNodeAssociationsManager.removeBladeFromTopology(tmpDevice.getDeviceDbKey());
							theEnclDeviceNodeAssociations.removeBladeFromTopology(tmpDevice.getDeviceDbKey());
						}
					}
				}
			}
		}
	
	
	/**
	 * Used for a neighbor enclosure that holds no devices. The neighbor's row is written to point
	 * back at theEnclosure, and the neighbor is moved to theEnclosure's rack when their parents
	 * differ.
	 */
	private void fixEmptyNeighbor(Device theEnclosure, Device emptyNeighbor, boolean emptyNeighborOnBottom)
	{
		// to fix:
		// 1. add link from empty neighbor to enclosure
		// 2. move empty neighbor to the enclosure's rack
		NodeAssociations theEnclosureNodeAssociations = myNodeAssociationsManager.getNodeAssociations(theEnclosure.getDeviceDbKey());
		// Both association records are fetched before any writes, so the parents compared below
		// are the ones held before this call.
		NodeAssociations emptyNeighborNodeAssociations = myNodeAssociationsManager.getNodeAssociations(emptyNeighbor.getDeviceDbKey());

		if( myDebugLevel.check(35))
			DebugOutput.log(myDebugLevel, 35,"in fixEmptyNeighbor - enclosure: " + theEnclosure.getDeviceName() + 
							" emptyNeighbor: " + emptyNeighbor.getDeviceName() + " bottom: " + new Boolean(emptyNeighborOnBottom));

		// add link from empty neighbor to encl		
		if (emptyNeighborOnBottom)
			storeNeighborInfoInDb(emptyNeighbor.getDeviceDbKey(),theEnclosure.getDeviceDbKey(),BOGUS_DEVKEY,BOTTOM_NEIGHBOR_EMPTY);
		else
			storeNeighborInfoInDb(emptyNeighbor.getDeviceDbKey(),BOGUS_DEVKEY,theEnclosure.getDeviceDbKey(),TOP_NEIGHBOR_EMPTY);

		// if the enclosure's rack is not the empty enclosure's rack, the empty enclosure's rack is wrong
		Device theEnclRack = theEnclosureNodeAssociations.getParent();
		// The rack move needs a parent on both sides. If either enclosure has none, only the
		// back-link is written.
		Device theEmptyRack = emptyNeighborNodeAssociations.getParent();

		// Only when both parents are known and their keys differ is the empty enclosure moved to
		// theEnclosure's rack.
		if ( (theEnclRack != null) && (theEmptyRack != null) ) 
		{
			if ( theEnclRack.getDeviceDbKey() != theEmptyRack.getDeviceDbKey() ) 
			{
				Device rackDev = theEnclRack;
				if (rackDev != null)
				{
					if( myDebugLevel.check(35))
						DebugOutput.log(myDebugLevel, 35,"in fixEmptyNeighbor - setting new rack association for enclosure: " + emptyNeighbor.getDeviceName());
					// The move is recorded three ways: a new rack through the manager, a new
					// parent on the empty enclosure's associations, and a save of those
					// associations. It then flags the topology as changed, which triggers the
					// reload and name rewrite in storeTopologyInformation.
					myNodeAssociationsManager.setNewRack(emptyNeighbor.getDeviceDbKey(),rackDev.getDeviceDbKey());
					emptyNeighborNodeAssociations.setParent(rackDev.getDeviceDbKey());
					myNodeAssociationsManager.update( emptyNeighborNodeAssociations );
					hasTopologyChanged = true;
				}
			}
			else
			{
				// The same-rack case only logs, when detailed logging is on.
				if( myDebugLevel.check(35) && (theEnclosureNodeAssociations.getParent() != null) && (emptyNeighborNodeAssociations.getParent() != null) )
					DebugOutput.log(myDebugLevel, 35,"in fixEmptyNeighbor - both enclosures have same rack" +
										" - enclosure: " + theEnclosure.getDeviceName() +
										" (" + (new Integer (theEnclosureNodeAssociations.getParent().getDeviceDbKey())).intValue() + ")" +
										" empty encl.: " + emptyNeighbor.getDeviceName() +
										" (" + (new Integer (emptyNeighborNodeAssociations.getParent().getDeviceDbKey())).intValue() + ")");
			}
		}	
	}


	
	/**
	 * topNeighbor selects which side to cut. The old neighbor key comes from the enclosure's
	 * association record, not from the rackTopology row, so the cut still works after the row has
	 * been overwritten.
	 */
	private void cutOldNeighborLink(Device enclDev, boolean topNeighbor)
	{
		// Stays -1 unless the association record holds a neighbor key. -1 means there is nothing
		// to cut.
		int neighborKey = BOGUS_DEVKEY;
		Device neighborDev = null;
		// if the enclosure had a neighbor, cut the link between neighbor and encl
		NodeAssociations theEnclDevNodeAssociations = myNodeAssociationsManager.getNodeAssociations(enclDev.getDeviceDbKey());
			
		// Example: enclosure 50 had top neighbor 40, and 40's bottom neighbor is 50. Row 50 gets
		// its Left column set to -1, and row 40 gets its Right column set to -1. If 40's bottom
		// neighbor were now 60, row 40 would be left alone.
		if (topNeighbor) {
			// The old top neighbor key, read from the association record.
			neighborKey = theEnclDevNodeAssociations.getTopNeighborDeviceKey();
			neighborDev = Device.getDeviceById(new Integer (neighborKey));

			// Nothing is cut when the enclosure had no top neighbor on record.
			if (neighborKey != BOGUS_DEVKEY) {
				NodeAssociations theNeighborNodeAssociations = (neighborDev != null) ? myNodeAssociationsManager.getNodeAssociations(neighborKey) : null;
			
				// if enclosure had a top neighbor, remove link from enclosure to top neighbor 
				storeNeighborInfoInDb(enclDev.getDeviceDbKey(),BOGUS_DEVKEY,BOGUS_DEVKEY,BOTTOM_NEIGHBOR_EMPTY);
				
				// cut old link from old neighbor
				if ( neighborDev != null )
					if ( theNeighborNodeAssociations.getBottomNeighborDeviceKey() == enclDev.getDeviceDbKey() )
						storeNeighborInfoInDb(neighborKey, BOGUS_DEVKEY, BOGUS_DEVKEY, TOP_NEIGHBOR_EMPTY);
			}
		}
		else {
			// This mirrors the top case: row enclDev gets its Right column cleared, and the old
			// bottom neighbor's Left column is cleared only if it still points at enclDev.
			neighborKey = theEnclDevNodeAssociations.getBottomNeighborDeviceKey();
			neighborDev = Device.getDeviceById(new Integer (neighborKey));

			// Nothing is cut when no bottom neighbor is on record.
			if (neighborKey != BOGUS_DEVKEY) {
				NodeAssociations theNeighborNodeAssociations = (neighborDev != null) ? myNodeAssociationsManager.getNodeAssociations(neighborKey) : null;
		
				// if encl had a bottom neighbor, remove link from enclosure to bottom neighbor
				storeNeighborInfoInDb(enclDev.getDeviceDbKey(),BOGUS_DEVKEY,BOGUS_DEVKEY,TOP_NEIGHBOR_EMPTY);
				
				// cut old link from old neighbor
				if( myDebugLevel.check(35) && (neighborDev != null) )
					DebugOutput.log(myDebugLevel, 35,"in cutOldNeighborLink - bottom neighbor: " + neighborDev + 
								    " neighbor's top neighbor: " + theNeighborNodeAssociations.getTopNeighborDeviceKey());
				// The neighbor's own row is cleared only if the neighbor device still exists and
				// still points back at this enclosure.
				if ( neighborDev != null )
					if ( theNeighborNodeAssociations.getTopNeighborDeviceKey() == enclDev.getDeviceDbKey() )
						storeNeighborInfoInDb(neighborKey, BOGUS_DEVKEY, BOGUS_DEVKEY, BOTTOM_NEIGHBOR_EMPTY);
			}
		}
	}


	/**
	 * Rewrites the RackName of every devContainerAndRole row matched for the rack, then the
	 * EnclosureName of the rows matched for each enclosure in the rack. One connection is used for
	 * all the updates.
	 */
	public void updateDevContainerAndRoleNames(Device rackDev){
		String rackName = rackDev.getDeviceName();
		StringBuffer sqlStr = new StringBuffer(250);
		Statement myStatement = null;
		Connection myConnection = null;

		// The single ? is the new name. DeviceByRackDataObject.buildSQLQuery appends the
		// where-criteria for the given object.
		sqlStr.append ("update devContainerAndRole set RackName=? where ");

		// Criteria object for the rack: key, name, agent GUID and product type 13. The last two
		// arguments are null.
		RackEnclosureObject reObj = new RackEnclosureObject(new Integer(rackDev.getDeviceDbKey()), rackDev.getDeviceName(), 
							rackDev.getAgentGuid(), new Integer (13), null,null);
		
		if ( reObj != null )
		{
			// Appends to the same buffer that already holds the update prefix.
			DeviceByRackDataObject.buildSQLQuery(sqlStr, reObj, 0, false);
			if( myDebugLevel.check(35))
				DebugOutput.log(myDebugLevel, 35,"in updateDevContainerAndRoleNames - sqlStr: " + sqlStr.toString());		
		
			try 
			{
            	myConnection = DatabaseManager.getDefaultDatabase().getConnection("rackEnclosureTopologyHandler:updateDevContainerAndRoleNames");
				// The name is bound as a parameter and not concatenated into the SQL text.
				PreparedStatement rackStatement = myConnection.prepareStatement(sqlStr.toString());
				myStatement = rackStatement;
				// Parameter 1 is the rack's current device name.
				rackStatement.setString(1, rackName);
				rackStatement.executeUpdate();
				myStatement.close();
				myStatement = null;
				// Each element is an Integer device key. Only devices of product type 14 get their
				// enclosure name rewritten.
				Vector devsInRack = myNodeAssociationsManager.getAllDevsInContainer(rackDev.getDeviceDbKey());
	
				for (int i = 0; i < devsInRack.size(); i++) 
				{
					// Each device in the rack is loaded by key and its product type checked.
					Integer tmpDevKey = ( Integer ) devsInRack.elementAt(i);
					Device tmpDev = Device.getDeviceById(tmpDevKey);
					// enclosure
					if ( (tmpDev != null) && (tmpDev.getProductType() == 14) )
					{
						// Criteria object for this enclosure, built the same way as the rack's but
						// with product type 14.
						reObj = new RackEnclosureObject(new Integer(tmpDev.getDeviceDbKey()), tmpDev.getDeviceName(), 
									   tmpDev.getAgentGuid(), new Integer (14), null,null);
						if ( reObj != null ) 
						{
							// The buffer is cleared and refilled for each enclosure, so the rack's
							// statement text is never reused.
							sqlStr.setLength(0);
							sqlStr.append ("update devContainerAndRole set EnclosureName=? where ");
							DeviceByRackDataObject.buildSQLQuery(sqlStr, reObj, 0, false);
							PreparedStatement enclStatement = myConnection.prepareStatement(sqlStr.toString());
							myStatement = enclStatement;
							enclStatement.setString(1, tmpDev.getDeviceName());
							if( myDebugLevel.check(35))
								DebugOutput.log(myDebugLevel, 35,"in updateDevContainerAndRoleNames - sqlStr: " + sqlStr);		
							enclStatement.executeUpdate();
							myStatement.close();
						}
					}
				}
			}
			catch(SQLException e)
			{
				// Only SQLException is caught here. Other exceptions propagate to the caller after
				// the finally block.
				myDebugLevel.exception(e);
			}
			finally
			{	
            	// Gives back the connection and the last statement held, whether or not an update
            	// failed.
            	myNodeAssociationsManager.releaseConnections(myConnection, myStatement, null);
			}	
		}
				
	}
			
	/**
	 * Writes the rackTopology row for one enclosure. It inserts the row when none exists, and
	 * otherwise updates it only when the stored keys differ from the ones requested. neighborEmpty
	 * chooses which columns an update touches. An SQLException is swallowed without logging.
	 */
	public void storeNeighborInfoInDb(int theEnclDeviceKey, int topNeighbor, int bottomNeighbor, int neighborEmpty){

		Statement myStatement = null;
		Connection myConnection = null;
		ResultSet myResultSet = null;

		try 
		{
	  	myConnection = DatabaseManager.getDefaultDatabase().getConnection("rackEnclosureTopologyHandler:storeNeighborInfoInDb");
			myStatement = myConnection.createStatement();
			// The key is an int, so it is concatenated straight into the query.
			myResultSet = myStatement.executeQuery("select * from rackTopology where Encl_DeviceKey=" + theEnclDeviceKey);
		
			// An existing row leads to a conditional update, and a missing row leads to an insert.
			if( myResultSet.next() )
			{
					// Reads the first two columns of the row as the stored top and bottom keys.
					int tNeighbor = myResultSet.getInt(1);
					int bNeighbor = myResultSet.getInt(2);

					// only update the database if the neighbor key has changed
					if(tNeighbor != topNeighbor || bNeighbor != bottomNeighbor)
					{
						// The result set and statement are closed and set to null before a new
						// statement is created, so finally does not close them twice.
						myResultSet.close();
						myResultSet = null;
						myStatement.close();
						myStatement = null;
						// A fresh statement is used for the update.
						myStatement = myConnection.createStatement();
						String sqlStr = null;
						
						// if one neighbor is empty, only the other neighbor's column is modified
						if (neighborEmpty == TOP_NEIGHBOR_EMPTY)
							sqlStr = "update rackTopology set Right_Neighbor_DeviceKey=" + bottomNeighbor + "  where Encl_DeviceKey=" + theEnclDeviceKey;	
						else if (neighborEmpty == BOTTOM_NEIGHBOR_EMPTY)
							sqlStr = "update rackTopology set Left_Neighbor_DeviceKey=" + topNeighbor + "  where Encl_DeviceKey=" + theEnclDeviceKey;	
						else
							sqlStr = "update rackTopology set Right_Neighbor_DeviceKey=" + bottomNeighbor + ", Left_Neighbor_DeviceKey=" +	topNeighbor + "  where Encl_DeviceKey=" + theEnclDeviceKey;
						
						if( myDebugLevel.check(35))
							DebugOutput.log(myDebugLevel, 35,"in storeNeighborInfoInDb - query: " + sqlStr);							
						// Example: for a row of enclosure 50 with stored keys 40 and 60, a call
						// (50, 40, -1, NEITHER_NEIGHBOR_EMPTY) differs, so both columns are
						// rewritten. A call (50, 40, 60, ...) changes nothing.
						myStatement.executeUpdate(sqlStr);							  

						// Only an update of an existing row marks the topology as changed. The
						// insert below does not.
						hasTopologyChanged = true;
				  }
			}
			else
			{
				// No row exists yet, so one is inserted with the enclosure key, then the bottom
				// key, then the top key. The neighborEmpty mode is ignored here.
				myResultSet.close();
				myResultSet = null;
				myStatement.close();
				myStatement = null;
				myStatement = myConnection.createStatement();
				// A new row always sets both neighbor columns, even in a one-sided mode.
				myStatement.executeUpdate("insert into rackTopology values(" + theEnclDeviceKey + "," + bottomNeighbor + "," + topNeighbor + ")");
	  		}
		}
		catch(SQLException myException)
		{
			
		}
		finally
		{
			// Each resource is closed if still open, and close failures are ignored so the
			// connection is always released.
			if (myResultSet != null)
				try { myResultSet.close(); myResultSet = null; } catch (java.sql.SQLException myException) {}
			if (myStatement != null)
				try { myStatement.close(); myStatement = null;} catch (java.sql.SQLException myException) {}
			if (myConnection != null)
				try { DatabaseManager.getDefaultDatabase().releaseConnection(myConnection); } catch (java.sql.SQLException myException) {}
		}
	}


	/**
	 * Resolves an enclosure by UUID, then by serial number, creating it when neither matches and a
	 * serial number exists. Blank serial with no match returns null. Blade flags set the subtype:
	 * server "true" gives 2 and otherwise power "true" gives 3. Unlike the store methods, a UUID
	 * match is not checked for product type 14.
	 */
	public Device getEnclosureDevice(String enclUUID, String enclSerialNumber, String enclName , String hasServerBlades, String hasPowerBlades, Device theRackDevice)
	{
		Device theEnclDevice = null;
		int theEnclDeviceKey = 0;
		try
		{
		
		// A device found by UUID keeps its identity and only has its subtype adjusted in the else
		// branch at the end.
		theEnclDevice = Device.getDeviceByAgentGuid(enclUUID);
		if( theEnclDevice == null )
		{
			// 0 means no enclosure is associated with this serial number.
			theEnclDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(enclSerialNumber,14); 

			// No match by UUID or serial number, so one is created, but only if a serial number
			// exists.
			if( theEnclDeviceKey == 0)
			{
				// With a blank serial number nothing is created and the method returns null.
				if(enclSerialNumber != null && enclSerialNumber.trim().length() > 0)  
				{
					theEnclDevice = new EnclosureDevice();
					theEnclDevice.createNewGuid();
					DebugOutput.log(myDebugLevel,10, "New ENclosure Device Created: ");
                              		theEnclDevice.setSerialNumber(enclSerialNumber);
										
					// The GUID is the UUID when given, and the serial number otherwise. The same
					// value is the rename suffix, for example "Encl_B_SN4" or, with no name,
					// "Encl_SN4".
					if((enclUUID != null) && (enclUUID.trim().length() > 0) )
					{
						useThisIdForNamingEnclosures = enclUUID;
						theEnclDevice.setDeviceGuid(enclUUID);
					}
					else
					{
						useThisIdForNamingEnclosures = enclSerialNumber;
						theEnclDevice.setDeviceGuid(enclSerialNumber);
					}
										
					if((enclName != null) && (enclName.trim().length() > 0) )
					{
						// If another device already has this name, append the id
						Device otherDevice = Device.getDeviceByName(enclName);
						if (otherDevice != null)
						{
							// Name the device enclName_id
							theEnclDevice.setDeviceName(enclName + "_"+ useThisIdForNamingEnclosures);
						}
						else
						{
							theEnclDevice.setDeviceName(enclName);
						}
					}
					else
						theEnclDevice.setDeviceName("Encl_"+useThisIdForNamingEnclosures);
									
					// Subtype: with both flags null it defaults to 2. With a flag given it is 2
					// for server "true" and otherwise 3 for power "true". If neither flag is
					// "true", no subtype is set.
					theEnclDevice.setProductType(14);
															
					
					// defining if blade is a server or power blade
					if(hasServerBlades == null && hasPowerBlades == null)							
					{
						// default to a blade enclosure
						theEnclDevice.setProductSubType(2);
					}								

					else
					{
						if(hasServerBlades != null && (hasServerBlades.equalsIgnoreCase("true")))																
							theEnclDevice.setProductSubType(2);
									
						else if(hasPowerBlades != null && (hasPowerBlades.equalsIgnoreCase("true")))
							theEnclDevice.setProductSubType(3);
					}
								
					// Inserts the enclosure. The key is read right after this.
					theEnclDevice.addDevice();	

					// The key is read after addDevice and used for the status and association
					// records.
					theEnclDeviceKey = theEnclDevice.getDeviceDbKey();
											
					// set status unknown until we know otherwise
					NodeStatus nodeStatus = new NodeStatus(theEnclDeviceKey);
					nodeStatus.getStatusValues().put(statusSrcPing, DeviceStatusType.UNKNOWN);         
					NodeStatusManager.getDefaultManager().update(nodeStatus);
										
					// Unlike the store methods, a new enclosure is marked as contained and given
					// source "Enclosure" here, and its associations are saved inside this method.
					NodeAssociations theEnclNodeAssociations =	myNodeAssociationsManager.getNodeAssociations(theEnclDeviceKey);
					theEnclNodeAssociations.initializeTopologyTree(theEnclDeviceKey);
					// Marks the new enclosure as contained in memory. It is saved by the update
					// call below.
					theEnclNodeAssociations.setInContainer(true);
					theEnclNodeAssociations.setSource("Enclosure");
										
					//update rack Topology TreeNode AssociationValuesTable
					if(theRackDevice != null)
					{
						// When a rack is given, the enclosure gets it as parent, an
						// EnclosureToRack association, and the rack's name in the container table.
						theEnclNodeAssociations.setParent(theRackDevice.getDeviceDbKey());
						theEnclNodeAssociations.setTheAssociation(theEnclDeviceKey, theRackDevice.getDeviceDbKey(),"EnclosureToRack",false);

						theEnclDevice.updateDevContainerAndRole( theRackDevice.getDeviceName(),""); // update dataTable
						if( myDebugLevel.check(40))
						{
							DebugOutput.log(myDebugLevel, 40,
											"in RackEnclosureTopologyHandler.getEnclosureDevice - setting RackName for enclosure: " +
											theEnclDevice.getDeviceName());
						}	
					}
						
					DebugOutput.log(myDebugLevel, 10, "Device key for enclosure : " + theEnclDeviceKey);													
					myNodeAssociationsManager.update(theEnclNodeAssociations);												
				}
			}
			else
			{
				// Found by serial number: the device is loaded by key and its subtype adjusted as
				// in the rule above.
				theEnclDevice = Device.getDeviceById(new Integer(theEnclDeviceKey));

				// defining if blade is a server or power blade
				if(hasServerBlades != null && (hasServerBlades.equalsIgnoreCase("true")))
					theEnclDevice.setProductSubType(2);
								
				else if(hasPowerBlades != null && (hasPowerBlades.equalsIgnoreCase("true")))
					theEnclDevice.setProductSubType(3);
																
				// The device is saved even when neither flag is "true" and nothing changed.
				theEnclDevice.update();
			}
		
		}
		else 
		{
			// defining if blade is a server or power blade
			if(hasServerBlades != null && (hasServerBlades.equalsIgnoreCase("true")))
			{
				theEnclDevice.setProductSubType(2);
				
			}
			else if(hasPowerBlades != null && (hasPowerBlades.equalsIgnoreCase("true")))
			{
				theEnclDevice.setProductSubType(3);												
			}

			// Saves the UUID-found device whether or not its subtype changed.
			theEnclDevice.update();
		}

		} //end try									
		catch(Exception e)
		{
			myDebugLevel.exception(e);
		}
		
		// On an exception the method logs it and returns theEnclDevice as it stood when the
		// exception was thrown.
		return theEnclDevice;
		
	}



	/**
	 * Compares the new two-bit switch mask with the old one. It updates the left and right switch
	 * flags on myNodeAssociations and returns a mask of only the switches that newly appeared.
	 */
	private int setSwitchApis(int switchesPresent, int oldSwitchesPresent)
	{
		// Only bits for newly present switches are OR-ed in. A switch present both before and now
		// contributes nothing.
		int valueToStore = 0;
	
		/* oldSwitchesPresent holds the switches that were present in this enclosure before (bit 2: left, bit 1: right),
			switchesPresent holds the switches present now. */
		int hasLeftSwitch =     (oldSwitchesPresent & 2) / 2;
		// Bit 2 is the left switch and bit 1 is the right switch. For example, old value 3 gives
		// left 1 and right 1.
		int hasRightSwitch =    (oldSwitchesPresent & 1) / 1;
					
		DebugOutput.log(myDebugLevel,40," oldSwitchesPresent : " + oldSwitchesPresent + " hasLeftSwitch : " + hasLeftSwitch + " and hasRightSwitch : "+ hasRightSwitch);
	
		// A left switch present before but missing now clears the left flag. This does not change
		// the returned mask.
		if(hasLeftSwitch == 1 && ((switchesPresent & 2)/2 == 0))
		{
			myNodeAssociations.setHasLeftSwitch(false);
			DebugOutput.log(myDebugLevel,40," Had a left switch before but it is gone now");
		}
	
		// A newly present left switch sets the flag and adds bit 2.
		if(hasLeftSwitch == 0 && ((switchesPresent & 2)/2 == 1))
		{
			myNodeAssociations.setHasLeftSwitch(true);
			valueToStore = valueToStore | 2;
			DebugOutput.log(myDebugLevel,40," Left switch is true and valueToStore : "+ valueToStore);
		}
		if(hasRightSwitch == 1 && ((switchesPresent & 1)/1 == 0))
		{
			myNodeAssociations.setHasRightSwitch(false);
			DebugOutput.log(myDebugLevel,40," Had a right switch before but it is gone now");
		}
	
		// Example: old 2 and new 1. The left switch is gone, so its flag is cleared. The right
		// switch is new, so its flag is set and the method returns 1. Old 3 and new 3 returns 0
		// and changes no flags.
		if(hasRightSwitch == 0 && ((switchesPresent & 1)/1 == 1))
		{
			myNodeAssociations.setHasRightSwitch(true);
			valueToStore = valueToStore | 1;
			DebugOutput.log(myDebugLevel,40," Right switch is true and valueToStore : "+ valueToStore);
		}
		DebugOutput.log(myDebugLevel,40," valueToStore : "+ valueToStore);
		// The result has bit 2 set for a newly appeared left switch and bit 1 set for a newly
		// appeared right switch.
		return valueToStore;
	
	}

	/**
	 * Replaces every space character with an underscore, so "Lab Rack 2" becomes "Lab_Rack_2".
	 * Tabs and other whitespace are kept. A null argument throws, which is why every caller checks
	 * for null first.
	 */
	public String validateName (String nameToValidate){

		// Check to see if there is whitespace in the name
		if (nameToValidate.indexOf(' ') != -1)
			nameToValidate =  nameToValidate.replace(' ', '_');

		// The name is returned unchanged when it contains no space.
		return nameToValidate;

	}

	
		
}
