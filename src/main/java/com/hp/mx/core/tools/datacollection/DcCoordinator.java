/*
 * Runs the collection of one device in run(). It configures a TopLevelDataCollector from its own
 * settings and runs it only when a category list is set. When WMI or WBEM is wanted and the device
 * is WBEM enabled and not deleted, it passes the categories and the items the top collector left
 * uncollected to a detached collector started through RoManager. It then blocks until
 * setDetachedDcResults, called on another thread, delivers the results or a timeout passes.
 * Afterwards it derives errorCode, optionally merges software updates and records the elapsed
 * time. clear prepares the object for reuse.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;
import com.hp.mx.core.tools.datacollection.detached.DcAttrUpdateObjEntry;
import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcPendingItems;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.core.tools.datacollection.handlers.DevInfoExDCHandler;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Collects one device: SNMP (and DMI) items through TopLevelDataCollector, then the CIM
 * attributes of its WBEM or WMI agent through a detached collector process (RoManager), and
 * finally merges newly collected software elements.
 * Error codes: 0 none, 1 timeout (device unreachable, or its WBEM/WMI agent refused every login),
 * 2 no protocol to collect with.
 */
public class DcCoordinator implements Runnable
{
	public static final int ERROR_NONE = 0;
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_NO_PROTOCOL = 2;
	private static DebugSubsystem dbg = DcGlobals.dcDebug;

	private Device device = null;
	private int opId = 0;
	private boolean snmpData = true, dmiData = true, wbemData = true, wmiData = true;
	private boolean historicalState = false;
	/**
	 * -1 means no snapshot; setSnapShotId also turns null into -1, so run can call longValue
	 * without checking.
	 */
	private Long snapShotId = new Long(-1);
	private Vector categoryList = null;
	private Vector userStorage = null;
	private MxRunnableTask theTask = null;
	private MxTargetStatus targetStatus = null;
	private boolean doSwHouseKeeping = false;
	private boolean tellReportingToRefresh = true;
	private boolean updateCimTables = true;
	private int errorCode = ERROR_NONE;
	/**
	 * This is 3 when the detached collector could not be started and 1 when no results came before
	 * the timeout. Otherwise it is the error carried in the results.
	 */
	private int protocolConnectStatus = 0;
	private long totalExeTime = 0;
	private boolean snmpAttempted, dmiAttempted, wbemAttempted;
	/**
	 * Written by setDetachedDcResults and waited on in collectDetached, both under this object's
	 * monitor.
	 */
	private DcResults detachedResults = null;

	/**
	 * Every field except categoryList is reset, so a reused coordinator keeps the last category
	 * list unless it is set again.
	 */
	public void clear()
	{
		device = null;
		opId = 0;
		snmpData = dmiData = wbemData = wmiData = true;
		historicalState = false;
		snapShotId = new Long(-1);
		userStorage = null;
		theTask = null;
		targetStatus = null;
		doSwHouseKeeping = false;
		tellReportingToRefresh = true;
		updateCimTables = true;
		errorCode = ERROR_NONE;
		protocolConnectStatus = 0;
		totalExeTime = 0;
		snmpAttempted = dmiAttempted = wbemAttempted = false;
		detachedResults = null;
	}

	public void setDevice(Device d) { device = d; }
	public Device getDevice() { return device; }
	public void setOpId(int id) { opId = id; }
	public int getOpId() { return opId; }
	public void setCollectSNMPDataState(boolean b) { snmpData = b; }
	public void setCollectDMIDataState(boolean b) { dmiData = b; }
	public void setCollectWBEMDataState(boolean b) { wbemData = b; }
	public void setCollectWMIDataState(boolean b) { wmiData = b; }
	public void setCollectHistoricalDataState(boolean b) { historicalState = b; }
	public boolean getCollectHistoricalDataState() { return historicalState; }
	public void setSnapShotId(Long id) { snapShotId = (id == null) ? new Long(-1) : id; }
	public void setCategoryList(Vector v) { categoryList = v; }
	public void setUserStorage(Vector v) { userStorage = v; }
	public void setTheTask(MxRunnableTask t) { theTask = t; }
	public void setTargetStatus(MxTargetStatus s) { targetStatus = s; }
	public MxTargetStatus getargetStatus() { return targetStatus; }
	public void setDoSwHouseKeeping(boolean b) { doSwHouseKeeping = b; }
	/** Whether the CIM tables of the device (the reporting data) are refreshed by this run. */
	public void setTellReportingToRefresh(boolean b) { tellReportingToRefresh = b; }
	public void setUpdateCimTables(boolean b) { updateCimTables = b; }
	public int getErrorCode() { return errorCode; }
	/** 0, or the error of the detached (WBEM/WMI) collection, e.g. 5 when it could not connect. */
	public int getProtocolConnectStatus() { return protocolConnectStatus; }
	public long getTotalExeTime() { return totalExeTime; }
	public boolean getSnmpDataAttempted() { return snmpAttempted; }
	public boolean getDmiDataAttempted() { return dmiAttempted; }
	public boolean getWbemDataAttempted() { return wbemAttempted; }

