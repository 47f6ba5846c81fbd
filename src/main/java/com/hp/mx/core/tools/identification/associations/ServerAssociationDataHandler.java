/*
 * Walks SNMP tables on a server, and sometimes on a related management device, to record which
 * management processor, remote console or enclosure each server belongs to, then stores those
 * links and the rack, enclosure and blade layout through NodeAssociations. getAssociationData is
 * the entry point and drives every other reader. The reader methods all share one SnmpRequest and
 * leave their results in instance fields. doRackEnclosureDeviceProcessing then combines those
 * fields. Because the fields persist across calls, the table readers must run before
 * doRackEnclosureDeviceProcessing, and they must run against the device that the shared request
 * currently targets.
 */
package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps per-call SNMP results in mutable fields, so one instance holds the state of the device it
 * last processed. The readers fill the fields and doRackEnclosureDeviceProcessing consumes them.
 */
public class ServerAssociationDataHandler implements AssociationDataHandlerIfc
{

	/**
	 * Set by getRackAttributesFromTheMib on every row of the rack table, so it holds the last
	 * row's value. storeEnclosureInformation receives it.
	 */
	private String rackName = null;
	
	/**
	 * Filled alongside rackName from the same rack-table row, so the two always come from one row.
	 */
	private String rUid =  null;
		
	/**
	 * Written only when getServerBladeAttributesFromTheMib runs in serial-number mode. It is then
	 * compared against the server's own serial to find the matching blade row.
	 */
	private String bladeSerialNumber = null;
	
	/**
	 * Written only in serial-number mode. When non-blank it overrides the serial comparison in
	 * deciding which blade row belongs to the server.
	 */
	private String bladeUUID = null;
	
	/**
	 * Stays -1 until a blade row is accepted. It is copied into the node associations by
	 * doRackEnclosureDeviceProcessing.
	 */
	private int bladeSlot = -1;
	
	private int bladeHeight = -1;
	
	private int bladeWidth = -1;
	
	private int bladeDepth = -1;
	
	/**
	 * Last value read from the server-enclosure table. It is passed with the X and Y counts to
	 * storeEnclosureInformation.
	 */
	private int maxNumBlades =  0;
	
	private int maxNumBladesXDir = 0;
	
	/**
	 * Defaults to 1, and getServerEnclosureAttributesFromTheMib resets it to 1 when the Y column
	 * OID falls outside its column. The X count falls back to 0 instead.
	 */
	private int maxNumBladesYDir = 1;
	
	private int bladeSlotsUsed = 1; // nominal, single slot
	
	/**
	 * Keeps its previous value when the MIB reports 0 or -1 for this column. Starting at 1
	 * therefore gives a one-slot default.
	 */
	private int bladeSlotsUsedXDir = 1;
	
	private int bladeSlotsUsedYDir = 1;
	
    private String enclosureSerialNumber = null;
	
	/**
	 * Encoded by getSwitchAttributesFromTheMib: 0 means neither side, 1 means right only, 2 means
	 * left only, 3 means both. It is set only on the path that walks the switch table.
	 */
	private int switchesPresent =  0;
	
	/**
	 * Filled by getAssociatedDeviceInfoFromTheMib from the first row of its table and tested
	 * against a fixed OID pair in getAssociationData.
	 */
	private String sysObjId = null;
	
	/**
	 * Must equal 1, together with a matching sysObjId, before getAssociationData tries to link a
	 * remote console device by IP address.
	 */
	private int relationShip = 0 ;
	
	/**
	 * Starts as an empty string unless setAssociationType is called. It is passed as the source in
	 * doRackEnclosureDeviceProcessing and as the type in cleanUpAssociationData.
	 */
	private String associationType = "";
	
	/**
	 * Address read from the same table row as sysObjId. It is used to look up the device, or it is
	 * stored as a device property when no usable device is found.
	 */
	private String ipAddress = null;
	
	/**
	 * One 11-element Vector per enclosure row, appended by
	 * getCommonEnclosureAttributesAndTopologyFromTheMib. Index 8 holds the enclosure serial that
	 * decides whether enclosure processing happens at all.
	 */
	private Vector topology = new Vector();
	
	/**
	 * Index into topology of the row whose server-blade column read 2. It stays -1 when no row
	 * did, and doRackEnclosureDeviceProcessing then skips storing enclosure details.
	 */
	private int serverEnclosureIndex = -1;
	
	/**
	 * Shared request object. Each reader replaces its OID list with setAsn1Numbers, and
	 * resetSnmpRequestSettings retargets it to another device, so readers must not interleave.
	 */
	private SnmpRequest snmpReq = null;
	
	/**
	 * Loaded for the server in getAssociationData. Every association set in this class goes
	 * through it, and it is written back in the finally block.
	 */
	private NodeAssociations myNodeAssociations = null;
	
    private NodeAssociationsManager myNodeAssociationsManager = null;
    
