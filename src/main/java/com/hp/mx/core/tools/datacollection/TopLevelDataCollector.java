package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs one device's data collection. Polled items are split between the SNMP and DMI collectors
 * according to global settings, device enablement and each item's preferred protocol, and error
 * codes are recorded for the caller.
 */
public class TopLevelDataCollector implements Runnable
{
	/*
		definitions for the data collection
	*/
	private static DCCategories allDCCategories;
	private static DCPolledItems allDCPolledItems;

	// our output object
	public static DebugSubsystem dataCollectionDebug = DebugOutput.getDebugSubsystem("DeviceDataCollection");

	/*
		definitions for the class
	*/
	// device info
	private Device	device;

	// DC states
	private boolean getDmiData = true;
	private boolean getSnmpData = true;
	private boolean getWbemData = true;
	private boolean historicalState = false;

	// the collection list this data collector will collect
	// defines how the category of items to get to feed to the subcollectors
	private Vector	dcCategoryList = null;
	private Vector	dcPolledItemList = null;
	// task associated with the collection
	private MxRunnableTask myTask = null;
	private long    mySnapShotId = -1;
    // cim tables?
	private boolean myUpdateCimTables = false;

	// the thing to deal with the prefs
	private Vector userStorage = null;

	// error tracking
	private int	errorOcurred = 0;
	private int	errorOcurredGui = 0;
	// operation id holder
	private int	operationId = 0;
	// information about how the data collection attempts went
	private boolean	snmpDataAttempted = false;
	private boolean dmiDataAttempted = false;
	// which subevents to dispatch to
	private Vector	dcSnmpList = null;
	private Vector	dcMifList = null;
	// list of stuff that we didn't collect
	private Vector myUncollectedList = null;

	// class initiator
	static
	{

		// The category data is loaded once per class load and shared by every instance.
		loadCategoryData();

        // Initializing caching of OSTypes
        ourCachedOSTypes = new Hashtable() ;

		DebugOutput.log(dataCollectionDebug, 10, "Top Level Data Collection: Initted ");
	}

	
    
    private static void loadCategoryData() 
    {
		allDCCategories = new DCCategories ();
		allDCPolledItems = new DCPolledItems ();
	}
    
    public void setDevice(Device d)
	{
		device = d;
	}
	
	// gets the device
	public Device getDevice()
	{
		return device;
	}
	
	/**
	 * Leaves getWbemData, errorOcurredGui, the category and polled item lists, the snapshot id,
	 * the CIM flag and the uncollected list as they are. An instance reused after clear() keeps
	 * those values.
	 */
	public void clear()
	{
		device = null;
		getDmiData = true;
		getSnmpData = true;
		historicalState = false;
		myTask = null;
		userStorage = null;
		errorOcurred = 0;
		operationId = 0;
		snmpDataAttempted = false;
		dmiDataAttempted = false;
		dcSnmpList = null;
		dcMifList = null;
	}
	
	// sets and gets the operation id
	/*
		the op id is set by the mgr and is used to identify a specific task
	*/
	public void setOpId(int opId)
	{
		operationId = opId;
	}
	public int getOpId()
	{
		return operationId;
	}
	
	/*
		get info about what got attempted
	*/
	public boolean getDmiDataAttempted() { return dmiDataAttempted; }
	public boolean getSnmpDataAttempted() { return snmpDataAttempted; }

	/* 
		controls the data collection state
	*/
	// snmp info
	public void setCollectSNMPDataState(boolean flag)
	{
		this.getSnmpData = flag;
	}
	public boolean getCollectSNMPDataState()
	{
		return this.getSnmpData;
	}
	// wbem info
	public void setCollectWbemDataState(boolean flag)
	{
		this.getWbemData = flag;
	}
	public boolean getCollectWbemDataState()
	{
		return this.getWbemData;
	}
	// dmi info
	public void setCollectDMIDataState(boolean flag)
	{
		this.getDmiData = flag;
	}
	public boolean getCollectDMIDataState()
	{
		return this.getDmiData;
	}
	// historical state
	public void setCollectHistoricalDataState(boolean flag)
	{
		historicalState = flag;
	}
	public boolean getCollectHistoricalDataState()
	{
		return historicalState;
	}
	