	/** Called by RoManager with the results of the detached collection this coordinator started. */
	public synchronized void setDetachedDcResults(DcResults results)
	{
		// Assigning and notifying under the monitor wakes the thread waiting in collectDetached as
		// soon as the results arrive, instead of at the deadline.
		detachedResults = results;
		notifyAll();
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		errorCode = ERROR_NONE;
		// The CIM tables are updated only when both flags are true, and both the top and the
		// detached collection get this combined value.
		boolean cimUpdate = updateCimTables && tellReportingToRefresh;
		TopLevelDataCollector top = new TopLevelDataCollector();
		top.setDevice(device);
		top.setOpId(opId);
		top.setCollectSNMPDataState(snmpData);
		top.setCollectDMIDataState(dmiData);
		top.setCollectWbemDataState(wbemData);
		top.setCollectHistoricalDataState(historicalState);
		top.setSnapShotId(snapShotId.longValue());
		top.setUpdateCimTables(cimUpdate);
		top.setTheTask(theTask);
		top.setUserStorage(userStorage);
		// Without a category list neither the top collector nor the detached collection runs, and
		// the attempted flags are read from a collector that never ran.
		if (categoryList != null)
		{
			top.setCategoryList(categoryList);
			top.run();
		}
		snmpAttempted = top.getSnmpDataAttempted();
		dmiAttempted = top.getDmiDataAttempted();

		// collectDetached is reached only with a category list, a WMI or WBEM flag set, a positive
		// WBEM-enabled value and a device that is not deleted.
		if (categoryList != null && (wbemData || wmiData) && device.getWbemEnabled() > 0 && !device.isDeviceDeleted())
			collectDetached(top.getUncollectedItemList(), cimUpdate);

		// A timeout is either top error 5 with no detached attempt, or a detached status of 5. For
		// example, top error 5 with a detached run reporting 0 leaves ERROR_NONE, because
		// wbemAttempted is true. ERROR_NO_PROTOCOL is set only when no protocol was attempted at
		// all.
		if ((top.getErrorCodeGui() == 5 && !wbemAttempted) || protocolConnectStatus == 5)
			errorCode = ERROR_TIMEOUT;
		else if (!snmpAttempted && !dmiAttempted && !wbemAttempted)
			errorCode = ERROR_NO_PROTOCOL;

		// Software updates are merged only on request and only for a device that still exists.
		if (doSwHouseKeeping && !device.isDeviceDeleted())
			DcSwConcierge.mergeSwUpdates(device.getDeviceDbKey(), theTask);
		// The elapsed time includes the wait for the detached results.
		totalExeTime = System.currentTimeMillis() - start;
		dbg.log(10, "DcCoordinator: " + device.getDeviceName() + " done in " + totalExeTime + " ms, error " + errorCode);
	}

