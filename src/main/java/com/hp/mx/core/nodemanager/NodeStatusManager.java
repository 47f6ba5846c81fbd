package com.hp.mx.core.nodemanager;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.repository.MxDBOperationFailedException;
import com.hp.mx.core.repository.MxUndefinedObjectException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxServerProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton class for managing the status of devices. All node status interactions are through this class.
 *
 */
public class NodeStatusManager {
	private static NodeStatusManager ourNodeStatusManager = null;
	private static boolean ourDebugRepositoryDisabled = false;
	private static DeviceStatusSource ourStatusSourceOverall = NodeStatusSourceManager.getDefaultManager()
			.getDeviceStatusSource("compaq.hmma.OverallStatus");
	private static DeviceStatusSource ourStatusSourcePing = NodeStatusSourceManager.getDefaultManager()
			.getDeviceStatusSource("compaq.hmma.PingStatus");
	private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem(
	/* Debug category */
	"NodeStatus");
	/** cache device key => {source => status} */
	private static HashMap ourObjectCache;
	/** Alert Controller used to generate events upon status events */
	private AlertController ourAlertController = null;
	private NodeStatusRepositoryManager myRepositoryManager = null;
	private static boolean ourDemoMode = false;

	static {
		initializeRepositoryFlag();
	}

	/**
	 * Accessor method to the singleton instance of the Node Status manager.
	 *
	 * @return the default NodeStatusManager
	 * @throws NodeStatusPersistenceException
	 */
	public synchronized static NodeStatusManager getDefaultManager() throws NodeStatusPersistenceException {
		if (null == ourNodeStatusManager) {
			// Read once, when the singleton is first built; later changes to the setting have no
			// effect. In demo mode update, add and removeDeviceStatus return without touching the
			// cache or the repository.
			ourDemoMode = GlobalSettings.getProperty("Demo_Mode", "disabled").equalsIgnoreCase("enabled");
			ourNodeStatusManager = new NodeStatusManager();
		}
		return ourNodeStatusManager;
	}

	private NodeStatusManager() throws NodeStatusPersistenceException {
		myRepositoryManager = new NodeStatusRepositoryManager();
		if (ourAlertController == null) {
			try {
				ourAlertController = AlertController.getDefaultController();
			} catch (Exception ex) {
				myDebug.log(5, "Error getting alert controller ");
				myDebug.exception(ex);
			}
		}
		initializeCache();
	}

	/**
	 * Initializes the cache for storing the various node status objects. The method loads the status records of all
	 * devices in the database up front and holds them in memory. Nothing is loaded when the debug repository flag is
	 * set.
	 *
	 * @throws NodeStatusPersistenceException
	 */

	protected void initializeCache() throws NodeStatusPersistenceException {
		// With the debug repository flag set, ourObjectCache stays null, and every method that
		// locks on it would throw NullPointerException.
		if (!isDebugRepositoryDisabled()) {
			List allDevices = Device.getAllDeviceKeys();
			// The map is sized for at least 100 devices so that small installations still start
			// with room to grow.
			if (allDevices.size() > 100)
				ourObjectCache = new HashMap(allDevices.size());
			else
				ourObjectCache = new HashMap(100);
			Iterator iter = allDevices.iterator();
			while (iter.hasNext()) {
				Integer deviceKey = (Integer) iter.next();
				NodeStatus curStatusObj = null;
				try {
					// A device with no stored status is cached with an empty NodeStatus, while a
					// database failure aborts the whole load and, with it, construction of the
					// manager.
					curStatusObj = NodeStatusRepositoryManager.getAllDeviceStatusValues(deviceKey);
				} catch (MxUndefinedObjectException ude) {
					DebugOutput.log(myDebug, 5,
							new StringBuffer().append("Error loading status from repository ").append(ude).toString());
					curStatusObj = new NodeStatus(deviceKey.intValue());
				} catch (MxDBOperationFailedException e) {
					DebugOutput
							.log(myDebug, 5,
									new StringBuffer().append(
											"Error loading status from repository node ID ").append(deviceKey).append(
											" ").append(e).toString());
					NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
					throw npe;
				}
				ourObjectCache.put(deviceKey, curStatusObj);
			}
		}
	}