	/*
		controls the DC category list
	*/
	/*
		called to set/reset the category list
	*/
	public void setCategoryList(Vector cList)
	{
		/*
			only reset these items if there is a differnce between
			the list on the new guy versus what we currently have
		*/
		boolean needToReset = false;
		// if they are null or different - start them
		if ((dcCategoryList == null) || (cList.size() != dcCategoryList.size()))
		{
			// Throws NullPointerException if cList is null.
			dcCategoryList = cList;
			dcPolledItemList = DCCategories.getListOfDCItems(dcCategoryList);
		}
		// we need to walk the arrays
		else
		{
			// they are probly the same - don't reset
			if (dcCategoryList == cList)
				return;
			Enumeration oriE = dcCategoryList.elements();
			// newE is shared across the outer loop and never restarted. An old id is searched for
			// only after the position where the previous id was found, so a reordered list with
			// the same ids can still trigger a reset.
			Enumeration newE = cList.elements();
			// continue to run
			while (oriE.hasMoreElements()  && !needToReset)
			{
				Integer oriI = (Integer) oriE.nextElement();
				boolean found = false;
				// see if we have the guy we are looking
				while (newE.hasMoreElements()  && !found)
				{
					Integer newI = (Integer) newE.nextElement();
					// is this the guy?
					if (oriI.intValue() == newI.intValue())
						found = true;
				}
				// if we didn't find anything note that you need to reset the hash
				if (!found)
				{
					needToReset = true;
				}
			}
			if (needToReset)
			{
				dcCategoryList = cList;
				dcPolledItemList = DCCategories.getListOfDCItems(dcCategoryList);
			}
		}
	}
	
	/*
		call to simply get the categories
	*/
	public Vector getCategoryList()
	{
		return dcCategoryList;
	}

	/*
		controls the variable
	*/	
	public void setUserStorage(Vector userStorage)
	{
		this.userStorage = userStorage;
	}
	public Vector getUserStorage()
	{
		return userStorage;
	}

	/*
		error state of the last collection
	*/	
	public boolean getDidErrorOccur()
	{
		// Either code being nonzero counts as an error. Both codes are reset at the start of run.
		if ((errorOcurred == 0) && (errorOcurredGui == 0))
			return false;
		return true;
	}
	// gui version
	public int getErrorCodeGui()
	{
		return errorOcurredGui;
	}
	// normal version
	public int getErrorCode()
	{
		return errorOcurred;
	}

	/*
		because we cannot pass a parm to the task - this is how we get it stored for now
	*/
	public void setTheTask(MxRunnableTask aTask)
	{
		myTask = aTask;
	}
	public MxRunnableTask getTheTask()
	{
		return myTask;
	}

	public void setSnapShotId( long ssId )
	{
            mySnapShotId = ssId;
	}

        public long getSnapShotId()
	{
            return mySnapShotId;
	}


    public void setUpdateCimTables( boolean update )
	{
            myUpdateCimTables = update;
	}


    public boolean getUpdateCimTables()
	{
            return myUpdateCimTables;
	}
	
	
	/*
		proxy for other protos
	*/
	public Vector getUncollectedItemList()
	{
		return myUncollectedList;
	}

