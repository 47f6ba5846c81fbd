package com.hp.mx.core.tools.datacollection.syncMgr;

import com.hp.mx.core.tools.datacollection.DcGlobals;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Hashtable;

/**
 * DcSyncMgr is an Object that is charged with creating synchronization objects
 * that are used to prevent various data collection threads from deleting
 * device data while it is being viewed by the CMS UI user. It is a simple 
 * class that ensure synchronization on its data structures.
 */
public class DcSyncMgr 
{
	public static DebugSubsystem dbg = DcGlobals.dcDebug;
	public static boolean tr20 = dbg.check(20);
	public static boolean tr50 = dbg.check(50);

	// Hashtable to synchronization objects, keyed by device OID.
	private Hashtable syncTable = new Hashtable();

	// byte array used to hold synch locks
	private byte[] syncTableLock = new byte[0];
	
	/**
	 * getSyncObj - This synchronized method is charged with getting the synchronization object
	 * which is used to prevent the deletion of a device that is being viewed by a CMS UI user.
	 * This method uses the passed device OID to see if the singleton synchronization object for
	 * that device has yet been created. If an object for this device exists, then this
	 * method increments the usage counter for that object. If no synchronization object for this
	 * device exists, this method creates one.  Each synchronization object contains a counter that 
	 * keeps track of how many UI users are currently viewing the device.
	 */
	public DcDevSynchronizer getSyncObj(String caller, int deviceOid)
	{
		DcDevSynchronizer syncObj = null;

		// All lookups, creations and count changes on syncTable happen under this one lock, so a
		// get and a release for the same OID cannot interleave between the lookup and the put or
		// remove.
		synchronized(syncTableLock)
		{
			Integer oidObj = new Integer(deviceOid);
			syncObj = (DcDevSynchronizer)syncTable.get(oidObj);

			// The first caller for an OID creates the synchronizer; the count it starts with is
			// set in DcDevSynchronizer. Later callers get the same instance and bump its count, so
			// every caller for a device shares one object.
			if (null == syncObj)
			{
				syncObj = new DcDevSynchronizer(oidObj);
				syncTable.put(oidObj, syncObj);
			}
			else
			{
				syncObj.incCount();
			}

			if (tr50)
			{
				dbg.log(50, "****    DcSyncMgr.getSyncObj(" + caller + ", " + deviceOid 
						+ ") -- rtn syncObj=" + syncObj + ", syncObj.getCount()=" + syncObj.getCount());
			}
		}

		// The object is returned outside the lock; callers synchronize on it themselves and must
		// hand it back to releaseSyncObj exactly once per get.
		return syncObj;
	}
	

	/**
	 * releaseSyncObj - This synchronized method is charged with releasing the synchronization object
	 * which is used to prevent the deletion of a device that is being viewed by a CMS UI user.
	 * This method uses the passed synchronization to see if the singleton synchronization object for
	 * is present in the hash table.  This method then decrements the counter in the synchronizer and
	 * then removes the synchronizer object if no more UI users are viewing the device
	 */
	public void releaseSyncObj(String caller, DcDevSynchronizer syncObj)
	{

		synchronized(syncTableLock)
		{
			String msg = "  syncMgr.releaseSyncObj(" + caller + ", " + syncObj + ") -- ";
			
			// The table is looked up by the synchronizer's own key, not by identity, so releasing
			// an object that is no longer tabled is only logged and changes no count.
			Integer oidObj = syncObj.getKey();
			DcDevSynchronizer tabledObj = (DcDevSynchronizer)syncTable.get(oidObj);

			if (null == tabledObj)
			{
				if (tr20){dbg.log(20, "****" + msg + "Error: object not found!");}
			}
			else
			{
				// The count is decremented on the tabled object, but the zero test below reads the
				// passed object; the two are the same instance whenever the caller got it from
				// getSyncObj and it has not since been removed.
				tabledObj.decCount();

				if(tr50)
				{
					dbg.log(50, msg + "syncObj.getKey()=" + syncObj.getKey()
							+ ", syncObj.getCount()=" + syncObj.getCount()); 
				}
					
				if (0 == syncObj.getCount())
				{
					if (tr50){dbg.log(50, msg + "removing this syncObj from the syncTable");}
						
					// Once the last viewer releases, the entry is dropped and the next getSyncObj
					// for this OID builds a fresh synchronizer.
					syncTable.remove(oidObj);
				}
			}

		}

	}

}