	protected static boolean isDebugRepositoryDisabled() {
		return ourDebugRepositoryDisabled;
	}

	private static void initializeRepositoryFlag() {
		ourDebugRepositoryDisabled = false;
		try {
			MxServerProperty properties = new MxServerProperty();
			String value = properties.getProperty("MX_DEBUG_REPOSITORY_DISABLED");

			// Only the exact value "1" disables the repository; any failure to read the property
			// leaves it enabled.
			if ((value != null) && value.equals("1")) {
				ourDebugRepositoryDisabled = true;
			}
		} catch (Exception e) {
			// property unavailable, the repository stays enabled
		}
	}

	/**
	 * Gets a particular current status and its value based on a node guid and a DeviceStatusSource
	 *
	 * @param nodeGuid
	 *            The globally unique indentifer of the device
	 * @param statusSource
	 *            The status source
	 * @return NodeStatus The node status object
	 * @throws MxInvalidNodeOperationException
	 */
	public NodeStatus getNodeStatus(MxGUID nodeGuid, DeviceStatusSource statusSource)
			throws MxInvalidNodeOperationException {
		Integer searchDevKey = null;
		Device retDevice = null;
		// Only GUIDs of class 3 are accepted here; any other class is rejected before the key is
		// used.
		if (nodeGuid.getClassID() != 3) {
			throw new MxInvalidNodeOperationException(4);
		}
		return getNodeStatus(nodeGuid.getKey(), statusSource);
	}

	/**
	 * Gets a particular current status and its value based on a device key and a DeviceStatusSource
	 *
	 * @param deviceKey
	 *            The key of the device
	 * @param statusSource
	 *            The status source
	 * @return NodeStatus The node status object
	 */
	public NodeStatus getNodeStatus(int deviceKey, DeviceStatusSource statusSource) {
		// Every read and write of the cache locks on the map itself; computeOverallStatus is
		// always called while holding this lock.
		synchronized (ourObjectCache) {
			// Returns a fresh NodeStatus holding at most the one requested source, so callers
			// never get the cached map itself. A device that is known but lacks the source gets an
			// empty map, not null.
			NodeStatus curStatus = (NodeStatus) ourObjectCache.get(new Integer(deviceKey));
			if (curStatus == null) {
				myDebug.log(2, new StringBuffer().append("Got no node status returned on get for node status key is ").append(deviceKey).toString());
				return null;
			}
			NodeStatus foundStatus = new NodeStatus(curStatus.getMxNodeId());
			HashMap theOneStatus = new HashMap();
			DeviceStatusType typeForSource = (DeviceStatusType)curStatus.getStatusValues().get(statusSource);
			if( typeForSource == null ){
				myDebug.log(2, new StringBuffer().append("Got no status type returned on get for node status key is ").append(deviceKey).toString());
			}else{
				theOneStatus.put(statusSource,typeForSource);
			}
			foundStatus.setStatusValues(theOneStatus);
			return foundStatus;
		}
	}
	
	/**
	 * Gets a particular current status and its value based on a node guid and a DeviceStatusSource
	 *
	 * @param nodeGuid
	 *            The globally unique indentifer of the device
	 * @param statusSource
	 *            The status source
	 * @return DeviceStatusType The node status type
	 * @throws MxInvalidNodeOperationException
	 */
	public DeviceStatusType getNodeStatusType(MxGUID nodeGuid, DeviceStatusSource statusSource)
			throws MxInvalidNodeOperationException {
		Integer searchDevKey = null;
		Device retDevice = null;
		if (nodeGuid.getClassID() != 3) {
			throw new MxInvalidNodeOperationException(4);
		}
		return getNodeStatusType(nodeGuid.getKey(), statusSource);
	}