	/*
		This is where we manage the dispatching of the data collection to different machines
	*/
	public void run()
	{
		// for possible sub guys
		SNMPDataCollector mySnmpDc = null;
		DMIDataCollector myDmiDc = null;
	
		// clear the errors
		errorOcurred = 0;
		errorOcurredGui = 0;
		
		// see if we are deleted
		if (device.isDeviceDeleted() == true){
			errorOcurredGui = 4;
			return;
		}

		// remove the guy from the OsType cache
		removeCachedOSType(device.getDeviceDbKey()) ;
		
		try
		{
			// output some debug info
			String address = device.getWorkingAddress();
			DebugOutput.log(dataCollectionDebug,
				10,
				"Top Level Data Collection: Started " +
				"Working address for " + device.getDeviceName() +
				" ip " + address +
				" item cnt " + dcPolledItemList.size() +
				"Hist " + historicalState +
				" Taskid " + operationId);
	
			// give up if we are deleted - may be in the process of deletion
			if (device.isDeviceDeleted() == true)
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"Top Level Data Collection: " + device.getDeviceName() + " was deleted");
					errorOcurredGui = 4;
				return;
			}
			// nothing there - no ip address - names are no good
			if (address == null)
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"Top Level Data Collection: " + device.getDeviceName() + " has no working address");
					errorOcurred = 1;
					errorOcurredGui = 5;
				return;
			}

			/*
				quick ping check to see if we can even get there
			*/

			// give up once again if it does not ping
			if (device.Ping() == false)
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"Top Level Data Collection: " + device.getDeviceName() + " could not ping device");
				errorOcurred = 1;
				errorOcurredGui = 5;
				return;
			}

			// nothing to get - give up and say you got nothing
			if (dcPolledItemList.size() == 0)
			{
				DebugOutput.log(dataCollectionDebug,
					5,
					"Top Level Data Collection:  No data to get, check db and category list");
				errorOcurredGui = 3;
				return;
			}

			// give up if we are not enabled - need for locked out nodes
			if ((device.getSnmpEnabled() == 0) && (device.getDmiEnabled() == 0))
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"Top Level Data Collection: " + device.getDeviceName() + " is not SNMP or DMI enabled");
				errorOcurredGui = 6;
				return;
			}
	
			/*
				For each Poll ID we will look  in the database to
				find out if it is SNMP or DMI based. Then we build the
				required list and call the correct module.
			*/

			// go get the list of poll items
			Enumeration pList = dcPolledItemList.elements();

			// init the hash
			dcSnmpList	= new Vector(dcPolledItemList.size());
			// The DMI list starts small because it may also receive SNMP "no such" items later in
			// the run.
			dcMifList	= new Vector(10);
			
			myUncollectedList = new Vector();

			/*
				how these function
				1) if global properies say to only get SNMP data - we will do that for any valid oid
				2) if global properies say to only get DMI - we will do that for any valid mif id
				3) if global properties say DMI and SNMP then go with most specific of settings
					a) if each prop is not disabled and the oid & mifid are valid then check the
					   local and pick preference if set
					b) if SNMP global is set and only DMI local is valid go DMI
					c) if DMI global is set and only SNMP is valid go SNMP
					d) if neither valid drop 
			*/
			// get the global prefs
			String snmpGloballyEnabled = GlobalSettings.getProperty(
				"snmp_check_state",
				"checked");
			// set the state
			if (!snmpGloballyEnabled.equalsIgnoreCase("checked") )
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"DC: SNMP has been globally disabled");
				getSnmpData = false;
			}
			// get the global prefs
			String dmiGloballyEnabled = GlobalSettings.getProperty(
				"dmi_check_state",
				"checked");
			// set the state
			if (!dmiGloballyEnabled.equalsIgnoreCase("checked") )
			{
				DebugOutput.log(dataCollectionDebug,
					10,
					"DC: DMI has been globally disabled");
				getDmiData = false;
			}
	
			while (pList.hasMoreElements()) {

				DCPolledEntryInfo curItem = (DCPolledEntryInfo) pList.nextElement();
				DCPolledItems curPolledEntry = curItem.getThePolledItem();
	
				if (curPolledEntry == null)
				{
					DebugOutput.log(dataCollectionDebug,
						5,
						"Top Level Data Collection: Could not find a Poll ID ");
					continue;
				}
		
				/*
					these are simple cases where the global properties are forcing a certain type of data collection
				*/				
				// only SNMP
				if ((getSnmpData == true) && (getDmiData == false))
				{
					// the device must be enabled and it must be valid
					if ((device.getSnmpEnabled() != 0) && (curPolledEntry.getSNMPOid() != null) &&
						(curPolledEntry.getSNMPOid().length() > 0))
						dcSnmpList.addElement(curItem);
				}
				// DMI only
				else if ((getSnmpData == false) && (getDmiData == true))
				{
					// the device must be enabled and it must be valid
					if ((device.getDmiEnabled() != 0) && (curPolledEntry.getMIFFids() != null) &&
						(curPolledEntry.getMIFFids().length() > 0))
						dcMifList.addElement(curItem);
				}
				// both are on
				else if ((getSnmpData == true) && (getDmiData == true))
				{
					/*
						this means it depends how much is on the nodemanager prefs
					*/
					// both are  enabled
					if ((device.getSnmpEnabled() != 0) && (device.getDmiEnabled() != 0))
					{
						// default to SNMP then DMI
						if (((curPolledEntry.getPreferredProto() == 0) ||
						(curPolledEntry.getPreferredProto() == DCPolledItems.DC_PROTO_SNMP)) &&
							(curPolledEntry.getSNMPOid() != null) &&
							(curPolledEntry.getSNMPOid().length() > 0))
								dcSnmpList.addElement(curItem);
						// default to DMI then SNMP
						else if ((curPolledEntry.getPreferredProto() == DCPolledItems.DC_PROTO_DMI) &&
							(curPolledEntry.getMIFFids() != null) &&
							(curPolledEntry.getMIFFids().length() > 0))
								dcMifList.addElement(curItem);
						// preferred one is not valid - use whichever is
						else if ((curPolledEntry.getSNMPOid() != null) &&
							(curPolledEntry.getSNMPOid().length() > 0))
								dcSnmpList.addElement(curItem);
						else if ((curPolledEntry.getMIFFids() != null) &&
							(curPolledEntry.getMIFFids().length() > 0))
								dcMifList.addElement(curItem);
					}
					// only SNMP is enabled - but it's valid
					else if ((device.getSnmpEnabled() != 0) &&
						(device.getDmiEnabled() == 0))
					{
						// it must be valid
						if ((curPolledEntry.getSNMPOid() != null) &&
							(curPolledEntry.getSNMPOid().length() > 0))
							dcSnmpList.addElement(curItem);
					}
					// only DMI is enabld - but it's valid
					else if ((device.getSnmpEnabled() == 0) &&
						(device.getDmiEnabled() != 0) &&
						(device.getDmiEnabled() != 0))
					{
						// it must be valid
						if ((curPolledEntry.getMIFFids() != null) &&
							(curPolledEntry.getMIFFids().length() > 0))
							dcMifList.addElement(curItem);
					}
				}
				// we can get neither - note it as uncollected
				else
				{
					// Only the case where both protocols are off records items as uncollected.
					myUncollectedList.addElement(curItem);
				}

			}

		Vector snmpNoSuchItems = null;

		DebugOutput.log(dataCollectionDebug,
			10,
			"Top Level DC will get " + dcSnmpList.size() + " SNMP items and " + dcMifList.size() + " DMI / MIF ");

			// dispatch to SNMP first
			/*
				go through the list of items that must be collected with SNMP
				THIS IS WHERE WE CALL THE SNMP COLLECTOR
			*/
			if ((dcSnmpList.size() > 0))
			{
					// make the new guy
					mySnmpDc = new SNMPDataCollector ( device, dcSnmpList, userStorage );

					// pass the bag
					mySnmpDc.setTheTask(myTask);

					// if it is an historical collection - then this is set
					mySnmpDc.setIsHistoricalCollection(historicalState);

					// and this
                    mySnmpDc.setSnapShotId(mySnapShotId);
                    
					// and again
	                mySnmpDc.setUpdateCimTables(myUpdateCimTables);

					// when dispatched there is not a parm passed to the run method always
					mySnmpDc.run();
                    
                    // status check
                    snmpDataAttempted = true;
                    // Any SNMP error sets errorOcurred to 1 and the GUI code to 7. DMI results
                    // never change the error codes.
                    if (mySnmpDc.getErrorCode () != SNMPDataCollector.SNMPDC_NO_ERROR){
                        errorOcurred = 1;
                        errorOcurredGui = 7;
                    }

					// get anything we could not find and perhaps put it somewhere else
					snmpNoSuchItems = mySnmpDc.getListOfNoSuchItems();

					/*
						it is possible to get no data for DMI or some for SNMP- so we add it to the list and run it
					*/
					if (getDmiData && (device.getDmiEnabled() != 0) && (snmpNoSuchItems.size() > 0))
					{
						// SNMP "no such" items that have MIF ids are retried through DMI in the
						// same run. Items without MIF ids are recorded as uncollected.
						int cntAdded = 0;
						Enumeration nsList = snmpNoSuchItems.elements();
						while ( nsList.hasMoreElements() )
						{
							DCPolledEntryInfo curItem = (DCPolledEntryInfo) nsList.nextElement();
							DCPolledItems curPolledEntry = curItem.getThePolledItem();
							if (curPolledEntry == null)
								continue;
							// we have a valid id - add it
							if ((curPolledEntry.getMIFFids() != null) &&
								(curPolledEntry.getMIFFids().length() > 0))
							{
								if (dataCollectionDebug.check(20))
								{
									DebugOutput.log(dataCollectionDebug,
										20,
										"Top Level DC snmp no such on " + curItem + " Adding to DMI ");
								}
								dcMifList.addElement(curItem);
								cntAdded++;
							}
							else
								myUncollectedList.addElement(curItem);
						}
						DebugOutput.log(dataCollectionDebug,
							10,
							"Top Level DC added " + cntAdded + " Out of " + snmpNoSuchItems.size() + " to DMI list since SNMP gave no such ");
					}
					/*
						not going to get data from DMI - but have some from SNMP
						need to make a note of what we did not get data for from the SNMP guys
					*/
					else if ((snmpNoSuchItems != null) && !snmpNoSuchItems.isEmpty())
						myUncollectedList.addAll(snmpNoSuchItems);
				}
				else if (dcMifList.size() == 0)
				{
					// When there are neither SNMP nor DMI items the GUI code is set to 6.
					errorOcurredGui = 6;
				}
	
				/*
					go through the list of items that must be collected with MIF
					THIS IS WHERE WE CALL THE DMI COLLECTOR
				*/
				if (dcMifList.size() > 0)
				{
					Vector tmpList = null;
					// make the new guy
					myDmiDc = new DMIDataCollector ( device, dcMifList, userStorage );

					// pass the bag
					myDmiDc.setTheTask(myTask);

					// if it is an historical collection - then this is set
					myDmiDc.setIsHistoricalCollection(historicalState);

					// and this
                    myDmiDc.setSnapShotId(mySnapShotId);
                    
					// and again
	                myDmiDc.setUpdateCimTables(myUpdateCimTables);
					
					// The DMI collector's own error state is not checked. Only the items it could
					// not find are recorded.
					myDmiDc.run();
                    
                    // status check
                    dmiDataAttempted = true;
	
					// get anything we could not find
					tmpList = myDmiDc.getListOfNoSuchItems();
						// make a note of what we did not get data for from the DMI guys
					if ((tmpList != null) && !tmpList.isEmpty())
						myUncollectedList.addAll(tmpList);
				}
			// exception guy
		}
		catch (Exception e)
		{
			// Any exception ends the run with a log entry and marks the run as failed. The GUI
			// code keeps whatever value it had at that point.
			errorOcurred = 1;
			DebugOutput.log(dataCollectionDebug, 2, "EXCEPTION in Data Collection  " + e);
			if (dataCollectionDebug.check(5))
				e.printStackTrace();
		}
		finally
		{
			DebugOutput.log(dataCollectionDebug,
				10,
				"Top Level Data Collection: Done with " + device.getDeviceName() +
				", error ocurred: " + errorOcurred);
		}
	}

    // Static variables used for caching Node's OS Type
    private static Hashtable ourCachedOSTypes ;


    /**
     * Retrieves cached OS Type for a Node
     *
     * @param deviceKey the key of Node being queried
     *
     * @return cached OS Type of the Node specified or null if no such Node is cached for.
     */
    static public Short getCachedOSType (int deviceKey) {

        // The Hashtable is synchronized, so lookups from several collector threads do not corrupt
        // it. Returns null when the key is not cached.
        return (Short) ourCachedOSTypes.get(new Integer(deviceKey)) ;
    }


    /**
     * Caches OS Type for the Node specified based on its unique key
     *
     * @param deviceKey the key of Node being cached for
     * @param osType the OS Type of the Node being added to cache
     */
    static public void setCachedOSType (int deviceKey, Short osType) {

        // Hashtable rejects null values, so passing a null osType throws NullPointerException.
        ourCachedOSTypes.put(new Integer(deviceKey), osType) ;
    }


    /**
     * Removes cached OS Type for the Node specified based on its unique key
     *
     * @param deviceKey the key of Node being removed from cache
     */
    static public void removeCachedOSType (int deviceKey) {

        ourCachedOSTypes.remove(new Integer(deviceKey)) ;
    }


}
