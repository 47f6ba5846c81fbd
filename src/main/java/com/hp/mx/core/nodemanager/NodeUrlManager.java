package com.hp.mx.core.nodemanager;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.repository.MxDBOperationFailedException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxServerProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Cache of device URLs held as a map from device key to a per-device map keyed by URL type. Lock
 * order is always the outer map first, released, then the per-device map; no method holds both at
 * once.
 */
public class NodeUrlManager {
    
	// Map containing all Nodes URLs in the system, keyed by device key
	private HashMap ourHashOfAllNodeUrls = null;
	private static NodeUrlManager ourNodeUrlManager = null;
	private NodeUrlRepositoryManager myRepositoryManager = null;
	private static boolean ourDebugRepositoryDisabled = false;

	private static final DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("nodeUrls");

	/**
	 * Lazily creates the single shared instance under the class lock. If construction fails the
	 * field stays null, so this returns null and the next call tries again.
	 */
	public static synchronized NodeUrlManager getDefaultManager() {
		if (null == ourNodeUrlManager) {
			try {
				ourNodeUrlManager = new NodeUrlManager();
			} catch (NodeUrlPersistenceException ope) {
				ourNodeUrlManager = null;
				DebugOutput.log(myDebugLevel, 5, "Error getting the default NodeUrlManager " + ope);
			}
		}
		return ourNodeUrlManager;
	}
	private NodeUrlManager() throws NodeUrlPersistenceException {
		myRepositoryManager = new NodeUrlRepositoryManager();
		initializeCache();
	}
	/**
	 * Loads every device's URLs from the repository. A database failure aborts the whole load; any
	 * other exception only skips that device, which is then stored with a null entry. When the
	 * debug repository flag is set, the map is never created.
	 */
	protected void initializeCache() throws NodeUrlPersistenceException {
	
		if (isDebugRepositoryDisabled() == false) {
			List allDevices = Device.getAllDeviceKeys();
			// Sizes the map to the device count, with a floor of 100 entries.
			if (allDevices.size() > 100) {
				ourHashOfAllNodeUrls = new HashMap(allDevices.size());
			} else {
				ourHashOfAllNodeUrls = new HashMap(100);
			}
			// For each device in the system read all the URLs and stuff them in.
			Iterator iter = allDevices.iterator();
			while (iter.hasNext()) {
				Integer deviceKey = (Integer) iter.next();
	
				HashMap allUrlsForDev = null;
				try {
					allUrlsForDev = myRepositoryManager.getAllUrlsForDevice(deviceKey);
					if (myDebugLevel.check(5)) {
						DebugOutput.log(myDebugLevel, 5, "Loading urls for Device ID " + deviceKey + " got " + allUrlsForDev);
					}
				} catch (MxDBOperationFailedException e) {
					DebugOutput.log(myDebugLevel, 5, "Error loading status from repository node ID " + deviceKey + " " + e);
					// We couldn't load url information from the DB, so stop loading and report the failure.
					NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 0);
					throw npe;
				} catch (Exception ex) {
					DebugOutput.log(myDebugLevel, 5, "Error loading status from repository node ID " + deviceKey + " " + ex);
					// This should not happen, don't try to re-throw
				}
				// It is OK (expected) to get null from the getAllUrlsForDevice. This is recorded
				// as a null entry for this key.
				ourHashOfAllNodeUrls.put(deviceKey, allUrlsForDev);
			}
		}

	}	
	
	
	protected static boolean isDebugRepositoryDisabled() {
		return ourDebugRepositoryDisabled;
	}
	
	/**
	 * Only the exact value "1" disables the repository; any other value, a missing property or an
	 * error leaves it enabled.
	 */
	private static void initializeRepositoryFlag() {
		ourDebugRepositoryDisabled = false;
		try {		
			MxServerProperty properties = new MxServerProperty();
			String value = properties.getProperty("MX_DEBUG_REPOSITORY_DISABLED");
			if (value != null) {
				if (value.equals("1")) {
					ourDebugRepositoryDisabled = true;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	
	
	/**
	 * Returns a new list, empty for an unknown device. The per-device map is copied under its own
	 * lock so callers never iterate the live map.
	 */
	public List getAllUrlsForANode(int deviceKey) {
		// get the Devkey ... if it doesn't exist just return an empty list.
		HashMap urlsForDevice = null;
		List nodes = null;
		ArrayList nodeList = null; 
		
		// Our "main hashtable" should never see multiple accesses.
		synchronized (ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(deviceKey));
		}
		
		if (urlsForDevice == null) {
			// If it doesn't exist we'll just return an empty list.
			nodeList = new ArrayList();
			return nodeList;
		}
		// If it does exist, extract all the values and store them as a list.
		
		synchronized(urlsForDevice) {
			Iterator iter = null;

			nodeList = new ArrayList(urlsForDevice.size());
			iter = urlsForDevice.keySet().iterator();
			
			while (iter.hasNext()) {
				Object urlType = iter.next();
				DeviceUrl curUrl = (DeviceUrl) urlsForDevice.get(urlType);
				nodeList.add(curUrl);
			}
		}
		return nodeList;
	}
	/**
	 * Caches the URL and then persists it: insert if the type was new for this device, otherwise
	 * update. A null URL or a null type is ignored. The cache is changed before the database call,
	 * so a thrown failure leaves the cache holding the new value.
	 */
	public void addDeviceUrl(DeviceUrl newDeviceUrl) throws NodeUrlPersistenceException {
		// Insert into the DB if there was no URL with the device key/URL type,
		// otherwise overwrite the cached one and update it in the DB.
		
		HashMap urlsForDevice = null;
		if (newDeviceUrl != null) {
			DeviceUrlType curType = newDeviceUrl.getUrlType();
			if (curType != null) {
				// Our "main hashtable" should never see multiple accesses.
				synchronized(ourHashOfAllNodeUrls) {
					urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(newDeviceUrl.getDeviceKey()));
					if (urlsForDevice == null) {
						urlsForDevice = new HashMap(5);
						ourHashOfAllNodeUrls.put(new Integer(newDeviceUrl.getDeviceKey()), urlsForDevice);
					}
				}
				DeviceUrl oldUrl = null;
				// now we need to work on the individual hash map (per Device - sorted by Type) in a synchronized fashion.
				// We shouldn't have multiple acesses to this hash table.
				// We need to guard against simultaneous access for each device.
				synchronized(urlsForDevice) {
					oldUrl = (DeviceUrl) urlsForDevice.put(newDeviceUrl.getUrlType(), newDeviceUrl);
				}
				if (oldUrl == null) {
					try {
						myRepositoryManager.insertNodeUrl(newDeviceUrl);
					} catch (MxDBOperationFailedException e) {
						DebugOutput.log(myDebugLevel, 5, "Error inserting url information in repository " + e);
						NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 3);
						throw npe;
					}
				} else {
					// urlsForDevice wasn't null and already existed with this key -- so info changed and needs to be updated in DB.
					try {
						myRepositoryManager.updateNodeUrl(newDeviceUrl);
					} catch (MxDBOperationFailedException e) {
						DebugOutput.log(myDebugLevel, 5, "Error  updating url information in repository " + e);
						NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 4);
						throw npe;
					}					
				}
			}
		}
	} 	
	
	/**
	 * Same insert-or-update behaviour as addDeviceUrl, with the put into the per-device map done
	 * under that map's lock.
	 */
	public void modifyDeviceUrl(DeviceUrl modDeviceUrl) throws NodeUrlPersistenceException {
		HashMap urlsForDevice = null;
		if (modDeviceUrl != null) {
			DeviceUrlType curType = modDeviceUrl.getUrlType();
			if (curType != null) {
				// Our "main hashtable" should never see multiple accesses.
				synchronized(ourHashOfAllNodeUrls) {
					urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(modDeviceUrl.getDeviceKey()));
					if (urlsForDevice == null) {
						urlsForDevice = new HashMap(5);
						ourHashOfAllNodeUrls.put(new Integer(modDeviceUrl.getDeviceKey()), urlsForDevice);
					}
				}
				DeviceUrl oldUrl = null;
				// now we need to work on the individual hash map (per Device - sorted by Type)
				synchronized(urlsForDevice) {
					oldUrl = (DeviceUrl) urlsForDevice.put(modDeviceUrl.getUrlType(), modDeviceUrl);
				}
				if (oldUrl == null) {
					// There wasn't a previous URL, so let's insert this one ... it is new
					try {
						myRepositoryManager.insertNodeUrl(modDeviceUrl);
					} catch (MxDBOperationFailedException e) {
						DebugOutput.log(myDebugLevel, 5, "Error inserting url information in repository " + e);
						NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 3);
						throw npe;
					}
				} else {
					// urlsForDevice wasn't null and already existed with this key -- so info changed and needs to be updated in DB.
					try {
						myRepositoryManager.updateNodeUrl(modDeviceUrl);
					} catch (MxDBOperationFailedException e) {
						DebugOutput.log(myDebugLevel, 5, "Error updating url information in repository " + e);
						NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 4);
						throw npe;
					}
				}
			}
		}
	} 	
	/**
	 * Writes every cached URL of the device to the repository as an insert. An unknown device gets
	 * an empty map and nothing is written. The first failure stops the loop, so earlier rows stay
	 * inserted.
	 */
	public void insertAllUrls(int deviceKey) throws NodeUrlPersistenceException {

		HashMap urlsForDevice = null;

		// Our "main hashtable" should never see multiple accesses.
		synchronized(ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(deviceKey));
			if (urlsForDevice == null) {
				urlsForDevice = new HashMap(5);
				ourHashOfAllNodeUrls.put(new Integer(deviceKey), urlsForDevice);
				return;  // Doesn't exist so there is no URLs for this device ID
			}
		}
		// now we need to work on the individual hash map (per Device - sorted by Type).
		// We need to guard against simultaneous access for each device.
		
		synchronized(urlsForDevice) {

			Iterator iter = urlsForDevice.keySet().iterator();
			
			while (iter.hasNext()) {
				Object urlType = iter.next();
				DeviceUrl curUrl = (DeviceUrl) urlsForDevice.get(urlType);
	
				try {
					// Take this device URL and stick it in the DB.
					myRepositoryManager.insertNodeUrl(curUrl);
					DebugOutput.log(myDebugLevel, 15, "inserting url information in repository " + curUrl);

				} catch (MxDBOperationFailedException e) {
					DebugOutput.log(myDebugLevel, 5, "Error inserting url information in repository " + e);
					NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 3);
					throw npe;
				}

			} // end iterating over hash table for each device
		}
	} // end method
	
	/**
	 * Detaches the device from the cache first, then deletes its rows. If a delete fails, the
	 * device is already gone from the cache while later rows stay in the database.
	 */
	public void removeAllUrls(int deviceKey) throws NodeUrlPersistenceException {
		// This method uses the synchronized keyword in different
		// ways. Keep this in mind when modifying its functionality
		// or reorganizing any of its code. The ordering of the synchronized
		// blocks is important to avoid deadlock.
		
		// This method is responsible for removing all urls for a node from the system.
		// It does this by removing them from the databse and caching.
		HashMap urlsForDevice = null;
		
		// Our "main hashtable" should never see multiple accesses.
		synchronized(ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.remove(new Integer(deviceKey));
			if (urlsForDevice == null) {
				// A null result means the device was never cached or another caller removed it
				// first.
				return;  // We have already removed it or it doesn't exist yet.
			}
		}
		// now we need to work on the individual hash map (per Device - sorted by Type)
		// We shouldn't have multiple acesses to this hash table.
		
		// We need to guard against simultaneous access for each device.
		
		synchronized(urlsForDevice) {
			Iterator iter = urlsForDevice.keySet().iterator();
			while (iter.hasNext()) {
				Object urlType = iter.next();
				DeviceUrl curUrl = (DeviceUrl) urlsForDevice.get(urlType);
	
				try {
					myRepositoryManager.removeNodeUrl(curUrl);
				} catch (MxDBOperationFailedException e) {
					DebugOutput.log(myDebugLevel, 5, "Error removing url information in repository " + e);
					NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 5);
					throw npe;
				}
			}
		}
	}

	/**
	 * Returns null both for an unknown device and for a type the device does not have.
	 */
	public DeviceUrl getDeviceUrl(int deviceKey, DeviceUrlType urlType) {
		HashMap urlsForDevice = null;
		DeviceUrl returnUrl = null;
	
		synchronized(ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(deviceKey));
		}
		
		if (urlsForDevice == null) {
			return null;
		}
		
		synchronized(urlsForDevice) {
			returnUrl = (DeviceUrl) urlsForDevice.get(urlType);
		}
		
		return returnUrl;
		
	}
	/**
	 * Tries an exact type match first. Failing that, it returns the first URL whose name starts
	 * with the type's name followed by a dot, for example "web." matching "web.admin". Map order
	 * decides which one wins when several match.
	 */
	public DeviceUrl getDeviceUrlByBase(int deviceKey, DeviceUrlType urlType) {
		HashMap urlsForDevice = null;
		DeviceUrl returnUrl = null;
	
		synchronized(ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(deviceKey));
		}
		
		if (urlsForDevice == null) {
			return null;
		}
		
		synchronized(urlsForDevice) {
			returnUrl = (DeviceUrl) urlsForDevice.get(urlType);
			
			Iterator iter = urlsForDevice.keySet().iterator();
			
			// No exact match: fall back to the first URL whose name starts with "<base name>."
			String searchUrlName = urlType.getUrlName()+".";
			while (returnUrl == null && iter.hasNext()) {
				// Per-device map keys are URL types, so this cast holds.
				DeviceUrlType curType = (DeviceUrlType) iter.next();
				DeviceUrl curUrl = (DeviceUrl) urlsForDevice.get(curType);
				if (curUrl.getUrlName().startsWith(searchUrlName)) {
					returnUrl = curUrl;
					break;
				}
					
			}

			return returnUrl;
		}
		
	}
	/**
	 * Removes from the cache and then the repository while holding the device lock. If the delete
	 * fails, the cache entry is already gone. An unknown device or an absent type does nothing.
	 */
	public void removeDeviceUrl(int deviceKey, DeviceUrlType urlType) throws NodeUrlPersistenceException {
		DeviceUrl curUrl = null;
		HashMap urlsForDevice = null;
		
		synchronized(ourHashOfAllNodeUrls) {
			urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(deviceKey));
		}
		
		if (urlsForDevice == null) {
			return;
		}
		
		synchronized(urlsForDevice) {
			curUrl = (DeviceUrl) urlsForDevice.remove(urlType);
			if (curUrl != null) {
				try {
					myRepositoryManager.removeNodeUrl(curUrl);
				} catch (MxDBOperationFailedException e) {
					DebugOutput.log(myDebugLevel, 5, "Error removing url information in repository " + e);
					NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 5);
					throw npe;
				}
			}
		}
	}
	
	/**
	 * Removes by the URL's device key and type. The passed object is used only for its key and
	 * type; the cached entry is what gets deleted from the repository.
	 */
	public void removeDeviceUrl(DeviceUrl urlToRemove) throws NodeUrlPersistenceException {
		HashMap urlsForDevice = null;
		if (urlToRemove != null) {
			DeviceUrlType curType = urlToRemove.getUrlType();
			if (curType != null) {
				// Our "main hashtable" should never see multiple accesses.
				synchronized(ourHashOfAllNodeUrls) {
					urlsForDevice = (HashMap) ourHashOfAllNodeUrls.get(new Integer(urlToRemove.getDeviceKey()));
					if (urlsForDevice == null) {
						return;  // We have already removed it or it doesn't exist yet.
					}
				}
				// now we need to work on the individual hash map (per Device - sorted by Type)
				// We shouldn't have multiple acesses to this hash table.
				
				// We need to guard against simultaneous access for each device.
				
				synchronized(urlsForDevice) {
					DeviceUrl curUrl = (DeviceUrl) urlsForDevice.remove(urlToRemove.getUrlType());
					if (curUrl != null) {
						try {
							myRepositoryManager.removeNodeUrl(curUrl);
						} catch (MxDBOperationFailedException e) {
							DebugOutput.log(myDebugLevel, 5, "Error removing url information in repository " + e);
							NodeUrlPersistenceException npe = new NodeUrlPersistenceException(e, 5);
							throw npe;
						}
					} // end if curUrl != null
				}
			} // End if null URL type
		} // end if null urlToRemove
	} 
	
	
	
	/**
	 * Returns every node that has a URL of this type, across all devices. A node that cannot be
	 * loaded is logged and left out of the list.
	 */
	public List getNodesWithUrl(DeviceUrlType urlType) {
		List allDevices = Device.getAllDeviceKeys();
		List devsWithUrl = new ArrayList(1);
		Iterator iter = allDevices.iterator();
		while (iter.hasNext()) {
			Integer deviceKey = (Integer) iter.next();
			
			if (this.getDeviceUrl(deviceKey.intValue(), urlType) != null) {
	
				// This device has this URL, add it to list.
				MxNode tmpNode = null;
				try {
					MxObjectID uID = new MxObjectID(new MxNode(), deviceKey.intValue());
					tmpNode = MxNodeController.getDefaultController().getNode(uID);

					devsWithUrl.add(tmpNode);
				} catch (MxException e) {
					tmpNode = null;
					myDebugLevel.log(1, "in NodeUrlManager.getNodesWithUrl - error retrieving session user nodes: " + e);
					myDebugLevel.exception(e);
				}
			}
		}
		return devsWithUrl;
	}
	
	/**
	 * Like the method above, but limited to nodes visible to the transaction's session user. If
	 * the node IDs cannot be read, it returns an empty list. A node that fails to load is silently
	 * left out.
	 */
	public List getNodesWithUrl(MxTransaction transaction, DeviceUrlType urlType) {

		List allDevicesIds = null;
		try {
			allDevicesIds = MxNodeController.getDefaultController().getNodeIDsForSessionUser(transaction);
		} catch (Throwable e) {
			myDebugLevel.log(1, "in NodeUrlManager.getNodesWithUrl - error retrieving session user nodes: " + e);
			myDebugLevel.exception(e);
		}

		
		List devsWithUrl = new ArrayList(1);
		if (allDevicesIds == null) {
			return devsWithUrl;
		}
		Iterator iter = allDevicesIds.iterator();
		while (iter.hasNext()) {
			MxObjectID tmpNodeID = (MxObjectID) iter.next();
			int devKey = tmpNodeID.getKey();
			
			if (this.getDeviceUrl(devKey, urlType) != null) {
	
			// This device has this URL, add it to list.
				MxNode tmpNode = null;
				try {
					tmpNode = MxNodeController.getDefaultController().getNode(transaction, tmpNodeID, false);
					devsWithUrl.add(tmpNode);
					
				} catch (MxObjectPersistenceException e) {
					
				} catch (MxNodeIsLockedException e) {
					
				} catch (MxUndefinedNodeException e) {
					
				} catch (MxInvalidTransactionException e) {
					
				}
			}
		}
		return devsWithUrl;
	}
	
} // end NodeUrlManager class