	/**
	 * Gets a particular current status and its value based on a device key and a DeviceStatusSource
	 *
	 * @param deviceKey
	 *            The key of the device
	 * @param statusSource
	 *            The status source
	 * @return DeviceStatusType The node status type
	 */
	public DeviceStatusType getNodeStatusType(int deviceKey, DeviceStatusSource statusSource) {
		DeviceStatusType typeForSource = null;
		synchronized (ourObjectCache) {
			NodeStatus curStatus = (NodeStatus) ourObjectCache.get(new Integer(deviceKey));
			if (curStatus == null) {
				myDebug.log(2, new StringBuffer().append("Got no node status returned on get for node status key is ").append(deviceKey).toString());
				return null;
			}
			// Returns the cached value object itself, not a copy; null means either an unknown
			// device or an unknown source.
			typeForSource = (DeviceStatusType)curStatus.getStatusValues().get(statusSource);
			return typeForSource;
		}
	}

	/**
	 * Gets all of the status values for this node
	 *
	 * @param nodeGuid
	 *            The globally unique indentifer of the device
	 * @return NodeStatus The node status
	 * @throws MxInvalidNodeOperationException
	 */
	public NodeStatus getNodeStatus(MxGUID nodeGuid) throws MxInvalidNodeOperationException {
		Integer searchDevKey = null;
		Device retDevice = null;
		if (nodeGuid.getClassID() != 3) {
			throw new MxInvalidNodeOperationException(4);
		}
		return getNodeStatus(nodeGuid.getKey());
	}

	/**
	 * Gets all of the status for the a node give the device key
	 *
	 * @param deviceKey
	 *            The devices unique key
	 * @return NodeStatus object containing status
	 */
	public NodeStatus getNodeStatus(int deviceKey) {
		synchronized (ourObjectCache) {
			NodeStatus curStatus = (NodeStatus) ourObjectCache.get(new Integer(deviceKey));
			if (curStatus == null) {
				return null;
			}
			// A clone is returned so that callers change their own copy and not the cached entry.
			NodeStatus foundStatus = (NodeStatus) curStatus.clone();
			return foundStatus;
		}
	}

	/**
	 * Updates the values for the status. This will insert rows for any missing status and issue events
	 *
	 * @param nodeStatus
	 *            The status object containing the enw values
	 * @throws NodeStatusPersistenceException
	 */

	public void update(NodeStatus nodeStatus) throws NodeStatusPersistenceException {
		assert nodeStatus != null;
		if (ourDemoMode) { //Demo environment
			return;
		}
		synchronized (ourObjectCache) {
			NodeStatus foundStatus = (NodeStatus) ourObjectCache.get(new Integer(nodeStatus.getDeviceKey()));
			DebugOutput.log(myDebug, 30, new StringBuffer().append("Update node status for ").append(nodeStatus.getDeviceKey()).toString());
			if (foundStatus == null) {
				foundStatus = new NodeStatus(nodeStatus.getDeviceKey());
				ourObjectCache.put(new Integer(nodeStatus.getDeviceKey()), foundStatus);
			}

			Iterator iter = nodeStatus.getStatusValues().keySet().iterator();
			HashMap theChanges = new HashMap(nodeStatus.getStatusValues().size());
			HashMap theAdditions = new HashMap(nodeStatus.getStatusValues().size());
			while (iter.hasNext()) {
				boolean changed = false;
				DeviceStatusSource curSource = (DeviceStatusSource) iter.next();
				DeviceStatusType curType = (DeviceStatusType) nodeStatus.getStatusValues().get(curSource);

				// put returns the previous value, which decides between a repository update (value
				// changed) and an insert (source new). Equal values go to neither list, so an
				// unchanged status costs no database write.
				DeviceStatusType prevType = (DeviceStatusType) foundStatus.getStatusValues().put(curSource, curType);
				if (prevType != null) {
					if (!prevType.equals(curType)) {
						theChanges.put(curSource, curType);
					}
				} else {
					theAdditions.put(curSource, curType);
				}
			}
			// The cache is already changed at this point; if the repository call throws, the cache
			// keeps the new values while the repository does not, and the overall status is not
			// recomputed.
			try {
				// don't do updates for pending devices
				Device tmpDev = Device.getDeviceById(new Integer(nodeStatus.getDeviceKey()));
				if (tmpDev != null) {
					if (!tmpDev.isDevicePending()) {
						// One NodeStatus object carries both batches: the changes must be written
						// before its values are replaced by the additions.
						NodeStatus updNodeStatus = new NodeStatus(nodeStatus.getDeviceKey());
						updNodeStatus.setStatusValues(theChanges);
						myRepositoryManager.update(updNodeStatus);
						updNodeStatus.setStatusValues(theAdditions);
						myRepositoryManager.insert(updNodeStatus);
					}
				}

			} catch (MxDBOperationFailedException e) {
				DebugOutput.log(myDebug, 5,
						new StringBuffer().append("Error  updating status in repository ").append(e).toString());
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
				throw npe;
			} catch (MxUndefinedObjectException udoe) {
				DebugOutput.log(myDebug, 5,
						new StringBuffer().append("Error  updating status in repository ").append(udoe).toString());
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(udoe, 0);
				throw npe;
			}

			// Runs on the cached entry, which holds every known source for the device, not just
			// the ones passed in.
			computeOverallStatus(foundStatus);

		}
	}