	/** Collects the CIM attributes of the categories (and the SNMP leftovers) in the detached process. */
	private void collectDetached(Vector residual, boolean cimUpdate)
	{
		// A null OS name counts as empty, and since it matches neither WINDOWS nor HP-UX, it takes
		// the Linux WBEM route.
		String os = (device.getOSName() == null) ? "" : device.getOSName().toUpperCase();
		boolean wmi = os.indexOf("WINDOWS") >= 0;
		boolean hpux = os.indexOf("HP-UX") >= 0 || os.indexOf("HPUX") >= 0;
		// Only the flag of the chosen protocol counts: a Windows device with wmiData false returns
		// here even when wbemData is true.
		if (wmi ? !wmiData : !wbemData)
			return;
		DcProtocols protos = new DcProtocols(wmi, !wmi && !hpux, hpux, false);
		Vector items = new Vector();
		// When no items result, no process is started and wbemAttempted stays false.
		DcPendingItems.genDetachedItemLists(items, null, residual, categoryList, protos);
		if (items.isEmpty())
			return;

		DcParameters params = new DcParameters();
		params.setDevName(device.getDeviceName());
		params.setDevIpAddr(device.getWorkingAddress());
		params.setDevKey(device.getDeviceDbKey());
		params.setSnapShotId(snapShotId.longValue());
		params.setHistoricalFlag(historicalState);
		params.setCollectWmi(wmi);
		params.setCollectWbemOnHpux(hpux);
		params.setCollectWbemOnLinux(!wmi && !hpux);
		// Values are asked back from the detached process only when the caller supplied storage to
		// receive them.
		params.setReturnDataValues(userStorage != null);
		params.setDcItemList(items);
		params.getDcControls().setDevKey(device.getDeviceDbKey());
		// the collector connects to the name it is given: the address the server reaches the system at
		params.getDcControls().setDevName(device.getWorkingAddress());
		params.getDcControls().setDevIpAddr(device.getWorkingAddress());
		params.getDcControls().setSnapShotId(snapShotId.longValue());
		params.getDcControls().setUpdateCimTables(cimUpdate);
		// Only an AddressableDevice gets a user, password, default credentials and a WMI proxy;
		// other devices go without them.
		if (device instanceof AddressableDevice)
		{
			AddressableDevice ad = (AddressableDevice) device;
			params.getDcControls().setWbemUser(ad.getWbemUserName());
			params.getDcControls().setWbemPw(ad.getWbemPassword());
			try
			{
				// Failing to get the default credentials is only logged, and the collection goes
				// on with the device's own credentials.
				params.getDcControls().setDefaultWbemCredentials(MxNodeAccessControllerFactory.getNodeAccessController().getDefaultNodeCredentialList("wbem"));
			}
			catch (MxProtocolException e)
			{
				dbg.log(4, "DcCoordinator: no default WBEM credentials: " + e);
			}
			if (wmi)
				params.getDcControls().setWmiProxySvrIpAddr(ad.getWmiProxyIPAddress());
		}

		RoManager ro = new RoManager();
		// The attempt is counted before the start, so a failed start still keeps errorCode from
		// becoming ERROR_NO_PROTOCOL.
		wbemAttempted = true;
		// Cleared before starting so that the wait loop cannot take results left over from an
		// earlier run.
		detachedResults = null;
		if (ro.startDetachedDc(1, this, device.getDeviceName(), params) != 0)
		{
			protocolConnectStatus = 3;
			return;
		}
		// The setting is in minutes: the default "30" gives 1,800,000 ms, and a non-numeric value
		// throws NumberFormatException.
		long timeout = 60000L * Integer.parseInt(GlobalSettings.getProperty("DataCollectionInitiatorTimeout", "30"));
		synchronized (this)
		{
			// The deadline is fixed once, so early wakeups do not extend it. Each wait lasts at
			// least 1 ms because wait(0) would wait with no limit.
			long end = System.currentTimeMillis() + timeout;
			while (detachedResults == null && System.currentTimeMillis() < end)
			{
				// An interrupt ends the wait early; if no results have arrived by then, the status
				// becomes 1.
				try { wait(Math.max(1, end - System.currentTimeMillis())); } catch (InterruptedException e) { break; }
			}
		}
		// The session is given up after every wait, whether or not results came.
		ro.abandonSession();
		if (detachedResults == null)
		{
			protocolConnectStatus = 1;
			return;
		}
		protocolConnectStatus = detachedResults.getError();
		applyUpdateObjects(detachedResults.getUpdateObjList());
		if (userStorage != null && detachedResults.getUserStorage() != null)
		{
			for (Iterator i = detachedResults.getUserStorage().iterator(); i.hasNext();)
			{
				ParsedDetachedData pd = (ParsedDetachedData) i.next();
				// Poll ids are parsed as ints. Entries with no id, an unknown id or a nonzero
				// error are not added to the user storage.
				DCPolledItems item = (pd.getPollid() == null) ? null : DCPolledItems.findPolledItemById(Integer.parseInt(pd.getPollid()));
				if (item != null && pd.getErrorCode() == 0)
					userStorage.add(new PolledDataResponse(pd.getRawValue(), pd.getParsedValue(), pd.getIndexString(), item));
			}
		}
	}

	/**
	 * Writes the values of the detached collection that update the device's own record: "Device"
	 * attributes through the device's setters (then one device update), "DB_DeviceInfoEx" columns
	 * through DevInfoExDCHandler.
	 */
	private void applyUpdateObjects(Collection updates)
	{
		// A null collection means there is nothing to apply.
		if (updates == null)
			return;
		boolean deviceChanged = false;
		for (Iterator i = updates.iterator(); i.hasNext();)
		{
			DcAttrUpdateObjEntry e = (DcAttrUpdateObjEntry) i.next();
			ParsedDetachedData pd = e.getObjAttrData();
			// Entries without data, with an error or with a null parsed value are skipped.
			if (pd == null || pd.getErrorCode() != 0 || pd.getParsedValue() == null)
				continue;
			// Object names are matched without regard to case.
			if ("DB_DeviceInfoEx".equalsIgnoreCase(e.getObjName()))
				DevInfoExDCHandler.updateDevInfoEx(device.getDeviceDbKey(), 0, pd.getParsedValue(), e.getObjAttr(), false);
			else if ("Device".equalsIgnoreCase(e.getObjName()))
			{
				try
				{
					// Reflection calls "set" plus the attribute name with one String argument, so
					// attribute "X" calls setX(String). Any failure, such as a missing method, is
					// logged and that entry is skipped.
					device.getClass().getMethod("set" + e.getObjAttr(), new Class[] {String.class}).invoke(device, new Object[] {pd.getParsedValue()});
					deviceChanged = true;
				}
				catch (Exception ex)
				{
					dbg.log(4, "DcCoordinator: cannot set device attribute " + e + ": " + ex);
				}
			}
			else
				dbg.log(10, "DcCoordinator: no update for object " + e);
		}
		// The device is updated once, and only when at least one setter call succeeded.
		if (deviceChanged)
			device.update();
	}
}