    /**
     * Level 10 gates the summary logs and level 45 the per-OID traces used throughout the table
     * walks.
     */
    private DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("ContainerDevice","Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");
   
    
	/**
	 * Decides the association kind from a server's SNMP data. Product types other than 1 only get
	 * their old links removed. Management-processor links come from a table walk, then from a
	 * status check, then from a remote-console lookup, and finally the enclosure and rack names
	 * are written into the device's container fields.
	 */
	public void getAssociationData(Device d) 
	{
		
		int ribLoc = 0 ;
		String theRibSerialNo = null;
		String theCpqSiSysSerialNo = null;
		boolean isThisAGardianServer  = false;
		int associatedDeviceKey = 0;
		
		if (myDebugLevel.check(10)) // Development debug
		{
			DebugOutput.log(myDebugLevel, 10, "IN The SERVERASSOCIATIONDATAHANDLER.... for device " + d.getDeviceName() + " And product type " + d.getProductTypeStr());
		}
		// Any non-1 product type takes the cleanup path and returns early, so none of the later
		// SNMP traffic or lock waits happen for it.
		if (d.getProductType() != 1)
		{
			DebugOutput.log(myDebugLevel, 10, "IN The SERVERASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
			cleanUpAssociationData(d);
			return;
		}
		DebugOutput.log(myDebugLevel, 10, "IN The SERVERASSOCIATIONDATAHANDLER.... - Getting the new associations");
		try 
		{
			// If loading fails, the exception is only logged and processing continues, so
			// myNodeAssociations may still be the value from an earlier call on this instance.
			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
			
		} 
		catch (NodeAssociationsPersistenceException nape) 
		{
			myDebugLevel.exception(nape);
			
		}
		// Without a working address no request can be built, so the method returns before touching
		// the lock or the SNMP request.
		String workingAddress = d.getWorkingAddress();
		if (workingAddress == null)
		{
			if (myDebugLevel.check(10)) 
			{
				DebugOutput.log(myDebugLevel, 10, "ServerAssociationDataHandler : Working Address is null for device : " + d.getDeviceName() );
			}
			return;
		}
				
		//-- Setup SNMP get request.
		snmpReq = new SnmpRequest();
		snmpReq.setDeviceAddress( workingAddress );
		snmpReq.setCommunityName( d.getSnmpMonitorCommunityString() );
		snmpReq.setControlCommunityName( d.getSnmpControlCommunityString() );
		snmpReq.setTimeout( "" + d.getSnmpNetworkTimeout() );
		snmpReq.setNumberOfRetries( "" + d.getSnmpRetries() );	
		// Clears any varbinds left on the new request, so the scalar reads below start from an
		// empty request that already targets the server.
		snmpReq.clearSnmpReqInfo();
		
		//we need to check and see if this is a gardian PIC device or not
		
		if (myDebugLevel.check(10)) // Development debug
		{
			DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER....Before getting server serial no. for device " + d.getDeviceName());
		}
		// The two scalar reads use the server's own address. ribLoc decides below whether the
		// enclosure table walk runs: only the values 1, 0 and -1 enter it.
		theCpqSiSysSerialNo = SnmpHelperMethods.getStringValueFromMib( "1.3.6.1.4.1.232.2.2.2.1.0[1]", d, snmpReq);
		
		if (myDebugLevel.check(10)) // Development debug
		{
			DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER....After getting server serial no. " + theCpqSiSysSerialNo + " for device " + d.getDeviceName());
		}
		ribLoc = SnmpHelperMethods.getIntValueFromMib( "1.3.6.1.4.1.232.9.2.2.10.0[1]", d, snmpReq); 
		
		if (myDebugLevel.check(10)) // Development debug
		{
			DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER....After getting rib location  " + ribLoc + " for device " + d.getDeviceName());
		}
		int doesThisHaveEnclosureMgmt = 0;
		String typeResponseOID = null;
		String serialNoResponseOID = null;
		
		String serialNumber = null;
		boolean lockTaken = false;
		
		try
		{
			// A -1 result from the int read is grouped with 0 and 1, so a failed read still leads
			// into the table walk.
			if (ribLoc == 1 || ribLoc == 0 || ribLoc == -1) //- internal or invalid data 
			{
				// Two columns of one table, tagged [0] and [1], so findById can tell the type cell
				// from the serial cell in each response.
				snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.13.1.1.2[0],1.3.6.1.4.1.232.2.2.13.1.1.6[1]");
				
				boolean endOfTable = false;
				
				// Waits in 100 ms steps until the association write lock is free. The finally
				// block releases this lock only when this wait took it.
				while (NodeAssociationsManager.isWriteLockForAssociationsAvailable() == false)
				{
					Thread.sleep(100);
				}
				lockTaken = true;
				// Each pass fetches one row with GetNext. The loop ends on a missing or error
				// varbind, on an OID outside the type column, or after a row with type 3 or 2.
				while (endOfTable == false) 
				{
					snmpReq.SnmpGetNext();
			
					SnmpResponse curResp = snmpReq.getResponseVarbinds();
			
					//-- Iterate through the list of varbind objects in the response object
					//-- setting the appropriate object values.
					SnmpResponseVarBind vb = curResp.findById(0);
					if (vb == null || vb.isError())
					{
						break;
					}
					typeResponseOID = vb.getOid();
					if (myDebugLevel.check(45))
					{
						DebugOutput.log(myDebugLevel, 45, " The TYPE RESPONSE OID : " + typeResponseOID);
					}
					SnmpResponseVarBind vb2 = curResp.findById(1);
					if (vb2 == null || vb2.isError())
					{
						break;
					}
					serialNoResponseOID = vb2.getOid();
					if (myDebugLevel.check(45))
					{
						DebugOutput.log(myDebugLevel, 45, " The SERIAL no. RESPONSE OID : " + serialNoResponseOID);
					}
					// Keeps the walk inside the type column. GetNext past the last row returns an
					// OID from another column, which takes the else branch and stops.
					if (typeResponseOID.startsWith("1.3.6.1.4.1.232.2.2.13.1.1.2."))
					{
						//get the value - check its a gardian pic device
						doesThisHaveEnclosureMgmt = vb.getIntValue();
						if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
						{
							DebugOutput.log(myDebugLevel, 10, "Value returned from type OID : " + doesThisHaveEnclosureMgmt);
						}
						// For value 3 the peer device is located by the serial in the second
						// column. A key of 0 means no known device, so no association is made and
						// no topology is gathered.
						if (doesThisHaveEnclosureMgmt == 3)
						{
							//this is Gardian - make an association between the ribPIC and this blade server
							isThisAGardianServer = true;
							associatedDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(vb2.getValue());
							if (associatedDeviceKey != 0)
							{
								// The server is the first key here, whereas the agent-GUID path
								// further down puts the associated device first.
								myNodeAssociations.setTheAssociation((d.getDeviceDbKey()),associatedDeviceKey, "MgmtProcToServer_Ia", false);
								//*************************************************************************
								// Get the rack - enclosure - blade topology information
								//*************************************************************************
								Device associatedDevice = Device.getDeviceById(new Integer(associatedDeviceKey));
								
								// point the request at the associated device
								resetSnmpRequestSettings(associatedDevice);
								// These readers run against the associated device, because the
								// request was just retargeted. Blade matching is by d's serial
								// number, so the blade row belonging to this server is picked out
								// of that device's table.
								getRackAttributesFromTheMib(snmpReq,associatedDevice);
								getCommonEnclosureAttributesAndTopologyFromTheMib(snmpReq,associatedDevice);
								getServerEnclosureAttributesFromTheMib(snmpReq,associatedDevice);
								getServerBladeAttributesFromTheMib(associatedDevice,true,d.getSerialNumber(),snmpReq);
								// Topology is stored under d, using the fields just filled from
								// the associated device. The request is then pointed back at d for
								// the rib and remote-console reads below.
								doRackEnclosureDeviceProcessing(d);
								resetSnmpRequestSettings(d);
							}
							// The serial property is stored even when no device key was found.
							// This is what lets the later agent-GUID lookup link the two devices
							// once the peer is known.
							serialNumber = vb2.getValue();
							if (serialNumber != null && serialNumber.trim().length() > 0)
							{
								d.setDeviceProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), vb2.getValue());
						
								if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
								{
									DebugOutput.log(myDebugLevel, 10, " Value returned from SERIAL NO OID : " + serialNumber);
								}
							}
							break;
						}
						else if (doesThisHaveEnclosureMgmt == 2) // HALO BLADE
						{
							
							//*************************************************************************
							// Get the rack - enclosure - blade topology information
							//*************************************************************************
							getRackAttributesFromTheMib(snmpReq,d);
							// For value 2 every reader queries d itself. The blade reader takes
							// the first blade row without matching, and only this branch reads the
							// switch table.
							getCommonEnclosureAttributesAndTopologyFromTheMib(snmpReq,d);
							getServerEnclosureAttributesFromTheMib(snmpReq,d);
							getServerBladeAttributesFromTheMib(d,false,null,snmpReq);
							getSwitchAttributesFromTheMib(snmpReq,d);
							doRackEnclosureDeviceProcessing(d);
							
							break;
						}
					}
					else 
					{
						break;
					}
					// Reached only for rows whose type column is neither 2 nor 3. Re-adding the
					// returned OIDs makes the next GetNext move to the following row.
					snmpReq.clearSnmpReqInfo();
					snmpReq.addSnmpGetVarbind(typeResponseOID,"0");
					snmpReq.addSnmpGetVarbind(serialNoResponseOID,"1");
				}
			}
			// This check runs whichever branch the table walk took, including when ribLoc skipped
			// the walk entirely.
			boolean hasARib = d.checkMibStatusArrayForMib(9); // Later: A mib independent method needs to be developed to replace hard-coded constant passed as param.
			
			
			if (myDebugLevel.check(10)) // Development debug
			{
				DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER....After checking mib status array " + hasARib + " for device " + d.getDeviceName());
			}
			if (hasARib == true)
			{
				// A value-3 match above suppresses this path, so one server is not linked both
				// ways.
				if (ribLoc == 1 && !isThisAGardianServer)
				{
					//get the serial number of the device that is related to this
				
					List allDevicesWithThisProperty = Device.getListOfDevicesThatHaveThisProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), d.getAgentGuid());
				
					// Devices already carrying the associated-serial property for this server's
					// agent GUID are linked directly, with no further SNMP reads. With an empty
					// list the rib serial is read instead.
					if (allDevicesWithThisProperty.size() > 0)
					{
						//associate every device that carries this property
						Iterator iter = allDevicesWithThisProperty.iterator();
						myDebugLevel.log(20, "Size of the associated devices iteration : " + allDevicesWithThisProperty.size());
						while (iter.hasNext())
						{
							Integer assocDeviceKey = (Integer)iter.next();
							DebugOutput.log(myDebugLevel, 20, " Adding association for device keys : " + assocDeviceKey + " and " + d.getDeviceDbKey());
							// Every listed device becomes the first key and the server the second.
							// This is the reverse of the order used for the rib-serial and value-3
							// links.
							myNodeAssociations.setTheAssociation(assocDeviceKey, d.getDeviceDbKey(), "MgmtProcToServer_Ilo", true);
						}
					}
					else
					{
						// A blank or null serial makes no association. A non-blank serial that
						// matches no known device yields key 0 and is also skipped.
						theRibSerialNo = SnmpHelperMethods.getStringValueFromMib( "1.3.6.1.4.1.232.9.2.2.15.0[1]", d, snmpReq);
						if (theRibSerialNo != null && theRibSerialNo.trim().length() > 0)
						{	
							associatedDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(theRibSerialNo);
							if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
							{
								DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER..... The associated device key : " + associatedDeviceKey + " for device " + d.getDeviceName());
							}
						
							if (associatedDeviceKey != 0)
							{
								int isThisIloRilo = SnmpHelperMethods.getIntValueFromMib( "1.3.6.1.4.1.232.9.2.2.21.0[1]", d, snmpReq);
								// Values 5 and 6 choose the "MgmtProcToServer_Ilo" type, and any
								// other value, including -1 from a failed read, chooses
								// "MgmtProcToServer_Rib".
								if (isThisIloRilo == 5 || isThisIloRilo == 6)
								{
									myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Ilo", true);
								}
								else
								{
									myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Rib", true);
								}
							}
						}
					}
				}
				if (myDebugLevel.check(10)) // Development debug
				{
					DebugOutput.log(myDebugLevel, 10, " Rib Serial Number : " + theRibSerialNo + " and Server Serial Number : " + theCpqSiSysSerialNo);
				}
			}
			else
			{
				
				/*
				 *snmpgetnext variables for Netserver
				 *sysObjectID 1.3.6.1.4.1.11.2.36.1.1.3.1.1.2
					2. 1.3.6.1.4.1.11.2.36.1.1.3.1.1.3 relationship = 1
					3. 1.3.6.1.4.1.11.2.36.1.1.3.1.1.7 Address
				 */
				
				DebugOutput.log(myDebugLevel, 10, "hasARib is false so check and see if this is a hP Netserver");
				// Fills sysObjId, relationShip and ipAddress from the first row of the
				// three-column table on d. If the first read fails, these fields keep their values
				// from earlier calls on this instance.
				getAssociatedDeviceInfoFromTheMib(snmpReq, d);
				
				// Both a single exact OID and a prefix family are accepted, and relationShip must
				// also be 1. Anything else falls to the cleanup branch.
				if (sysObjId != null && 
					(sysObjId.equals("1.3.6.1.4.1.11.5.5.1.1") || sysObjId.startsWith("1.3.6.1.4.1.11.5.7") )
					&& relationShip == 1)
				{
					//check if RCC exists
					Device assocDev = AddressableDevice.getDeviceByIpAddress(ipAddress);
					// A pending device or an unknown address leads to the else branch, which
					// records the address as a device property instead of linking.
					if (assocDev != null && !assocDev.isDevicePending())
					{
						if (myDebugLevel.check(10))
						{
							DebugOutput.log(myDebugLevel, 10, "Assoc device by ip address " + assocDev.toString());
						}
						// Only product type 12 is linked as a remote console. Any other type is
						// logged and gets no association.
						if (assocDev.getProductType() == 12)
						{
							myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), assocDev.getDeviceDbKey(), "MgmtProcToServer_Rcc", true);
						}
						else
						{
							myDebugLevel.log(10,"Associated Device Product TYPE " + assocDev.getProductType());
						}
					}
					else
					{
						//we didn't find the rcc so lets remember its address
						d.setDeviceProperty("compaq.devices.associatedIpAddress", ipAddress);
					}
				}
				else
				{
					myDebugLevel.log(10, "Association could not be made between NETSERVER/RCC and sysobjectid returned :" + sysObjId);
					// Cleanup runs first so stale management and enclosure links are removed
					// before the property-based links are recreated.
					cleanUpAssociationData(d);
					
					List allDevicesWithThisProperty = Device.getListOfDevicesThatHaveThisProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), d.getAgentGuid());
					// The lookup is retried by d's serial number only when the GUID lookup returns
					// null. An empty list does not trigger the retry.
					if (allDevicesWithThisProperty == null)
					{
						allDevicesWithThisProperty = Device.getListOfDevicesThatHaveThisProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), d.getSerialNumber());
					}
					Iterator iter = allDevicesWithThisProperty.iterator();
					myDebugLevel.log(20, "Size of the associated devices iteration : " + allDevicesWithThisProperty.size());
					while (iter.hasNext())
					{
						Integer assocDeviceKey = (Integer)iter.next();
						DebugOutput.log(myDebugLevel, 20, " Adding association for device keys : " + assocDeviceKey + " and " + d.getDeviceDbKey());
						// This call passes false where the earlier agent-GUID path passes true for
						// the same association type.
						myNodeAssociations.setTheAssociation(assocDeviceKey, d.getDeviceDbKey(), "MgmtProcToServer_Ilo", false);
					}
				}
			}
			//set the container and contains into the topology table
			int rackDevKey = 0;
			int enclDevKey = 0;
			// This local variable shadows the rackName field, so the rack name stored by
			// doRackEnclosureDeviceProcessing is not affected by what happens here.
			String rackName = "";
			String enclName = "";
			
			DebugOutput.log(myDebugLevel, 10, "SERVERASSOCIATIONDATAHANDLER....setting Encl/Rack name in devContainerAndRole");
			
			try
			{
				// The enclosure key comes from the associations already stored, which includes any
				// just written by doRackEnclosureDeviceProcessing above. A rack name is looked up
				// only through that enclosure.
				enclDevKey = myNodeAssociationsManager.getAssociatedDeviceKey(d.getDeviceDbKey(), "ServerToEnclosure");
				if (enclDevKey > 0)
				{
					enclName = Device.getDeviceById(new Integer(enclDevKey)).getDeviceName();
					rackDevKey = myNodeAssociationsManager.getAssociatedDeviceKey( enclDevKey, "EnclosureToRack");
					if(rackDevKey > 0)
					{
						rackName = Device.getDeviceById(new Integer(rackDevKey)).getDeviceName();
					}
					// When the enclosure is known but no rack link exists, this is called with an
					// empty rack name.
					d.updateDevContainerAndRole(rackName, enclName);
				}
				else if (myNodeAssociations.inContainer())
				{
					if (myDebugLevel.check(10)) // Development debug
					{
						DebugOutput.log(myDebugLevel, 10,"device "+ d.getDeviceName()+" thinks it's in an enclosure, but we have nothing for it - fix that");
					}
					// This covers a device that is marked as contained but has no enclosure
					// association. It is removed from its container's blade topology, and both
					// association sets are written back.
					Device encl = d.getContainer(14);
					if( encl != null )
					{
						NodeAssociations theEnclNodeAssociations = myNodeAssociationsManager.getNodeAssociations( encl.getDeviceDbKey() );
						
						theEnclNodeAssociations.removeBladeFromTopology(d.getDeviceDbKey());
						myNodeAssociationsManager.update( myNodeAssociations );
						myNodeAssociationsManager.update( theEnclNodeAssociations );
					}						
				}
			}
			catch (Exception e) 
			{
				myDebugLevel.exception(e);
			}
			if (myDebugLevel.check(10)) // Development debug
			{
				DebugOutput.log(myDebugLevel, 10, "Done trying to find associations for SERVER : " + d.getDeviceName());
			}
		}
		catch( Exception ex ) 
		{
			// Any exception in the main body is logged here, and control still reaches the finally
			// block.
			myDebugLevel.exception( ex );
		}
		finally 
		{
			// --the NODE ASSOCIATIONS 
			myNodeAssociationsManager.update(myNodeAssociations);
			// The finally block writes back the server's associations on every path past the early
			// returns. The lock is released only when the table walk ran.
			if (lockTaken)
				NodeAssociationsManager.releaseWriteLock();
		}

	}

	
	/**
	 * Empty body: this handler loads nothing from the database.
	 */
	public void loadAssociationDataFromDb(Device device) 
	{
	
	}
	
	/**
	 * Reads the first row of a three-column table on the device and stores its values into
	 * sysObjId, relationShip and ipAddress. Only that one row is consumed, because a match sets
	 * endOfTable.
	 */
	public void getAssociatedDeviceInfoFromTheMib(SnmpRequest snmpReq ,Device device)
	{
		 boolean endOfTable = false;
		 String sysObjIdOID = null;
		 String relationShipOID = null;
		 String ipAddressOID = null;
		 boolean thisIsTheOne = true;
		 SnmpResponseVarBind vb =  null;
		 SnmpResponseVarBind vb2 = null;
		 SnmpResponseVarBind vb3 = null;
		 
		 // Ids 0 to 2 tag the columns, so each response cell is found by id rather than by
		 // position.
		 snmpReq.setAsn1Numbers("1.3.6.1.4.1.11.2.36.1.1.3.1.1.2[0],1.3.6.1.4.1.11.2.36.1.1.3.1.1.3[1],1.3.6.1.4.1.11.2.36.1.1.3.1.1.7[2]");
		 
		 while (endOfTable == false) 
		 {
		 
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 //-- Iterate through the list of varbind objects in the response object
			 //-- setting the appropriate object values.
			 vb = curResp.findById(0);
			 if (vb == null || vb.isError())
			 {
				 break;
			 }
			 sysObjIdOID = vb.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Sys Object ID OID : " + sysObjIdOID);
			 }
			 vb2 = curResp.findById(1);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 relationShipOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The relationship OID : " + relationShipOID );
			 }
			 vb3 = curResp.findById(2);
			 if (vb3 == null || vb3.isError())
			 {
				 break;
			 }
			 ipAddressOID = vb3.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The ip Address OID : " + ipAddressOID );
			 }
			 
			 // The values are taken only if the first column's OID lies in the expected column.
			 // Otherwise the loop breaks and the fields keep their earlier contents.
			 if (sysObjIdOID.startsWith("1.3.6.1.4.1.11.2.36.1.1.3.1.1.2."))
			 {
				 sysObjId = vb.getOidValue();
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Sys Obj Id of assoc dev  for device " +  device.getDeviceName() + " is " + sysObjId);
				 }
				 relationShip = vb2.getIntValue();
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Relationship Type of assoc dev for device " + device.getDeviceName() + " is " + relationShip);
				 }
				 ipAddress = vb3.getValue();
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Ip address of assoc dev for device " +  device.getDeviceName() + " is " + ipAddress);
				 }
				 endOfTable  = true;
			 }
			 else 
			 {
				 break;
			 }
			 // Re-adding the OIDs only matters if the loop runs again. Since endOfTable was just
			 // set to true, this code does not advance to a second row.
			 snmpReq.clearSnmpReqInfo();
			 snmpReq.addSnmpGetVarbind(sysObjIdOID,"0");
			 snmpReq.addSnmpGetVarbind(relationShipOID,"1");
			 snmpReq.addSnmpGetVarbind(ipAddressOID,"2");
		 }		
	}
	
	
	/**
	 * Walks every row of the two-column rack table on the current target. Each matching row
	 * overwrites rackName and rUid, so after the walk they hold the last row's pair.
	 */
	public void getRackAttributesFromTheMib(SnmpRequest snmpReq,Device device)
	{
		 boolean endOfTable = false;
		 String rackNameOID = null;
		 String rUidOID = null;
		 SnmpResponseVarBind vb =  null;
		 SnmpResponseVarBind vb2 = null;
		    
		 snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.22.2.2.1.1.2[0],1.3.6.1.4.1.232.22.2.2.1.1.3[1]");
		 
		 while (endOfTable == false) 
		 {
		 
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 //-- Iterate through the list of varbind objects in the response object
			 //-- setting the appropriate object values.
			 vb = curResp.findById(0);
			 if (vb == null || vb.isError())
			 {
				 break;
			 }
			 rackNameOID = vb.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The RACK Name OID : " + rackNameOID);
			 }
			 vb2 = curResp.findById(1);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 rUidOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The RUID OID : " + rUidOID );
			 }
			 // The prefix check ends the walk when GetNext leaves the rack-name column. A missing
			 // or error varbind for either column also stops it.
			 if (rackNameOID.startsWith("1.3.6.1.4.1.232.22.2.2.1.1.2."))
			 {
				 rackName = vb.getValue();
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Rack Name for device " +  device.getDeviceName() + " is " + rackName);
				 }
				 rUid = vb2.getValue();
				 if ( myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "RUID for device " +  device.getDeviceName() + " is " + rUid );
				 }
			 }
			 else 
			 {
				 break;
			 }
			 // The request is rebuilt from the returned OIDs so that the next GetNext reads the
			 // following row of both columns together.
			 snmpReq.clearSnmpReqInfo();
			 snmpReq.addSnmpGetVarbind(rackNameOID,"0");
			 snmpReq.addSnmpGetVarbind(rUidOID,"1");
		 }
		 
	}
	/**
	 * Walks the enclosure table one row per pass, building an 11-element Vector per row and
	 * appending it to topology. Along the way it notes which row reported value 2 in the
	 * server-blade column. The element order is fixed, because doRackEnclosureDeviceProcessing
	 * reads index 8 for the enclosure serial.
	 */
	public void getCommonEnclosureAttributesAndTopologyFromTheMib(SnmpRequest snmpReq ,Device device)
	{
		boolean endOfTable = false;
		String enclSerNoOID = null;
		String enclNameOID = null;
		String leftNgbrNameOID = null;
		String rgtNgbrNameOID = null;
		String hasSrvrBladesOID = null;
		String hasPwrBladesOID = null;
		String leftNgbrSerNoOID = null;
		String rgtNgbrSerNoOID = null;
		String enclUidOID = null;
		String leftNgbrUidOID = null;
		String rgtNgbrUidOID = null;
		// Counts rows appended in this call. It becomes serverEnclosureIndex when a row's
		// server-blade column reads 2.
		int counter = 0;
		// Ids 0 to 10 map the eleven columns. Later code addresses the response cells as vb0 to
		// vb10 by these ids.
		snmpReq.setAsn1Numbers(
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.7[0],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.9[1],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.10[2],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.11[3],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.17[4],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.18[5],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.24[6],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.25[7],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.30[8],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.31[9],"+
			 "1.3.6.1.4.1.232.22.2.3.1.1.1.32[10]"
		);
		 
		 while (endOfTable == false) 
		 {
		 
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 SnmpResponseVarBind vb0 = curResp.findById(0);
			 if (vb0 == null || vb0.isError())
			 {
				 break;
			 }
			 enclSerNoOID = vb0.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure Serial NO. OID : " + enclSerNoOID);
			 }
			 
			 SnmpResponseVarBind vb1 = curResp.findById(1);
			 if (vb1 == null || vb1.isError())
			 {
				 break;
			 }
			 enclNameOID = vb1.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Enclosure Name OID : " + enclNameOID );
			 }
			 
			 SnmpResponseVarBind vb2 = curResp.findById(2);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 leftNgbrNameOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Left Neighbor Name OID : " + leftNgbrNameOID );
			 }
			 
			 SnmpResponseVarBind vb3 = curResp.findById(3);
			 if (vb3 == null || vb3.isError())
			 {
				 break;
			 }
			 rgtNgbrNameOID = vb3.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Right Neighbor Name OID : " + rgtNgbrNameOID );
			 }
			 
			 SnmpResponseVarBind vb4 = curResp.findById(4);
			 if (vb4 == null || vb4.isError())
			 {
				 break;
			 }
			 hasSrvrBladesOID = vb4.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The HasServerBlades OID : " + hasSrvrBladesOID );
			 }
			 
			 SnmpResponseVarBind vb5 = curResp.findById(5);
			 if (vb5 == null || vb5.isError())
			 {
				 break;
			 }
			 hasPwrBladesOID = vb5.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The HasPowerSupplyBlades OID : " + hasPwrBladesOID );
			 }
			 
			 SnmpResponseVarBind vb6 = curResp.findById(6);
			 
			 if (vb6 == null || vb6.isError())
			 {
				 break;
			 }
			 leftNgbrSerNoOID = vb6.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Left Neighbor Serial Number OID : " + leftNgbrSerNoOID );
			 }
			 
			 SnmpResponseVarBind vb7 = curResp.findById(7);
			 
			 if (vb7 == null || vb7.isError())
			 {
				 break;
			 }
			 rgtNgbrSerNoOID = vb7.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Right Neighbor Serial Number OID : " + rgtNgbrSerNoOID );
			 }
			 
			 SnmpResponseVarBind vb8 = curResp.findById(8);
				 
			 if (vb8 == null || vb8.isError())
			 {
				 break;
			 }
			 enclUidOID = vb8.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Enclosure UUID OID : " + enclUidOID );
			 }
			 
			 SnmpResponseVarBind vb9 = curResp.findById(9);				 
			 if (vb9 == null || vb9.isError())
			 {
				 break;
			 }
			 leftNgbrUidOID = vb9.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Left Neighbor UUID OID : " + leftNgbrUidOID );
			 }
			 
			 SnmpResponseVarBind vb10 = curResp.findById(10);				 
			 if (vb10 == null || vb10.isError())
			 {
				 break;
			 }
			 rgtNgbrUidOID = vb10.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Right Neighbor UUID OID : " + rgtNgbrUidOID );
			 }
			 
			 // Rows are accepted only while the serial-number column stays in its prefix. Any
			 // other OID is logged and ends the walk.
			 if (enclSerNoOID.startsWith("1.3.6.1.4.1.232.22.2.3.1.1.1.7."))
			 {
				 //get the enclosure serial number/UUID
				 Vector tplgy = new Vector();

				 
				 // Element 0 is the enclosure UUID. It is kept only if its trimmed length is at
				 // least 10, and then untrimmed. For example, " ABC " trims to length 3, so "" is
				 // stored, while a 16-character UUID is kept.
				 String enclosureUuid = vb8.getValue();
				 if (enclosureUuid != null && ((enclosureUuid.trim().length() > 0)))
				 {
					 if (enclosureUuid.trim().length() >= 10)
					 {
						tplgy.add(enclosureUuid);
					 }
					 else
					 {
						tplgy.add(""); // add empty string for uid if less than 10 characters
					 }
				 }
				 else
				 {
					tplgy.add(""); // add empty string for uid if null or empty string
				 }
				 
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Enclosure Serial NUmber/Uuid for device " +  device.getDeviceName() + " is " + tplgy.elementAt(0));
				 }
				 // Elements 1 to 3 are the enclosure name and the left and right neighbour names,
				 // stored as returned, which may include null.
				 tplgy.add(vb1.getValue());	
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Enclosure Name for device " +  device.getDeviceName() + " is " + tplgy.elementAt(1));
				 }
				 tplgy.add(vb2.getValue());	
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Left Neighbor Name for device " + device.getDeviceName() + " is " + tplgy.elementAt(2));
				 }
				 tplgy.add(vb3.getValue());	
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Right Neighbor Name for device " +  device.getDeviceName() + " is " + tplgy.elementAt(3));
				 }
				 // Element 4 holds "false" for 1, "true" for 2 and null for any other value. Only
				 // the value 2 updates serverEnclosureIndex, so with two enclosures the later row
				 // reporting 2 wins.
				 int val = vb4.getIntValue();
				 if (val == 1)
				 {
					 tplgy.add("false");	
				 }
				 else
				 {
					 if (val == 2)
					 {
						 tplgy.add("true");
						 serverEnclosureIndex = counter;
						 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
						 {
							 DebugOutput.log(myDebugLevel, 10, "SERVER ENCLOSURE INDEX :  " + serverEnclosureIndex);
						 }
					 }
					 else
					 {
						 tplgy.add(null);
					 }
				 }
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Has Server Blades value  for device " +  device.getDeviceName() + " is " +  tplgy.elementAt(4));
				 }
				 
				 // Element 5 holds "true" only for the value 2. Every other value, unlike element
				 // 4, becomes "false" rather than null.
				 val = vb5.getIntValue();
				 if (val == 2)
				 {
					 tplgy.add("true");	
				 }
				 else
				 {
					 tplgy.add("false");
				 }
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Has Power Supply blades value for device " +  device.getDeviceName() + " is " +  tplgy.elementAt(5));
				 }
				 // Elements 6 and 7 are the left and right neighbour UUIDs and follow the same
				 // rule as element 0: shorter than 10 characters after trimming, blank or null all
				 // become "".
				 String enclLeftUuid = vb9.getValue();
				 if (enclLeftUuid != null)
				 {
					 
					 if (enclLeftUuid.trim().length() > 0)
					 {	
					 	if (enclLeftUuid.trim().length() >= 10)
					 	{
							tplgy.add(enclLeftUuid);
					 	}
					 	else
					 	{
							tplgy.add(""); // add empty string if length < 10
					 	}
					 }
					 else
					 {
						tplgy.add(""); // add empty string if enclLeftUuid is empty
					 }
				 }
				 else
				 {
					tplgy.add(""); // add empty string if enclLeftUuid is null
				 }
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Left Neighbor UUID for device " +  device.getDeviceName() + " is " + tplgy.elementAt(6));
				 }
				 
				 String enclRgtUuid = vb10.getValue();
				 if (enclRgtUuid != null)
				 {
					 if (enclRgtUuid.trim().length() > 0)
					 {
						 if (enclRgtUuid.trim().length() >= 10)
						 {
							 tplgy.add(enclRgtUuid);
						 }
						 else
						 {
							tplgy.add(""); // add empty string if length < 10
						 }
					 }
					 else
					 {
						 tplgy.add(""); // add empty string if enclRgtUuid is empty
					 }
				 }
				 else
				 {
					 tplgy.add(""); // add empty string if enclRgtUuid is null
				 }
				 if (myDebugLevel.check(10)) //DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Right Neighbor UUID for device " +  device.getDeviceName() + " is " + tplgy.elementAt(7));
				 }
				 
				 // Elements 8 to 10 are the enclosure, left and right serial numbers, with null
				 // turned into "". An empty element 8 is what makes
				 // doRackEnclosureDeviceProcessing take its no-enclosure path.
				 String enclSerNo = vb0.getValue();
				 String leftSerNo = vb6.getValue();
				 String rgtSerNo = vb7.getValue();
				 if (enclSerNo != null)
				 {
					 tplgy.add(enclSerNo);
				 }
				 else
				 {
					tplgy.add("");
				 }
				 if (leftSerNo != null)
				 {
					 tplgy.add(leftSerNo);
				 }
				 else
				 {
					tplgy.add("");
				 }
				 if (rgtSerNo != null)
				 {
					 tplgy.add(rgtSerNo);
				 }
				 else
				 {
					tplgy.add("");
				 }
				 // The row is appended to the shared topology field, so rows accumulate for as
				 // long as this handler instance is used.
				 topology.add(tplgy);
				 counter++;
			 }
			 else 
			 {
				 myDebugLevel.log(10,"enclosure serial number oid was not correct" + enclSerNoOID );
				 break;
			 }
			 // All eleven returned OIDs are re-added so the next GetNext advances each column to
			 // the next row together.
			 snmpReq.clearSnmpReqInfo();
			 snmpReq.addSnmpGetVarbind(enclSerNoOID,"0");
			 snmpReq.addSnmpGetVarbind(enclNameOID,"1");
			 snmpReq.addSnmpGetVarbind(leftNgbrNameOID,"2");
			 snmpReq.addSnmpGetVarbind(rgtNgbrNameOID,"3");
			 snmpReq.addSnmpGetVarbind(hasSrvrBladesOID,"4");
			 snmpReq.addSnmpGetVarbind(hasPwrBladesOID,"5");
			 snmpReq.addSnmpGetVarbind(leftNgbrSerNoOID,"6");
			 snmpReq.addSnmpGetVarbind(rgtNgbrSerNoOID,"7");
			 snmpReq.addSnmpGetVarbind(enclUidOID,"8");
			 snmpReq.addSnmpGetVarbind(leftNgbrUidOID,"9");
			 snmpReq.addSnmpGetVarbind(rgtNgbrUidOID,"10");
			 
		 }
		 
	}
	
	/**
	 * Walks the three-column server-enclosure table. Each accepted row overwrites maxNumBlades and
	 * the X and Y counts, so the last row's values remain.
	 */
	public void getServerEnclosureAttributesFromTheMib(SnmpRequest snmpReq,Device device)
	{
		boolean endOfTable = false;
		
		String maxNumBladesOID = null;
		String maxNumBladesInXDirOID = null;
		String maxNumBladesInYDirOID = null;
		
		snmpReq.setAsn1Numbers(
		 "1.3.6.1.4.1.232.22.2.3.2.1.1.4[0],"+
		 "1.3.6.1.4.1.232.22.2.3.2.1.1.5[1],"+
		 "1.3.6.1.4.1.232.22.2.3.2.1.1.6[2]"
		);
		
		 while (endOfTable == false) 
		 {
		
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 SnmpResponseVarBind vb1 = curResp.findById(0);
			 if (vb1 == null || vb1.isError())
			 {
				 break;
			 }
			 maxNumBladesOID = vb1.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure Max NUM Blades OID : " + maxNumBladesOID);
			 }
			 
			 SnmpResponseVarBind vb2 = curResp.findById(1);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 maxNumBladesInXDirOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure Max NUM Blades in the X Direction OID : " + maxNumBladesInXDirOID );
			 }
			 
			 SnmpResponseVarBind vb3 = curResp.findById(2);
			 if (vb3 == null || vb3.isError())
			 {
				 break;
			 }
			 maxNumBladesInYDirOID = vb3.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure Max NUM Blades in the Y Direction OID : " + maxNumBladesInYDirOID );
			 }
			 // Only the first column's prefix decides whether the row is used. The X and Y columns
			 // are checked separately and fall back to defaults instead of ending the walk.
			 if (maxNumBladesOID.startsWith("1.3.6.1.4.1.232.22.2.3.2.1.1.4."))
			 {
				 maxNumBlades = vb1.getIntValue();
				 if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Enclosure Maximum Number of Blades for device " +  device.getDeviceName() + " is " + maxNumBlades);
				 }	
				 
				 if (maxNumBladesInXDirOID.startsWith("1.3.6.1.4.1.232.22.2.3.2.1.1.5."))
				 {
					 maxNumBladesXDir = vb2.getIntValue();	
					 if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					 {
						 DebugOutput.log(myDebugLevel, 10, "Enclosure Maximum Number of Blades in X DIR for device " +  device.getDeviceName() + " is " + maxNumBladesXDir);
					 }
				 }	 
				 else
				 {
					 // An X OID outside its column resets the X count to 0, while the Y fallback
					 // below is 1.
					 maxNumBladesXDir = 0;
				 }
				
				 if (maxNumBladesInYDirOID.startsWith("1.3.6.1.4.1.232.22.2.3.2.1.1.6."))
				 {
					 maxNumBladesYDir = vb3.getIntValue();	
					 if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					 {
						 DebugOutput.log(myDebugLevel, 10, "Enclosure Maximum Number of Blades in Y DIR for device " +  device.getDeviceName() + " is " + maxNumBladesYDir);
					 }
				 }
				 else
				 {
					 maxNumBladesYDir = 1;
				 }
			 }
			 else 
			 {
				 break;
			 }
			 snmpReq.clearSnmpReqInfo();
			 snmpReq.addSnmpGetVarbind(maxNumBladesOID,"0");
			 snmpReq.addSnmpGetVarbind(maxNumBladesInXDirOID,"1");
			 snmpReq.addSnmpGetVarbind(maxNumBladesInYDirOID,"2");
			 
		 }
	}
	
	/**
	 * Reads blade-table rows. Without serial matching it takes the first row. With getSerialNumber
	 * true it steps row by row until a blade's UUID, or failing that its serial, matches the
	 * device, then copies slot, size and slot-use counts into the fields.
	 */
	public void getServerBladeAttributesFromTheMib(Device device,boolean getSerialNumber, String theSerialNumber, SnmpRequest snmpReq)
	{
		boolean endOfTable = false;
		String bladeSerialNumberOID = null;
		String bladeSlotOID = null;
		String bladeWidthOID = null;
		String bladeDepthOID = null;
		String bladeHeightOID = null;
		String bladeSlotsUsedOID = null;
		String bladeUUIDOID = null;
		String bladeSlotsUsedXDirOID = null;
		String bladeSlotsUsedYDirOID = null;
		boolean thisIsTheOne = true;
		 
		SnmpResponseVarBind vb6 = null;
		SnmpResponseVarBind vb9 = null;
		
		StringBuffer sb = new StringBuffer();
		
		// Serial matching adds two columns, ids 7 and 8. Without them vb6 and vb9 stay null and
		// are never read.
		if (!getSerialNumber)
		{
			
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.8[0],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.9[1],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.10[2],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.11[3],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.15[4],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.19[5],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.20[6]");
		}
		else
		{
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.8[0],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.9[1],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.10[2],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.11[3],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.15[4],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.19[5],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.20[6],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.16[7],");
			sb.append("1.3.6.1.4.1.232.22.2.4.1.1.1.18[8]"); 
		}
		snmpReq.setAsn1Numbers(sb.toString());
		 
		 while (endOfTable == false) 
		 {
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 //-- Iterate through the list of varbind objects in the response object
			 //-- setting the appropriate object values.
			 SnmpResponseVarBind vb = curResp.findById(0);
			 
			 if (vb == null || vb.isError())
			 {
				 break;
			 }
			 bladeSlotOID = vb.getOid();
			 
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Blade Slot OID : " + bladeSlotOID);
			 }
			 
			 SnmpResponseVarBind vb2 = curResp.findById(1);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 bladeHeightOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Blade Height OID : " + bladeHeightOID );
			 }
			 
			 SnmpResponseVarBind vb3 = curResp.findById(2);
			 if (vb3 == null || vb3.isError())
			 {
				 break;
			 }
			 bladeWidthOID = vb3.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Blade Width OID : " + bladeWidthOID );
			 }
			 
			 SnmpResponseVarBind vb4 = curResp.findById(3);
			 if (vb4 == null || vb4.isError())
			 {
				 break;
			 }
			 bladeDepthOID = vb4.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " The Blade Depth OID : " + bladeDepthOID );
			 }
			 
			 SnmpResponseVarBind vb5 = curResp.findById(4);
			 if (vb5 == null || vb5.isError())
			 {
				 break;
			 }
			 bladeSlotsUsedOID = vb5.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " Number of Blade Slots Used OID : " + bladeSlotsUsedOID );
			 }
			 
			 SnmpResponseVarBind vb7 = curResp.findById(5);
			 if (vb7 == null || vb7.isError())
			 {
				 break;
			 }
			 bladeSlotsUsedXDirOID = vb7.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " Number of Blade Slots Used in the X Direction OID : " + bladeSlotsUsedXDirOID );
			 }
			 SnmpResponseVarBind vb8 = curResp.findById(6);
			 if (vb8 == null || vb8.isError())
			 {
				 break;
			 }
			 bladeSlotsUsedYDirOID = vb8.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, " Number of Blade Slots Used in the Y Direction OID : " + bladeSlotsUsedYDirOID );
			 }
			 
			 // In serial mode a missing or error serial or UUID cell ends the walk like any other
			 // column failure.
			 if (getSerialNumber)
			 {
			 
				 vb6 = curResp.findById(7);
				 
				 if (vb6 == null || vb6.isError())
				 {
					 break;
				 }
				 bladeSerialNumberOID = vb6.getOid();
				 if (myDebugLevel.check(45))
				 {
					 DebugOutput.log(myDebugLevel, 45, "The Blade SerialNumber OID : " + bladeSerialNumberOID);
				 }
				 vb9 = curResp.findById(8);
				 
				 if (vb9 == null || vb9.isError())
				 {
					 break;
				 }
				 
				 bladeUUIDOID = vb9.getOid();
				 if (myDebugLevel.check(45))
				 {
					 DebugOutput.log(myDebugLevel, 45, "The Blade UUID OID : " + bladeUUIDOID);
				 }
			 }
			 
			 
			 
			 // The slot column's prefix bounds the walk. Past the last blade row it breaks with
			 // the fields unchanged, so in serial mode the slot stays -1 when no row matched.
			 if (bladeSlotOID.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.8."))
			 {
				if (getSerialNumber)
				{
					
					bladeUUID = vb9.getValue();
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel, 10, "\n\nBLADE UUID from MIB " +  device.getDeviceName() + "  is '" + bladeUUID.trim() + "'");
						DebugOutput.log(myDebugLevel, 10, "UUID for actual blade server " +  device.getDeviceName() + " is '" + device.getAgentGuid() + "'");
					}
					
					bladeSerialNumber = vb6.getValue();
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel, 10, "\n\nBLADE Ser NUm for device " +  device.getDeviceName() + "  is '" + bladeSerialNumber.trim() + "'");
						DebugOutput.log(myDebugLevel, 10, "Server Ser NUm for device " +  device.getDeviceName() + " is '" + theSerialNumber.trim() + "'");
					}
					boolean isHaloBlade = false;
					// The serial comparison is trimmed and ignores case. If both the MIB UUID and
					// the device's agent GUID are non-blank, the UUID comparison replaces it. For
					// example, equal serials with different UUIDs give no match.
					isHaloBlade = bladeSerialNumber.trim().equalsIgnoreCase(theSerialNumber.trim());
					if (bladeUUID != null && bladeUUID.trim().length() > 0  && (device.getAgentGuid().trim().length() > 0))
					{
						isHaloBlade = bladeUUID.trim().equalsIgnoreCase(device.getAgentGuid().trim());
					}
					if (isHaloBlade)
					{
						bladeSlot = vb.getIntValue();
						if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
						{
							DebugOutput.log(myDebugLevel, 10, "BLADE Slot for device " +  device.getDeviceName() + " is " + bladeSlot );
						}	
						bladeHeight = vb2.getIntValue();	
						if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
						{
							DebugOutput.log(myDebugLevel, 10, "Blade Height for device " +  device.getDeviceName() + " is " + bladeHeight );
						}	
						bladeWidth = vb3.getIntValue();	
						if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
						{
							DebugOutput.log(myDebugLevel , 10, "Blade Width for device " +  device.getDeviceName() + " is " + bladeWidth);
						}	
						bladeDepth = vb4.getIntValue();	
						if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
						{
							DebugOutput.log(myDebugLevel, 10, "Blade Depth for device " +  device.getDeviceName() + " is " + bladeDepth);
						}	
						bladeSlotsUsed = vb5.getIntValue();
						DebugOutput.log(myDebugLevel , 10,"Blade Slots Used for device " +  device.getDeviceName() + " is " + bladeSlotsUsed);
						// A slot-use value of 0 or -1 keeps the previous field value, while an OID
						// outside the column sets 1. For example, a reported 2 stores 2 and a
						// reported 0 leaves the earlier value.
						if (bladeSlotsUsedXDirOID.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.19"))
						{
							int tempVal = vb7.getIntValue();
							if (tempVal != -1 && tempVal != 0)
							{
								bladeSlotsUsedXDir = tempVal;
							}
							DebugOutput.log(myDebugLevel,10,"Blade Slots Used X DIR for device " +  device.getDeviceName() + " is " + bladeSlotsUsedXDir);
						}
						else
						{
							bladeSlotsUsedXDir = 1;
						}
						if (bladeSlotsUsedYDirOID.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.20"))
						{
							int tempVal = vb8.getIntValue();
							if (tempVal != -1 && tempVal != 0)
							{
								bladeSlotsUsedYDir = tempVal;
							}
							DebugOutput.log(myDebugLevel,10,"Blade Slots Used Y Dir for device " +  device.getDeviceName() + " is " + bladeSlotsUsedYDir);
						}
						else
						{
							bladeSlotsUsedYDir = 1;
						}
						endOfTable  = true;
					}
					else
					{
						// not this blade - continue with the next table row
						snmpReq.clearSnmpReqInfo();
						// Only non-matching rows reload the OIDs, so the walk moves to the next
						// blade. A matching row sets endOfTable instead.
						snmpReq.addSnmpGetVarbind(bladeSlotOID,"0");
						snmpReq.addSnmpGetVarbind(bladeHeightOID,"1");
						snmpReq.addSnmpGetVarbind(bladeWidthOID,"2");
						snmpReq.addSnmpGetVarbind(bladeDepthOID,"3");
						snmpReq.addSnmpGetVarbind(bladeSlotsUsedOID,"4");
						snmpReq.addSnmpGetVarbind(bladeSlotsUsedXDirOID,"5");
						snmpReq.addSnmpGetVarbind(bladeSlotsUsedYDirOID,"6");
						snmpReq.addSnmpGetVarbind(bladeSerialNumberOID,"7");
						snmpReq.addSnmpGetVarbind(bladeUUIDOID,"8");
					}
				}
				else
				{
					// Without serial matching the first blade row in the table is taken as this
					// server's blade.
					bladeSlot = vb.getIntValue();
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel, 10, "BLADE Slot for device " +  device.getDeviceName() + " is " + bladeSlot );
					}	
					bladeHeight = vb2.getIntValue();	
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel, 10, "Blade Height for device " +  device.getDeviceName() + " is " + bladeHeight );
					}	
					bladeWidth = vb3.getIntValue();	
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel , 10, "Blade Width for device " +  device.getDeviceName() + " is " + bladeWidth);
					}	
					bladeDepth = vb4.getIntValue();	
					if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
					{
						DebugOutput.log(myDebugLevel, 10, "Blade Depth for device " +  device.getDeviceName() + " is " + bladeDepth);
					}	
					bladeSlotsUsed = vb5.getIntValue();
					DebugOutput.log(myDebugLevel , 10,"Blade Slots Used for device " +  device.getDeviceName() + " is " + bladeSlotsUsed);
					// Unlike the serial path, an OID outside the X or Y column leaves that field
					// unchanged instead of setting 1.
					if (bladeSlotsUsedXDirOID.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.19"))
					{
						int tempVal = vb7.getIntValue();
						if (tempVal != -1 && tempVal != 0)
						{
							bladeSlotsUsedXDir = tempVal;
						}
						DebugOutput.log(myDebugLevel,10,"Blade Slots Used X DIR for device " +  device.getDeviceName() + " is " + bladeSlotsUsedXDir);
					}
					if (bladeSlotsUsedYDirOID.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.20"))
					{
						int tempVal = vb8.getIntValue();
						if (tempVal != -1 && tempVal != 0)
						{
							bladeSlotsUsedYDir = tempVal;
						}	
						DebugOutput.log(myDebugLevel,10,"Blade Slots Used Y Dir for device " +  device.getDeviceName() + " is " + bladeSlotsUsedYDir);
					}
					// Ends the walk after the first row, so the remaining blade rows are not read.
					endOfTable  = true;
				}
			}
			else 
			{
				break;
			}
		}
	}
	//setters and getters specific to the encosure
	public void getSwitchAttributesFromTheMib(SnmpRequest snmpReq,Device device)
	{
		// Walks the two-column switch table, noting whether a switch marked present (value 3) sits
		// on the left or right side. It then encodes the pair into switchesPresent.
		boolean endOfTable = false;
		String switchesPresentOID = null;
		String switchesLocationOID = null;
		boolean leftSwitchPresent = false;
		boolean rightSwitchPresent = false;
		Vector  tplgy = new Vector();
		snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.22.2.6.1.1.1.12[0],1.3.6.1.4.1.232.22.2.6.1.1.1.13[1]");
		 
		 while (endOfTable == false) 
		 {
		 
			 snmpReq.SnmpGetNext();
	
			 SnmpResponse curResp = snmpReq.getResponseVarbinds();
	
			 //-- Iterate through the list of varbind objects in the response object
			 //-- setting the appropriate object values.
			 SnmpResponseVarBind vb = curResp.findById(0);
			 if (vb == null || vb.isError())
			 {
				 break;
			 }
			 switchesLocationOID = vb.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure - Switches Location OID : " + switchesLocationOID);
			 }
			 SnmpResponseVarBind vb2 = curResp.findById(1);
			 if (vb2 == null || vb2.isError())
			 {
				 break;
			 }
			 switchesPresentOID = vb2.getOid();
			 if (myDebugLevel.check(45))
			 {
				 DebugOutput.log(myDebugLevel, 45, "The Enclosure - Switches Present OID : " + switchesPresentOID );
			 }
			 if (switchesLocationOID.startsWith("1.3.6.1.4.1.232.22.2.6.1.1.1.12."))
			 {
				 // Location strings are compared trimmed and ignoring case. "Left Side" and
				 // "Network Side A" count as left, "Right Side" and "Network Side B" as right, and
				 // any other text is ignored.
				 String temp = vb.getValue().trim();
				 if (temp.equalsIgnoreCase("Left Side") || temp.equalsIgnoreCase("Network Side A"))
				 {
					 //check to see if this switch is present
					 if (vb2.getIntValue() == 3)
					 {
						 leftSwitchPresent = true;
					 }
				 }
				 else if (temp.equalsIgnoreCase("Right Side") || temp.equalsIgnoreCase("Network Side B"))
				 {
					 // A switch counts only when its presence column reads 3. A left switch with
					 // any other value leaves leftSwitchPresent false.
					 if (vb2.getIntValue() == 3)
					 {
						 rightSwitchPresent  = true;
					 }
				 }
				 if (myDebugLevel.check(10)) // DEVELOPMENT_DEBUG
				 {
					 DebugOutput.log(myDebugLevel, 10, "Switches Present for device " +  device.getDeviceName() + " is left " + leftSwitchPresent + " and right " + rightSwitchPresent);
				 }
			 } 
			 else 
			 {
				 break;
			 }
			 // The flags only ever move to true, so one present switch on a side is enough even if
			 // other rows for that side are absent.
			 snmpReq.clearSnmpReqInfo();
			 snmpReq.addSnmpGetVarbind(switchesLocationOID,"0");
			 snmpReq.addSnmpGetVarbind(switchesPresentOID,"1");
		 }
		 // check to see which switches are present
		 if (leftSwitchPresent == false && rightSwitchPresent == false)
		 {
			//lets set switches present to 0
			switchesPresent  = 0;
		 }
		 // The four checks cover every flag pair exactly once. For example, left true and right
		 // false gives 2, right only gives 1, and both give 3.
		 if (leftSwitchPresent == false && rightSwitchPresent)
		 {
			switchesPresent  = 1;
		 }
	     if (leftSwitchPresent && rightSwitchPresent == false)
		 {
			switchesPresent  = 2;
		 }
		 if (leftSwitchPresent  && rightSwitchPresent) 
		 {
			//lets set switches present to 3
			switchesPresent  = 3;
		 }
		 DebugOutput.log(myDebugLevel, 10,  " Switches present  : " + switchesPresent ); 
	}
	
	/**
	 * Uses the fields filled by the readers to decide whether the server sits in an enclosure. If
	 * it does, it copies the blade attributes into the server's associations and stores the
	 * enclosure and topology data through RackEnclosureTopologyHandler. If it does not, it removes
	 * the server from its container's blade list.
	 */
	public void doRackEnclosureDeviceProcessing(Device d)
	{
		try
		{
			String enclSerNo = null;
			if (topology.size() > 0)
			{
				// serverEnclosureIndex stays -1 unless an enclosure row reported value 2 for its
				// server-blade column. With no such row the first row supplies the enclosure
				// serial, and the -1 check below skips only the enclosure information.
				Vector enclosureInfo = (Vector)topology.elementAt(serverEnclosureIndex != -1 ? serverEnclosureIndex : 0);
				if (enclosureInfo != null)
				{
					// Index 8 is the enclosure serial in each topology row. The readers store ""
					// rather than null there.
					enclSerNo = (String)enclosureInfo.elementAt(8);
				}
			}

			// An empty topology or an empty serial both lead to the removal branch.
			if( (enclSerNo != null) && (!enclSerNo.equals("")) )
			{
				// Only do this if we have an enclosure
				DebugOutput.log(myDebugLevel, 35, "ServerADH : In rackEnclosure Device Processing");
				RackEnclosureTopologyHandler reth = new RackEnclosureTopologyHandler(d, myNodeAssociations);
				DebugOutput.log(myDebugLevel, 35, "ServerADH : Finished creating rack enclosure topology handler");
				// The values come from the last blade read, or stay at their -1 and slot-count
				// defaults if no blade row was accepted.
				myNodeAssociations.setSlotNumber(bladeSlot);
	            myNodeAssociations.setMmHeight(bladeHeight);
	            myNodeAssociations.setMmWidth(bladeWidth);
	            myNodeAssociations.setMmDepth(bladeDepth);
				myNodeAssociations.setNumBladeSlotsUsed(bladeSlotsUsed);
				myNodeAssociations.setNumBladeSlotsUsedXDir(bladeSlotsUsedXDir); 	 
				myNodeAssociations.setNumBladeSlotsUsedYDir(bladeSlotsUsedYDir);
				myNodeAssociations.setSource(associationType);
				myNodeAssociations.setSwitchApis(switchesPresent);
				DebugOutput.log(myDebugLevel, 35, "ServerADH : Finished storing blade attributes");
				
				// Enclosure and rack details are passed only for the row flagged by its
				// server-blade column, together with the last rack and server-enclosure values
				// read.
				if (serverEnclosureIndex != -1)
				{
					DebugOutput.log(myDebugLevel, 35, "ServerADH : Before storing enclosure information");
					reth.storeEnclosureInformation((Vector)topology.elementAt(serverEnclosureIndex),maxNumBlades,switchesPresent,rackName, rUid,false,maxNumBladesXDir,maxNumBladesYDir);
					
					DebugOutput.log(myDebugLevel, 35, "ServerADH : after storing enclosure and rack information");
				}
				// The whole accumulated topology is stored, not just the server's enclosure row,
				// using the rack device that the handler resolved.
				reth.storeTopologyInformation(topology,reth.getTheRackDevice());
			}
			else
			{
				// The server is dropped from its container's blade topology. The container's
				// associations are changed in memory here and are not written back inside this
				// method.
				Device dTmp = d.getContainer(14);
				if( dTmp != null )
				{
					if (myDebugLevel.check(10)) // Development debug
					{
						DebugOutput.log(myDebugLevel, 10, "MIB shows server "+new Integer(d.getDeviceDbKey())+" was not in enclosure - removing it from topology");
					}
					NodeAssociations dTmpNodeAssociations = myNodeAssociationsManager.getNodeAssociations( dTmp.getDeviceDbKey() );
					if( dTmpNodeAssociations != null )
					{
						dTmpNodeAssociations.removeBladeFromTopology(d.getDeviceDbKey());
					}
				}	
			}
		}
		catch (Exception e)
		{
			myDebugLevel.exception(e);
		}
	}
	/**
	 * Retargets the shared request to another device's address and SNMP settings, clearing any
	 * pending varbinds. getAssociationData uses it to switch between the server and the associated
	 * device.
	 */
	private void resetSnmpRequestSettings(Device d)
	{
		String workingAddress = d.getWorkingAddress();
		// With no working address the request keeps its previous target. The readers called next
		// then query whatever device that was.
		if (workingAddress == null)
		{
			if (myDebugLevel.check(10)) 
			{
				DebugOutput.log(myDebugLevel, 10, "ServerAssociationDataHandler : Working Address is null for device : " + d.getDeviceName() );
			}
			return;
		}
				
		//-- Setup SNMP get request.
		snmpReq.setDeviceAddress( workingAddress );
		snmpReq.setCommunityName( d.getSnmpMonitorCommunityString() );
		snmpReq.setControlCommunityName( d.getSnmpControlCommunityString() );
		snmpReq.setTimeout( "" + d.getSnmpNetworkTimeout() );
		snmpReq.setNumberOfRetries( "" + d.getSnmpRetries() );	
		snmpReq.clearSnmpReqInfo();
	}
	
	/**
	 * Plain accessors that expose the fields left by the most recent reader calls on this
	 * instance.
	 */
	public String getRackName()
	{
		return rackName;	
	}	
	
	public String getRuid()
	{
		return rUid;	
	}	
	
	public int getMaxNumBlades()
	{
		return maxNumBlades;
	}
	
	public int getMaxNumBladesXdir()
	{
		return maxNumBladesXDir;	
	}

	public int getMaxNumBladesYDir()
	{
		return maxNumBladesYDir;
	}
	
    /**
     * Returns the first stored enclosure row regardless of serverEnclosureIndex, or null when no
     * row has been collected.
     */
    public Vector getEnclosureInformation()
	{
    	if (topology != null && topology.size() != 0) 
		{
			return (Vector) topology.get(0);
    	}
		return null;
		
	}
	
    public int getSwitchesPresent()
	{
    	return switchesPresent; 	
	}
	
	public int getBladeSlot()
	{
		return bladeSlot;
	}
	
	public int getBladeHeight()
	{
		return bladeHeight;	
	}
	
	public int getBladeWidth()
	{
		return bladeWidth;  	
	}
	
	public int getBladeDepth()
	{
		return bladeDepth;
	}
	
	public int getBladeSlotsUsed()
	{
		return bladeSlotsUsed;
	}
	
	public int getBladeSlotsUsedXDir()
	{
		return bladeSlotsUsedXDir;
	}
	
	public int getBladeSlotsUsedYDir()
	{
		return bladeSlotsUsedYDir;
	}
	public int getServerEnclosureIndex()
	{
		return serverEnclosureIndex;
	}
    /**
     * Sets the value passed as the source in doRackEnclosureDeviceProcessing and as the type in
     * cleanUpAssociationData.
     */
    public void setAssociationType(String associationType)
	{
    	this.associationType = associationType;
	}

	/**
	 * Deletes the server's three management-processor association types and its enclosure link. It
	 * also deletes the dimension entry stored under associationType, then resets the devices that
	 * held "ServerToEnclosure" links.
	 */
	public void cleanUpAssociationData(Device d)
	{
		// Remove this device's management processor and enclosure associations
		try
		{
			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "MgmtProcToServer_Ia");
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "MgmtProcToServer_Rib");
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "MgmtProcToServer_Rcc");
			// The device list is captured before the enclosure links are deleted, so it still
			// includes the devices affected by that deletion.
			Vector v = myNodeAssociationsManager.getAssociatedDevicesUsingATNs("ServerToEnclosure");
			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "ServerToEnclosure");
			myNodeAssociationsManager.deleteDimensionInformation(d.getDeviceDbKey(), associationType);
			// Each listed device has its associations reset. A persistence exception at any step
			// stops the remaining steps, and it is caught and ignored.
			for (int i = 0 ; i < v.size(); i++)
			{
				myNodeAssociationsManager.resetDeviceAssociations((Integer)v.elementAt(i));
			}
		}
		catch (NodeAssociationsPersistenceException nape)
		{
		}

	}

}