	/**
	 * Adds a node status to the repository. If a status already exists for the device an update will happen instead
	 * of an add.
	 *
	 * @param nodeStatus
	 *            The status object
	 * @throws NodeStatusPersistenceException
	 */
	public void add(NodeStatus nodeStatus) throws NodeStatusPersistenceException {
		assert nodeStatus != null;
		if (ourDemoMode) { //Demo environment
			return;
		}
		synchronized (ourObjectCache) {
			NodeStatus foundStatus = (NodeStatus) ourObjectCache.get(new Integer(nodeStatus.getDeviceKey()));
			DebugOutput.log(myDebug, 30, new StringBuffer().append("Add Status for ").append(nodeStatus.getDeviceKey()).toString());
			// An existing cache entry turns the add into an update, so the repository never gets a
			// duplicate insert; update takes the same lock again, which Java monitors allow.
			if (foundStatus != null) {
				update(nodeStatus);
				return;
			}
			try {
				// don't put in statuses for pending devices
				Device tmpDev = Device.getDeviceById(new Integer(nodeStatus.getDeviceKey()));
				if (tmpDev != null) {
					if (!tmpDev.isDevicePending()) {
						myRepositoryManager.insert(nodeStatus);
					}
				}
			} catch (MxDBOperationFailedException e) {
				DebugOutput.log(myDebug, 5,
						new StringBuffer().append("Error inserting node status in repository ").append(e).toString());
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
				throw npe;
			} catch (MxUndefinedObjectException udoe) {
				DebugOutput.log(myDebug, 5,
						new StringBuffer().append("Error inserting node status in repository ").append(udoe).toString());
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(udoe, 0);
				throw npe;
			}
			// The caller's object itself becomes the cache entry, so later changes the caller
			// makes to it also reach the cache.
			ourObjectCache.put(new Integer(nodeStatus.getDeviceKey()), nodeStatus);
			computeOverallStatus(nodeStatus);
		}
	}

	/**
	 * Removes the repoistory and memory status views of a device from the system
	 *
	 * @param deviceKey
	 *            The device to remove from teh sstus managers
	 * @throws NodeStatusPersistenceException
	 */

	public void removeStatus(int deviceKey) throws NodeStatusPersistenceException {
		synchronized (ourObjectCache) {
			// deleteAll clears the values and recomputes overall status before the entry is
			// dropped from the cache below. If deleting throws, the entry stays cached.
			deleteAll(deviceKey);
			NodeStatus foundStatus = (NodeStatus) ourObjectCache.remove(new Integer(deviceKey));
		}
	}

	/**
	 * Deletes all of the status from the repository and memory for a device
	 *
	 * @param deviceKey
	 *            device key to clear status of
	 * @throws NodeStatusPersistenceException
	 */
	private void deleteAll(int deviceKey) throws NodeStatusPersistenceException {
		synchronized (ourObjectCache) {
			NodeStatus foundStatus = (NodeStatus) ourObjectCache.get(new Integer(deviceKey));
			if (foundStatus == null)
				return;
			try {
				NodeStatusRepositoryManager.deleteAllNodeStatus(deviceKey);
			} catch (MxDBOperationFailedException e) {
				DebugOutput.log(myDebug, 5,
						new StringBuffer().append("Error deleting status in repository ").append(e).toString());
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
				throw npe;
			}
			// The entry is kept but emptied, so with no sources contributing, the recompute that
			// follows leaves the stored overall value as it is.
			foundStatus.getStatusValues().clear();
			computeOverallStatus(foundStatus);
		}
	}

