package com.hp.mx.core.tools.datacollection;

import static com.hp.mx.core.tools.datacollection.TopLevelDataCollector.dataCollectionDebug;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/**
 * Stand-in for the Windows DMI collector. DMI is a Windows-only management interface that is not
 * available here: every item given to this collector is reported back as not found, so the top
 * level collector records it as uncollected.
 */
public class DMIDataCollector
{
	private Device device;
	private Vector dcMifList;
	private Vector noSuchList = new Vector();

	/**
	 * The storage argument is not kept.
	 */
	public DMIDataCollector(Device theDevice, Vector itemsToGet, Vector storage)
	{
		device = theDevice;
		dcMifList = itemsToGet;
	}

	/**
	 * These setters ignore their arguments.
	 */
	public void setTheTask(MxRunnableTask aTask) { }
	public void setIsHistoricalCollection(boolean histState) { }
	public void setSnapShotId(long ssId) { }
	public void setUpdateCimTables(boolean update) { }

	public void run()
	{
		DebugOutput.log(dataCollectionDebug, 10, "DMI Data Collection: DMI is not available, " + dcMifList.size()
			+ " items of " + device.getDeviceName() + " not collected");
		// The list is copied, so every requested item comes back as not found and later changes to
		// itemsToGet have no effect. Before run, the list is empty.
		noSuchList = new Vector(dcMifList);
	}

	public Vector getListOfNoSuchItems()
	{
		return noSuchList;
	}
}
