/*
 * Fetches a management processor's XML status page over HTTP and turns it into stored node
 * associations linking the processor to its host server and that server to its enclosure and rack.
 * getAssociationData is the entry point: it sends devices that fail its model check to
 * cleanUpAssociationData, otherwise builds the URL, fetches the XML and waits for the shared
 * associations write lock. It then runs parseIloSpecificDataFromXml,
 * parseIloRackEnclosureDataFromXml and doRackEnclosureDeviceProcessing in that order and persists
 * up to three NodeAssociations objects. The three steps pass results through instance fields, and
 * most are not reset per call, so earlier values on the same instance persist until overwritten.
 */
package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class IloAssociationDataHandler implements AssociationDataHandlerIfc {

	private String serverSerialNumber = null;

	/**
	 * Database key of the server found for this processor; 0 means none was found, and
	 * parseIloRackEnclosureDataFromXml reads blade data only when it is nonzero.
	 */
	private int associatedDeviceKey = 0;

	private String rackName = null;

	private String rUid = null;

	private String enclSerNo = null;
	
	private String enclUuid = null;

	private String enclosureName = null;

	/**
	 * Slots the blade occupies across and down; -1 until read from the BLADE element.
	 */
	private int numSlotsX = -1;

	private int numSlotsY = -1;

	private int bladeSlot = -1;

	private int bladeHeight = -1;

	private int bladeWidth = -1;

	private int bladeDepth = -1;

	/**
	 * Passed to storeEnclosureInformation and used as the enclosure's maximum item count when the
	 * X/Y maximums are not both positive.
	 */
	private int maxNumBlades = 0;

	private int maxNumBladesX = 0;

	private int maxNumBladesY = 1;

	private int switchesPresent = 0;

	private String associationType = "";

	/**
	 * One Vector per ICMB element, each holding eleven strings at fixed positions 0 to 10 (see
	 * parseIloRackEnclosureDataFromXml); rebuilt on every parse.
	 */
	private Vector topology = new Vector();

	/**
	 * Position in topology of the enclosure whose SER matches enclSerNo; -1 means no match, which
	 * skips the enclosure steps in doRackEnclosureDeviceProcessing.
	 */
	private int serverEnclosureIndex = -1;

	/**
	 * Associations of the processor itself, then of its server and its enclosure; the last two
	 * stay null unless a parse step creates or loads them, and only non-null ones are persisted.
	 */
	private NodeAssociations myNodeAssociations = null;

	private NodeAssociations myServerNodeAssociations = null;

	private NodeAssociations myEnclosureNodeAssociations = null;

	private NodeAssociationsManager myNodeAssociationsManager = null;

	private DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("ContainerDevice", "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

	public void getAssociationData(Device d) {
		boolean lockTaken = false;
		try {

			DebugOutput.log(myDebugLevel, 10, "IN The ILOASSOCIATIONDATAHANDLER....");

			// Only devices of product type 12 whose model contains one of the two Lights-Out
			// strings are processed; any other device has its MgmtProcToServer_Ilo associations
			// deleted instead.
			if ((d.getProductType() != 12) || ((d.getProductModel().toLowerCase().indexOf("integrated lights-out") == -1) && (d.getProductModel().toLowerCase().indexOf("remote insight lights-out edition ii") == -1))) {
				DebugOutput.log(myDebugLevel, 10, "IN The ILOASSOCIATIONDATAHANDLER.... - Cleaning up the associations");
				cleanUpAssociationData(d);
				return;
			}

			DebugOutput.log(myDebugLevel, 10, "IN The ILOASSOCIATIONDATAHANDLER.... - Getting the new associations");

			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(d.getDeviceDbKey());
			DebugOutput.log(myDebugLevel, 10, "ILO : Finished getting the node associations object.");

			String workingAddress = d.getWorkingAddress();

			// With no working address nothing is fetched, the lock is never taken and no
			// associations are updated.
			if (workingAddress == null) {
				DebugOutput.log(myDebugLevel, 10, "IloAssociationDataHandler : Working Address is null for device : " + d.getDeviceName());

			} else {
				MgmtProcessorParser mpp = new MgmtProcessorParser();

				NodeUrlTypeManager nutm = NodeUrlTypeManager.getDefaultManager();
				DeviceUrlType dUrlType = nutm.getUrlTypeByRootName("compaq.hmmd.MANAGEMENTPROCESSOR");

				DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "The durl returned a durl type");
				StringBuffer urlName = new StringBuffer();

				// Without a URL record of the management-processor type for this device, the whole
				// fetch and update is skipped.
				DeviceUrl du = NodeUrlManager.getDefaultManager().getDeviceUrlByBase(d.getDeviceDbKey(), dUrlType);

				if (du == null) {
					DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "DU is still null");
				}

				if (du != null) {
					String urlInfo = du.getUrlInfo();

					if ((urlInfo != null) && (urlInfo.startsWith("http"))) {
						urlName.append(urlInfo);
					}

					else if ((urlInfo != null) && (urlInfo.indexOf("80") == -1)) {
						urlName.append("http://");
						urlName.append(workingAddress);
						urlName.append(urlInfo);
					} else {
						urlName.append("http://");
						urlName.append(workingAddress);
						urlName.append(":80/");
					}

					// In simulation debug mode the .asp page name is requested first; the other
					// name is tried later only if that returns no data.
					if (MgmtProcessorParser.iLoSimulationDebug.getEnabled()) {
						urlName.append("xmldata.asp?item=All");
					} else {
						urlName.append("xmldata?item=All");
					}

					DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "The HTTP url for getting association data for device " + d.getDeviceName() + " is " + urlName);

					String xmlData = mpp.sendTheRequest(urlName.toString());
					mpp.setXmlData(xmlData);

					// Wait until the associations write lock can be taken
					while (true) {
						if (NodeAssociationsManager.isWriteLockForAssociationsAvailable())
							break;
						Thread.sleep(100);
					}
					lockTaken = true;

					// Order matters: the first parse sets associatedDeviceKey, which decides
					// whether the second reads blade data, and the third needs the topology and
					// index both parses fill.
					if (xmlData != null) {
						Element rootElement = mpp.getXmlRootElement();

						parseIloSpecificDataFromXml(d, rootElement);
						parseIloRackEnclosureDataFromXml(d, rootElement);

						doRackEnclosureDeviceProcessing(d);
					} else if (MgmtProcessorParser.iLoSimulationDebug.getEnabled()) {
						urlName = new StringBuffer();

						du = NodeUrlManager.getDefaultManager().getDeviceUrlByBase(d.getDeviceDbKey(), dUrlType);
						if (du != null) {
							urlInfo = du.getUrlInfo();

							if ((urlInfo != null) && (urlInfo.startsWith("http"))) {
								urlName.append(urlInfo);
							}

							else if ((urlInfo != null) && (urlInfo.indexOf("80") == -1)) {
								urlName.append("http://");
								urlName.append(workingAddress);
								urlName.append(urlInfo);
							} else {
								urlName.append("http://");
								urlName.append(workingAddress);
								urlName.append(":80/");
							}

							urlName.append("xmldata?item=All");

							DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "The 2nd HTTP url for getting association data for device " + d.getDeviceName() + " is " + urlName);

							xmlData = mpp.sendTheRequest(urlName.toString());
							mpp.setXmlData(xmlData);

							if (xmlData != null) {
								Element rootElement = mpp.getXmlRootElement();

								parseIloSpecificDataFromXml(d, rootElement);
								parseIloRackEnclosureDataFromXml(d, rootElement);

								doRackEnclosureDeviceProcessing(d);
							}
						}
					}

					DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "About to update node associations from ILO ");

					// The processor's associations are always written once the lock is held, even
					// when no XML arrived.
					myNodeAssociationsManager.update(myNodeAssociations);

					if (myServerNodeAssociations != null) {
						myNodeAssociationsManager.update(myServerNodeAssociations);
					}

					if (myEnclosureNodeAssociations != null) {
						myNodeAssociationsManager.update(myEnclosureNodeAssociations);
					}

					DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, " Finished updated node associations from ILO ");

				}

			}

		} catch (Exception e) {
			DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "Exception in IloAssociationDataHandler : " + e);
			MgmtProcessorParser.mgmtProcIdentificationDebug.exception(e);
		} finally {
			// The finally block releases the associations write lock only when this call took it.
			if (lockTaken) {
				NodeAssociationsManager.releaseWriteLock();
			}
		}

	}

	public void loadAssociationDataFromDb(Device device) {
	}

	/**
	 * Copies the processor's product name and serial from the MP element onto the device, then
	 * uses the HSI element to find or create the host server and record the MgmtProcToServer_Ilo
	 * link.
	 */
	private void parseIloSpecificDataFromXml(Device d, Element rootElement) {
		try {
			Element attribute = rootElement.getChild("MP");

			if (attribute != null) {
				String productName = attribute.getChildText("PN");
				String serialNumber = attribute.getChildText("SN");

				// Overwrites the model that getAssociationData checked; the placeholder-server
				// condition below tests this new value.
				d.setProductModel(productName);
				d.setSerialNumber(serialNumber);
				d.update();
			}

			attribute = rootElement.getChild("HSI");

			if (attribute != null) {
				String serverUuid = attribute.getChildText("UUID");
				// This local hides the field of the same name; the field is left untouched.
				String serverSerialNumber = attribute.getChildText("SBSN");

				Device associatedDevice = null;

				String iloDisc = GlobalSettings.getProperty("iloDisc_enabled_state", "NOT");

				// A non-blank server UUID is looked up only as an agent GUID; if no device
				// matches, associatedDeviceKey keeps its earlier value.
				if ((serverUuid != null) && (serverUuid.trim().length() > 0)) {
					associatedDevice = Device.getDeviceByAgentGuid(serverUuid);

					if (associatedDevice != null) {
						associatedDeviceKey = associatedDevice.getDeviceDbKey();
					}
				}

				else {
					// Without a UUID the serial is tried first through the manager's lookup, then
					// as an agent GUID, and a nonzero key is resolved back to a Device.
					associatedDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(serverSerialNumber);

					if (associatedDeviceKey <= 0) {
						associatedDevice = Device.getDeviceByAgentGuid(serverSerialNumber);
						if (associatedDevice != null) {
							associatedDeviceKey = associatedDevice.getDeviceDbKey();
						}
					}

					if (associatedDeviceKey != 0) {
						associatedDevice = Device.getDeviceById(new Integer(associatedDeviceKey));
					}
				}

				// Links only to a device with product type 1, the same type given to the
				// placeholder server created below.
				if ((associatedDevice != null) && (associatedDevice.getProductType() == 1)) {
					myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Ilo", true);
				}

				else if ((associatedDeviceKey <= 0) && iloDisc.equalsIgnoreCase("checked") && (d.getProductModel().toLowerCase().indexOf("integrated lights-out") != -1)) {
					attribute = rootElement.getChild("INFRA");
					String enclName = null;
					if (attribute != null) {
						enclName = attribute.getChildText("ENCL");

					}

					if ((enclName != null) && !enclName.equals("")) {

						// The "Serv_" name prefix is what doRackEnclosureDeviceProcessing checks
						// before linking a server to its enclosure.
						AddressableDevice theServerDevice = new AddressableDevice();
						theServerDevice.createNewGuid();
						theServerDevice.setDeviceName("Serv_" + serverSerialNumber);
						theServerDevice.setDeviceGuid(serverSerialNumber);

						theServerDevice.setProductType(1);
						theServerDevice.setSerialNumber(serverSerialNumber);

						theServerDevice.addDevice();
						theServerDevice.update();

						// The new device's key is found again by serial after it is added, then
						// the link is recorded on both the processor's and the server's
						// associations.
						associatedDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(serverSerialNumber);

						associatedDevice = Device.getDeviceById(new Integer(associatedDeviceKey));

						myNodeAssociations.setTheAssociation(d.getDeviceDbKey(), associatedDeviceKey, "MgmtProcToServer_Ilo", true);

						myServerNodeAssociations = myNodeAssociationsManager.getNodeAssociations(associatedDeviceKey);

						if (myServerNodeAssociations == null) {
							myServerNodeAssociations = new NodeAssociations(associatedDeviceKey);
						}

						myServerNodeAssociations.setTheAssociation(associatedDeviceKey, d.getDeviceDbKey(), "MgmtProcToServer_Ilo", true);
					}

				} else {
					// When no usable server was found, the UUID (or the serial if the UUID is
					// blank) is stored as a device property and no association is made.
					if ((serverUuid != null) && (serverUuid.trim().length() > 0)) {
						d.setDeviceProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), serverUuid);
					}

					else if ((serverSerialNumber != null) && (serverSerialNumber.trim().length() > 0)) {
						d.setDeviceProperty(myNodeAssociationsManager.getAssociatedSerialNumberDevicePropertyString(), serverSerialNumber);
					}

					DebugOutput.log(MgmtProcessorParser.mgmtProcIdentificationDebug, 10, "Failed to set the GROMIT-SERVER association for " + d.getDeviceName());
				}
			}

		} catch (Exception e) {
			myDebugLevel.exception(e);
		}

	}

	/**
	 * Reads rack, enclosure and blade sizing from INFRA and builds the enclosure neighbour table
	 * from every RK_TPLGY element.
	 */
	private void parseIloRackEnclosureDataFromXml(Device d, Element rootElement) {
		try {

			Element attribute = rootElement.getChild("INFRA");
			if (attribute != null) {
				rackName = attribute.getChildText("RACK");

				enclosureName = attribute.getChildText("ENCL");
				enclSerNo = attribute.getChildText("ENCL_SN");
				enclUuid = attribute.getChildText("UUID");

				maxNumBladesX = getIntegerValueFromXml(attribute.getChildText("MAX_NUMBER_SLOTS_X"));
				maxNumBladesY = getIntegerValueFromXml(attribute.getChildText("MAX_NUMBER_SLOTS_Y"));

				// If INFRA has no BLADE child, the next line throws and the outer catch ends the
				// method before topology is rebuilt.
				if (associatedDeviceKey != 0) {
					attribute = attribute.getChild("BLADE");

					bladeSlot = getIntegerValueFromXml(attribute.getChildText("SLOT"));

					bladeHeight = getIntegerValueFromXml(attribute.getChildText("HMM"));

					bladeWidth = getIntegerValueFromXml(attribute.getChildText("WMM"));

					bladeDepth = getIntegerValueFromXml(attribute.getChildText("DMM"));

					int temp = getIntegerValueFromXml(attribute.getChildText("NUM_SLOTS_X"));

					// A missing or zero NUM_SLOTS_X becomes 1, so a blade reporting 0 is treated
					// as one slot wide.
					if ((temp != 0) && (temp != -1)) {
						numSlotsX = temp;
					} else {
						numSlotsX = 1;
					}

					numSlotsY = getIntegerValueFromXml(attribute.getChildText("NUM_SLOTS_Y"));
				}

			}

			// topology is replaced here but serverEnclosureIndex is not reset, so it keeps any
			// earlier match.
			topology = new Vector();
			String enclSer = null;
			String enclUUIDfrmTplgy = null;
			Iterator l;
			List rkNodes = rootElement.getChildren("RK_TPLGY");
			if (rkNodes != null) {
				for (l = rkNodes.iterator(); l.hasNext();) {
					attribute = (Element) l.next();

					rUid = attribute.getChildText("RUID");

					List icmbList = attribute.getChildren("ICMB");

					int indexIntoTable = 0;
					for (Iterator k = icmbList.iterator(); k.hasNext();) {
						Element icmbAttributes = (Element) k.next();

						// Entries: 0 own UUID, 1 enclosure name if this is the server's enclosure,
						// 2 RIGHT name, 3 LEFT name, 4 and 5 PROD_ID flags, 6 RIGHT UUID, 7 LEFT
						// UUID, 8 own SER, 9 RIGHT SER, 10 LEFT SER; an empty string marks any
						// missing value.
						Vector tplgy = new Vector();

						enclSer = icmbAttributes.getAttributeValue("SER");
						enclUUIDfrmTplgy = icmbAttributes.getAttributeValue("UUID");

						// A UUID is kept only if its trimmed length is at least 10; shorter values
						// become "".
						if ((enclUUIDfrmTplgy != null) && (enclUUIDfrmTplgy.trim().length() > 0) && (enclUUIDfrmTplgy.trim().length() >= 10)) {
							tplgy.add(enclUUIDfrmTplgy); //0
						} else {
							tplgy.add("");
						}

						// A case-insensitive serial match with INFRA's ENCL_SN marks this entry as
						// the server's enclosure; if several match, the last one wins.
						if ((enclSer != null) && (enclSerNo != null) && enclSer.equalsIgnoreCase(enclSerNo)) {
							serverEnclosureIndex = indexIntoTable;

							DebugOutput.log(myDebugLevel, 10, "Server index : " + serverEnclosureIndex + " and Ser no. " + enclSer);

							tplgy.add(enclosureName); //1
						} else {
							tplgy.add(""); //1
						}

						// A missing RIGHT or LEFT child, or a missing PROD_ID attribute, throws
						// and ends the method through the outer catch.
						Element childElement = icmbAttributes.getChild("RIGHT");
						String leftNgbrName = childElement.getAttributeValue("NAME");

						if ((leftNgbrName != null) && (leftNgbrName.trim().length() > 0)) {
							tplgy.add(leftNgbrName); //2
						} else {
							tplgy.add("");
						}

						childElement = icmbAttributes.getChild("LEFT");
						String rgtNgbrName = childElement.getAttributeValue("NAME");

						if ((rgtNgbrName != null) && (rgtNgbrName.trim().length() > 0)) {
							tplgy.add(rgtNgbrName); //3
						} else {
							tplgy.add("");
						}

						String prodId = icmbAttributes.getAttributeValue("PROD_ID");

						// PROD_ID "0x0003" stores false,true in entries 4 and 5; any other value
						// stores true,false.
						if (prodId.equalsIgnoreCase("0x0003")) {
							tplgy.add("false"); //4
							tplgy.add("true"); //5
						} else {
							tplgy.add("true"); //4
							tplgy.add("false");//5
						}

						childElement = icmbAttributes.getChild("RIGHT");

						String leftEnclUuid = childElement.getAttributeValue("UUID");
						if ((leftEnclUuid != null) && (leftEnclUuid.trim().length() > 0)
								&& (leftEnclUuid.trim().length() >= 10)) {
							tplgy.add(leftEnclUuid); //6
						} else {
							tplgy.add("");
						}

						String leftSerNumber = childElement.getAttributeValue("SER");

						childElement = icmbAttributes.getChild("LEFT");

						String rgtEnclUuid = childElement.getAttributeValue("UUID");

						String rgtSerNumber = childElement.getAttributeValue("SER");

						if ((rgtEnclUuid != null) && (rgtEnclUuid.trim().length() > 0)
								&& (rgtEnclUuid.trim().length() >= 10)) {
							tplgy.add(rgtEnclUuid); //7
						} else {
							tplgy.add("");
						}

						if (enclSer != null) {
							tplgy.add(enclSer); //8
						} else {
							tplgy.add("");
						}

						if (leftSerNumber != null) {
							tplgy.add(leftSerNumber); //9
						} else {
							tplgy.add("");
						}

						if (rgtSerNumber != null) {
							tplgy.add(rgtSerNumber); //10
						} else {
							tplgy.add("");
						}

						topology.add(tplgy);

						indexIntoTable++;

					}

				}
			}
		} catch (Exception e) {
			myDebugLevel.exception(e);
		}

	}

	/**
	 * Hands the parsed table to RackEnclosureTopologyHandler, and for a placeholder server with no
	 * enclosure link yet, builds the ServerToEnclosure association with blade sizes and enclosure
	 * capacity.
	 */
	private void doRackEnclosureDeviceProcessing(Device d) {
		try {

			DebugOutput.log(myDebugLevel, 35, "ILO : In rackEnclosure Device Processing");

			RackEnclosureTopologyHandler reth = new RackEnclosureTopologyHandler(d, myNodeAssociations);

			DebugOutput.log(myDebugLevel, 35, "ILO : Finished creating rack enclosure topology handler");

			// Enclosure and rack details are stored only when the server's own enclosure was
			// matched in the table.
			if (serverEnclosureIndex != -1) {
				DebugOutput.log(myDebugLevel, 35, "ILO : Before storing enclosure information");

				reth.storeEnclosureInformation((Vector) topology.elementAt(serverEnclosureIndex), maxNumBlades, switchesPresent, rackName, rUid, false, maxNumBladesX, maxNumBladesY);

				myNodeAssociations.setInContainer(true);
				DebugOutput.log(myDebugLevel, 35, "ILO : after storing enclosure and rack information");
			}

			reth.storeTopologyInformation(topology, reth.getTheRackDevice());

			if (serverEnclosureIndex != -1) {

				int serverDevKey = myNodeAssociationsManager.getAssociatedDeviceKey(d.getDeviceDbKey(), "MgmtProcToServer_Ilo");

				if (serverDevKey > 0) {

					Device serverDev = Device.getDeviceById(new Integer(serverDevKey));

					// Only placeholder servers named with the "Serv_" prefix get an enclosure link
					// here, and only if they have no ServerToEnclosure link yet.
					if (serverDev.getDeviceName().startsWith("Serv_")) {

						int enclDevKey = myNodeAssociationsManager.getAssociatedDeviceKey(serverDevKey, "ServerToEnclosure");

						if (enclDevKey <= 0) {

							Vector tpgy = (Vector) topology.get(serverEnclosureIndex);

							if (tpgy != null) {
								// This local reads entry 0, the enclosure UUID or "", and uses it
								// as the agent GUID to find the enclosure device.
								String enclSerNo = (String) tpgy.get(0);

								Device encl = Device.getDeviceByAgentGuid(enclSerNo);

								if (encl != null) {

									myEnclosureNodeAssociations = myNodeAssociationsManager.getNodeAssociations(encl.getDeviceDbKey());

									if (myEnclosureNodeAssociations == null) {
										myEnclosureNodeAssociations = new NodeAssociations(encl.getDeviceDbKey());
									}

									// Reuses the server associations made during parsing,
									// otherwise loads or creates them, so getAssociationData can
									// persist them.
									if (myServerNodeAssociations == null) {
										myServerNodeAssociations = myNodeAssociationsManager.getNodeAssociations(serverDevKey);
										if (myServerNodeAssociations == null) {
											myServerNodeAssociations = new NodeAssociations(serverDevKey);
										}
									}

									myServerNodeAssociations.setTheAssociation(serverDevKey, encl.getDeviceDbKey(), "ServerToEnclosure", false);

									myServerNodeAssociations.setSlotNumber(bladeSlot);
									myServerNodeAssociations.setMmHeight(bladeHeight);
									myServerNodeAssociations.setMmWidth(bladeWidth);
									myServerNodeAssociations.setMmDepth(bladeDepth);

									// Blade size in slots: NUM_SLOTS_X 2 and NUM_SLOTS_Y 1 give 2
									// slots used; if either is not positive, only the Y direction
									// is set, to 1.
									if ((numSlotsX > 0) && (numSlotsY > 0)) {
										myServerNodeAssociations.setNumBladeSlotsUsedXDir(numSlotsX);
										myServerNodeAssociations.setNumBladeSlotsUsedYDir(numSlotsY);

										myServerNodeAssociations.setNumBladeSlotsUsed(numSlotsX * numSlotsY);
									} else {
										myServerNodeAssociations.setNumBladeSlotsUsedYDir(1);
									}

									// Capacity: 8 slots across and 2 down give 16 items; otherwise
									// maxNumBlades is used.
									if ((maxNumBladesX > 0) && (maxNumBladesY > 0)) {
										myEnclosureNodeAssociations.setMaxNumItemsXDir(maxNumBladesX);
										myEnclosureNodeAssociations.setMaxNumItemsYDir(maxNumBladesY);

										myEnclosureNodeAssociations.setMaxNumItems(maxNumBladesX * maxNumBladesY);
									} else {
										myEnclosureNodeAssociations.setMaxNumItems(maxNumBlades);
									}

									// The source string is whatever setAssociationType last set,
									// "" by default.
									myNodeAssociations.setSource(associationType);
									myServerNodeAssociations.setSource(associationType);
									myEnclosureNodeAssociations.setSource(associationType);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			myDebugLevel.exception(e);
		}

	}

	/**
	 * A null string yields -1, so a missing element and a literal "-1" look the same; non-numeric
	 * text throws NumberFormatException, which the calling method's catch turns into an early
	 * return.
	 */
	private int getIntegerValueFromXml(String intString) {
		if (intString != null) {
			return new Integer(intString).intValue();
		}

		else {
			return -1;
		}
	}

	public void setAssociationType(String associationType) {
		this.associationType = associationType;
	}

	/**
	 * Removes the MgmtProcToServer_Ilo entries in both directions for this device; a persistence
	 * failure is ignored.
	 */
	public void cleanUpAssociationData(Device d) {
		try {
			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();

			myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey(), "MgmtProcToServer_Ilo");

		} catch (NodeAssociationsPersistenceException nape) {
		}
	}

}