	/**
	 * removes some of the status values on a system status based on the NodeStatus object
	 *
	 * @param nodeStatus
	 *            The object to remove status from
	 * @throws NodeStatusPersistenceException
	 */

	public void removeDeviceStatus(NodeStatus nodeStatus) throws NodeStatusPersistenceException {

		if (ourDemoMode) { //Demo environment
			return;
		}

		synchronized (ourObjectCache) {
			NodeStatus foundStatus = (NodeStatus) ourObjectCache.get(new Integer(nodeStatus.getDeviceKey()));
			if (foundStatus == null)
				return;
			Iterator iter = nodeStatus.getStatusValues().keySet().iterator();
			HashMap theRemovals = new HashMap(nodeStatus.getStatusValues().size());
			while (iter.hasNext()) {
				boolean changed = false;
				DeviceStatusSource curSource = (DeviceStatusSource) iter.next();
				DeviceStatusType curType = (DeviceStatusType) nodeStatus.getStatusValues().get(curSource);
				// only values that were present in the cache are removed from the repository
				DeviceStatusType prevType = (DeviceStatusType) foundStatus.getStatusValues().remove(curSource);
				if (prevType != null) {
					theRemovals.put(curSource, curType);
				}
			}
			// remove the values from the repository, unless the device is pending
			try {
				Device tmpDev = Device.getDeviceById(new Integer(nodeStatus.getDeviceKey()));
				if (tmpDev != null) {
					if (!tmpDev.isDevicePending()) {
						NodeStatus updNodeStatus = new NodeStatus(nodeStatus.getDeviceKey());
						updNodeStatus.setStatusValues(theRemovals);
						myRepositoryManager.deleteNodeStatus(updNodeStatus);
					}
				}
			} catch (MxDBOperationFailedException e) {
				// An undefined-object failure is not caught here; only database failures are
				// wrapped.
				NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
				throw npe;
			}
			computeOverallStatus(foundStatus);
		}

	}

	/**
	 * Computes the overall status of a node based on the values of all the existing rolled up status
	 *
	 * @param nodeStatus
	 *            the status object
	 * @throws NodeStatusPersistenceException
	 */
	private void computeOverallStatus(NodeStatus nodeStatus) throws NodeStatusPersistenceException {
		DeviceStatusSource worstStatusSource = null;
		// Starting at UNKNOWN means a source counts only when its type is greater than UNKNOWN; a
		// source that is not greater leaves worstStatusSource null.
		DeviceStatusType worstStatusType = DeviceStatusType.UNKNOWN;
		DeviceStatusType pingStatusType = DeviceStatusType.NOSTATUS;
		DeviceStatusType thisStatusType = DeviceStatusType.NOSTATUS;
		DeviceStatusType lastOverallStatusType = DeviceStatusType.NOSTATUS;
		NodeStatus foundStatus = null;
		// The device is looked up before the cache lock is taken; a missing or pending device
		// skips the whole computation, including the event.
		Device theDevice = Device.getDeviceById(new Integer(nodeStatus.getDeviceKey()));

		// don't do updates for missing or pending devices
		if (theDevice != null && !theDevice.isDevicePending()) {
			synchronized (ourObjectCache) {
				foundStatus = (NodeStatus) ourObjectCache.get(new Integer(nodeStatus.getDeviceKey()));
				if (foundStatus == null) {
					DebugOutput.log(myDebug, 30,
							new StringBuffer().append("error no status found ").append(nodeStatus.getDeviceKey())
									.toString());
					return;
				}
				Iterator iter = foundStatus.getStatusValues().keySet().iterator();
				while (iter.hasNext()) {
					DeviceStatusSource curSource = (DeviceStatusSource) iter.next();
					DeviceStatusType curType = (DeviceStatusType) foundStatus.getStatusValues().get(curSource);

					// The overall entry itself is read only as the previous result; it never feeds
					// into the new worst value, so recomputing is stable.
					if (curSource.equals(ourStatusSourceOverall)) {
						lastOverallStatusType = curType; // save the previous overall status
					} else if (!curSource.includedInOverallStatus()) {
						// this status source is not included in the overall status,
						// do not set its value as the system state...
						DebugOutput.log(myDebug, 30,
								new StringBuffer().append("Status not in overall, skipping... ").append(curSource)
										.toString());
					} else if (curSource.equals(ourStatusSourcePing)) {
						// the ping status is kept apart and weighed against the others below
						pingStatusType = curType;
					} else {
						// set the system status to be the "worst" of all the other statuses
						if (curType.greaterThan(worstStatusType)) {
							worstStatusType = curType;
							worstStatusSource = curSource;
						}
					}
				}
				//  An unknown ping status does not override the worst status seen from the other sources, unless no
				//  overall status was set yet or no other source contributed.
				if (pingStatusType.equals(DeviceStatusType.UNKNOWN)
						&& !lastOverallStatusType.equals(DeviceStatusType.NOSTATUS) && worstStatusSource != null) {
					//  keep the worst seen status from the other sources
				} else {
					//  ping wins when it is at least as bad as the worst other status
					if (pingStatusType.greaterThan(worstStatusType) || pingStatusType.equals(worstStatusType)) {
						worstStatusType = pingStatusType;
						worstStatusSource = ourStatusSourcePing;
					}
				}
				if( myDebug.check( 30 ) )DebugOutput.log(
					myDebug,
					30,
					new StringBuffer().append( "computeOverallStatus() for " ).append( nodeStatus.getDeviceKey() ).append(" lastOverall ").append(
							lastOverallStatusType).append(" worst ").append(worstStatusType).append(
							" from source of ").append(worstStatusSource).toString());
				// The overall value is rewritten only when it differs from the stored one and some
				// source produced it; if no source contributed (worstStatusSource null), the
				// stored overall value is left as it was.
				if (worstStatusSource != null && !lastOverallStatusType.equals(worstStatusType)) {
					// now update the status values for this device with the "worst" status
					DebugOutput.log(
							myDebug,
							10,
							new StringBuffer().append("computeOverallStatus() for ")
									.append(nodeStatus.getDeviceKey()).append(" lastOverall ").append(
											lastOverallStatusType).append(" worst ").append(worstStatusType)
									.append(" from source of ").append(worstStatusSource).toString());
					DeviceStatusType prevOverallType = (DeviceStatusType) foundStatus.getStatusValues().put(
							ourStatusSourceOverall, worstStatusType);
					theDevice.setOverallStatus(worstStatusType);

					// update the status object and send the change to the repository
					NodeStatus overallStatUpdate = new NodeStatus(nodeStatus.getDeviceKey());
					overallStatUpdate.getStatusValues().put(ourStatusSourceOverall, worstStatusType);
					try {
						if (prevOverallType != null) {
							myRepositoryManager.update(overallStatUpdate);
						} else {
							myRepositoryManager.insert(overallStatUpdate);
						}
					} catch (MxDBOperationFailedException e) {
						NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
						throw npe;
					} catch (MxUndefinedObjectException e) {
						NodeStatusPersistenceException npe = new NodeStatusPersistenceException(e, 0);
						throw npe;
					}

					// send a status change event if the settings allow it
					checkAndLogStatusChangeEvent(nodeStatus.getDeviceKey(), worstStatusSource, worstStatusType,
							prevOverallType);
				}
			}
		} else { //missing or pending
			DebugOutput.log(myDebug, 20,
					"Pending device, did not have overall status computed");
		}

	}

	/**
	 * This sends an alert when the status of a node changes based on the global settings
	 *
	 * @param deviceKey
	 *            node ID to throw event for
	 * @param statusSource
	 *            The status source to sue for this event
	 * @param curStatus
	 *            Used to compute teh severity of the state
	 * @param prevStatus
	 *            The previous status type which is used to determin if there is te need to continue
	 */
	private void checkAndLogStatusChangeEvent(int deviceKey, DeviceStatusSource statusSource,
			DeviceStatusType curStatus, DeviceStatusType prevStatus) {
		String sendStatusChangeEvts = GlobalSettings.getProperty("SendStatusChangeEvents", "enabled");
		if (sendStatusChangeEvts != null && sendStatusChangeEvts.equalsIgnoreCase("enabled")) {
			String clearStatusChangeEvts = GlobalSettings.getProperty("ClearStatusChangeEvents", "enabled");
			if (prevStatus == null)
				prevStatus = DeviceStatusType.NOSTATUS;
			if (statusSource.eventTypeToSend() != null) {
				//  coming from no status, only a change to critical is reported
				if (!(prevStatus.equals(DeviceStatusType.NOSTATUS) && !curStatus.equals(DeviceStatusType.CRITICAL))) {
					try {
						Device theDevice = Device.getDeviceById(new Integer(deviceKey));
						// don't do updates for pending devices
						if (theDevice.isDevicePending()) {
							return;
						}

						/*
						 * Computes the severity of the alert and the string of the status alert based on previous
						 * severity and current severity
						 */
						String eventTypeStr = "";
						String prevUnreachbleId = null;
						AlertSeverity sevVal = null;
						boolean unreachable = false;
						// the previous status was critical, and the next wasn't sew this as a clear event
						if (prevStatus.equals(DeviceStatusType.CRITICAL) && !curStatus.equals(DeviceStatusType.CRITICAL)) {
							eventTypeStr = "hp.nodestatus.reachable";
							// Read before the alert is added, because the reachable branch deletes
							// this property below.
							prevUnreachbleId = theDevice.getDeviceProperty("unreachableEventId");
							sevVal = AlertSeverity.OK;
						} // the previous status wasn't critical and the new status is critical see critical
						else if (curStatus.equals(DeviceStatusType.CRITICAL) && !prevStatus.equals(DeviceStatusType.CRITICAL)) {
							eventTypeStr = "hp.nodestatus.unreachable";
							sevVal = AlertSeverity.CRITICAL;
							unreachable = true;
						}
						//  no change into or out of critical, nothing to send
						else {
							return;
						}

						// If no alert controller could be obtained at construction, this throws
						// and the event is lost; the outer catch only logs it.
						int noticeId = ourAlertController.addNewAlert(eventTypeStr, AlertState.ACTIVE, sevVal, theDevice);
						//   Keep the id of the unreachable event so it can be cleared once the device is reachable again
						if (unreachable) {
							// Stored as the decimal text of the alert id, and parsed back with
							// Integer.parseInt when the device becomes reachable again.
							theDevice.setDeviceProperty("unreachableEventId", new StringBuffer().append("").append(noticeId).toString());
						} else if (prevUnreachbleId != null) {
							//  remove property
							theDevice.deleteDeviceProperty("unreachableEventId");
							// The unreachable alert is cleared only when ClearStatusChangeEvents
							// is enabled; the property is removed either way. A failure to clear
							// is only logged and the device is still updated.
							if (clearStatusChangeEvts != null && clearStatusChangeEvts.equalsIgnoreCase("enabled")) {

								try {
									int prevAlertId = Integer.parseInt(prevUnreachbleId);
									AlertObject oldAlert = ourAlertController.getAlert(prevAlertId);
									oldAlert.setState(AlertState.CLEARED.getEventStateId());
									ourAlertController.updateAlert(oldAlert);
								} catch (Exception ex) {
									myDebug.log(5,
											new StringBuffer().append("Error clearing old alert ID ").append(
													prevUnreachbleId).toString());
								}
							}
						}
						// Saves the property change made above; any exception, including a null
						// device, is only logged and never reaches the caller.
						theDevice.update();

					} catch (Exception ex) {
						DebugOutput.log(myDebug, 5, new StringBuffer().append(
								"device status log exception ").append(ex).append(" sev map ").append(
								curStatus.getNoticeSevMap()).toString());
					}
				} else {
					DebugOutput.log(myDebug, 15,
							"device status not sent, previous status was nostatus");
				}
			} else {
				DebugOutput.log(myDebug, 5,
						"warning no event type set for the status change event ");
			}
		} else {
			DebugOutput.log(myDebug, 15, "Status events were not enabled");
		}
	}

}
