/*
 * Runs device data collection as a pooled task: for each target device it decides whether
 * collection is due, hands eligible devices to a DcCoordinator worker thread, and records each
 * outcome. setDataModel reads the protocol options and, for historical collection, inserts a
 * snapshot row. determineOutputState then screens each device and starts a worker,
 * threadCompletedRun turns the worker's error code into a per-device state, and
 * constructionCompleted writes the final snapshot status and activates the latest task notice.
 * Per-device progress lives in the DC_DeviceDCState table through the static helpers, while
 * per-run results go to Snapshot and NodeSnapshot beans, with node rows under snapshot id -1 kept
 * current in both flows. collectStatus, snapShotId, snapTime and the running-thread count are
 * shared by the screening and completion paths, and threadedReturn blocks after the last target
 * until every started worker has finished.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.InvalidAlertException;
import com.hp.mx.core.alertmanager.UndefinedAlertException;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.taskmanager.ErrorObject;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.components.DefaultDeviceAutomationPoolingTask;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.NodeSnapshot;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.Snapshot;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.startup.InsightXE;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * This is the data collection feature component. It is a "DefaultDeviceAutomationPoolingTask" and
 * does a lot of the pooling work for data collection.
 * <p>
 * All data needed for dc is kept in the database and the per device status is
 * kept in a DB table DC_DeviceDCState
 * For historical type data collection flow, the overall snapshot and per node status are stored
 * through the Snapshot and NodeSnapshot beans.
 */

public class DataCollectorComponent extends DefaultDeviceAutomationPoolingTask
{
    /**
     * Fallback worker count used by getPrefferedThreadCount when the DataCollectionThreadCount
     * setting is absent.
     */
    private static final int DEFAULT_THREAD_COUNT=3;
    /**
     * Worker error codes compared with DcCoordinator.getErrorCode in threadCompletedRun and
     * generateEvents; a timeout leaves the device pending so a later pass retries it.
     */
    private static final int ERROR_TIMEOUT = 1;
    /**
     * No usable protocol marks the device as not supported; any error code other than these two is
     * handled as a successful collection.
     */
    private static final int ERROR_NO_PROTOCOL = 2;
    /**
     * Protocol choices copied from the task model in setDataModel; the true defaults only apply
     * until that call. They are passed to each worker and used in the min-interval protocol
     * comparison.
     */
    private boolean myDmiData = true;
    private boolean mySnmpData = true;
    private boolean myWbemData = true;
    /**
     * Selects the historical flow: a new Snapshot per run, no min-interval skipping, and the run
     * itself writes no started, pending or completion state to DC_DeviceDCState.
     */
    private boolean myHistoricalState = false;
    /**
     * Category list from the model, handed to every worker; a null list only changes the debug
     * trace here.
     */
    private Vector myDcCategoryList = null;
    /**
     * Set through setOriginatingEvent and cleared in constructionCompleted; this class reads it
     * only for tracing and in getOriginatingEvent.
     */
    private AutomationEvent myOriginatingEvent = null;

    /**
     * Name passed with the Snapshot insert whose returned value becomes snapShotId.
     */
    private static final String SNAPSHOT_NAME="snapshotID";
    /**
     * Snapshot id for this run: the inserted id for historical runs, -1 otherwise, and null if the
     * historical insert threw. Node snapshot rows are written under it.
     */
    Long snapShotId=null;
    /**
     * Worst per-device state seen in this run, kept as a maximum and capped at 3 (pending), so a
     * not-supported device (4) still rolls up as 3; for example states 2, 3 and 4 give 3. It
     * becomes the historical snapshot's overall status.
     */
    int  collectStatus=0;
    /**
     * Time stamped on snapshot and node snapshot rows; set in setDataModel and replaced in
     * constructionCompleted for the final snapshot update.
     */
    private Long snapTime=null;
    /**
     * Minimum minutes between non-historical collections of one device with the same protocols;
     * loaded in start, so start must run before determineOutputState reads it.
     */
    private Integer minIntervalMinutes;

    /**
     * Values of DC_DeviceDCState.collectionState. Their numeric order matters: collectStatus keeps
     * the largest, so pending (3) outranks completed (2) and started (1).
     */
    public static final int   DEVICE_DC_STATE_NONE     = 0;
    public static final int   DEVICE_DC_STATE_STARTED  = 1;
    public static final int   DEVICE_DC_STATE_COMPLETED= 2;
    public static final int   DEVICE_DC_STATE_PENDING  = 3;
    public static final int   DEVICE_DC_NOT_SUPPORTED  = 4;
    
    /**
     * DCFlags layout: bits 16-23 say which protocols were tried, bits 0-15 hold the operation id,
     * which is the source task key or 0. For example task 42 with SNMP and WBEM tried stores
     * 0x0006002A.
     */
    public static final int   DEVICE_DC_FLAG_MASKPROT  = 0x00FF0000;
    public static final int   DEVICE_DC_FLAG_MASKOPID  = 0x0000FFFF;

    /**
     * One bit per protocol inside the protocol mask; determineOutputState compares the masked
     * stored flags with the bits it would try now.
     */
    public static final int   DEVICE_DC_FLAG_WBEMTRIED = 0x00040000;
    public static final int   DEVICE_DC_FLAG_DMITRIED  = 0x00010000;
    public static final int   DEVICE_DC_FLAG_SNMPTRIED = 0x00020000;

    
    /**
     * Ping status source, looked up on the first screened device and reused for the life of the
     * component.
     */
    DeviceStatusSource StatusSourcePing = null;     
    /**
     * Totals for GetDebugInfo, counted only for non-historical workers reporting a nonzero
     * execution time; totalTime is in whole seconds.
     */
    private int totalDevs = 0;
    private int totalTime = 0;
    /**
     * Started workers not yet completed: incremented after startThread, decremented at the end of
     * threadCompletedRun, and polled by threadedReturn.
     */
    private int                             runningThreadCount = 0;
    /**
     * Targets screened since the last drain; threadedReturn compares it with the task's target
     * list size and resets it to 0.
     */
    private int                             targetCount = 0;
    /**
     * Id and object of the most recent alert created by generateEvents; each error replaces them,
     * so constructionCompleted only updates the last one.
     */
    private int 							taskNoticeId;
    private AlertObject 					theTaskNotice;

     /**
      * Declared above the static block so it is already initialized when
      * resetAllDeviceCollectedStates logs during class loading; Java runs static initializers in
      * text order.
      */
     public static DebugSubsystem deviceCollectionDebug = DebugOutput.getDebugSubsystem("DeviceDataCollection");
     
    // When this class is loaded it resets all data collection per-node states
    static
    {
    	// Any row left as started when the class loads becomes pending, since no worker of this
    	// component has been started yet.
    	resetAllDeviceCollectedStates();
    }
    
    public void start()
    {
    	super.start();

        // Default is 120 minutes; a non-numeric setting makes the Integer constructor throw
        // NumberFormatException and ends start.
        minIntervalMinutes = new Integer( GlobalSettings.getProperty( "DataCollectionMinIntervalMinutes", "120" ) );
    }



    public void constructionStarting(ConstructionStateEvent cse)
    {
        super.constructionStarting(cse);
        // Clears the worker count so threadedReturn in the new run does not wait on workers
        // counted in an earlier one.
        setRunningThreadCount(0);
    }
     
    
    /**
     * Writes the final info from this collection process out to the database and
     * activates a pending task notice, if any.
     * @param cse Construction State Event - the state we are going to.
     */
    public void constructionCompleted(ConstructionStateEvent cse)
    {
        deviceCollectionDebug.log(10, "CONSTRUCTION COMPLETING *************" + myHistoricalState);
	AlertController                            theAlertController;


        // Historical runs get their final overall status here, stamped with the completion time
        // rather than the time already written on the node snapshot rows.
        if (myHistoricalState) {
            snapTime=new Long(System.currentTimeMillis());
            updateSnapShot(snapShotId, snapTime, collectStatus);
        }
        
		// generateEvents keeps only the last alert it created, so at most one notice is set active
		// and saved here; any exception from the update is ignored.
		if (theTaskNotice != null)
		{
            theTaskNotice.setState(AlertState.ACTIVE.getEventStateId());
            try {
                theAlertController = AlertController.getDefaultController();
                theAlertController.updateAlert(getRunnableTask().getTransaction(), theTaskNotice);
            } catch (MxObjectPersistenceException e) {   
            } catch (InvalidAlertException e1) {
            } catch (MxInvalidTransactionException e1) {
			} catch (UndefinedAlertTypeException e) {
			} catch (UndefinedAlertException e) {
		    } catch (Exception e) {
				
			}
            

		}
		
        // Cleared so the next run starts without a notice or originating event; snapShotId and
        // snapTime are replaced by the next setDataModel.
        theTaskNotice = null;
        myOriginatingEvent = null;
        taskNoticeId = 0;
        
        super.constructionCompleted(cse);
    }
 
 
    /**
     * This method returns a default thread count for those threads that require a preferred thread count.
     *
     * @return int - The perferred thread count for this class of pooled tasks
     */
    public int getPrefferedThreadCount()
    {
    	// Set the thread count to a default value from above
    	int threadCount = Integer.valueOf(GlobalSettings.getProperty("DataCollectionThreadCount", new Integer(DEFAULT_THREAD_COUNT).toString())).intValue();

        DebugOutput.log( deviceCollectionDebug, 
    	                 6, 
                         "Data collection initted with " + threadCount + " threads" );
	
        // The value comes from DataCollectionThreadCount, falling back to DEFAULT_THREAD_COUNT; a
        // non-numeric setting throws NumberFormatException from Integer.valueOf rather than using
        // the default.
        return threadCount;
    }
    /**
     * This method returns an instance of the class that should process this component,
     * in this case, its DcCoordinator.class
     *
     * @return runnable WorkerClassObject 
     */
    public Runnable getWorkerClassObject()
    {
        // A fresh coordinator per call; determineOutputState still calls clear on whatever worker
        // it pops, so no settings carry over between devices.
        return new DcCoordinator();
    }
    
    /**
     * Stops the component.
     */
    public void stop()
    {
    	super.stop() ;
    }

    /**
     * This mehtod gives the component the debug subsystem to use for logging.
     * @return - Debug SubSystem
     */
    public DebugSubsystem getDebugLogger()
    {

       return deviceCollectionDebug;

    }

	/**
	 * Reads the chosen collection options from the data model and, for historical collection,
	 * creates a new snapshot.
	 * @param theDataModel - the determined data model object.
	 */
	public void setDataModel(TaskUserParameters theDataModel)
	{
		// a run of the tool (not of a stored task) brings no model: it collects as the default task does
		if (theDataModel == null)
			theDataModel = DCTaskModel.getDefaultModel();
		super.setDataModel(theDataModel);
        deviceCollectionDebug.log(10, "SETDATAMODEL****");
		// Any model reaching here must be a DCTaskModel, or this cast throws ClassCastException
		// after the base class has already stored the model.
		DCTaskModel mySnmpDataModel = (DCTaskModel) theDataModel;
		
		mySnmpData = mySnmpDataModel.getCollectSNMPDataState();
		myWbemData = mySnmpDataModel.getCollectWbemDataState();
		myDmiData = mySnmpDataModel.getCollectDMIDataState();
        myHistoricalState = mySnmpDataModel.getCollectHistoricalDataState();
		myDcCategoryList = mySnmpDataModel.getCategoryList();
        // One time stamp per run: every node snapshot row written during the run carries it.
        snapTime=new Long(System.currentTimeMillis());
        if (myHistoricalState)
        {
            // Historical runs open a new Snapshot with overall status 0; insertSnapShot returns
            // null if the insert throws.
            snapShotId=insertSnapShot( snapTime);
        }
        else
        {
            // Non-historical runs write node snapshot rows under id -1, the same rows the
            // historical flow mirrors each result into.
            snapShotId=new Long(-1);
        }
	}

    /**
     * Stored until constructionCompleted clears it.
     */
    public void setOriginatingEvent(AutomationEvent oe)
	{
        myOriginatingEvent = oe;
	}
	/**
	 * Returns the event that originated this collection.
	 */
	public AutomationEvent getOriginatingEvent()
	{
        return myOriginatingEvent;
	}
    /**
     * Returns the component name.
     * @return Component Name String 
     */
    public String ComponentName()
    {
       return new String("DataCollectorComponent");

    }

    /**
     * Returns debug information about the devices handled so far, or an empty string
     * if no device has been handled.
     */
    public String GetDebugInfo()
    {
    
    	// Average is integer seconds per device: workers taking 2500 ms and 4800 ms add 2 and 4
    	// seconds, giving 6 Secs and Avg 3. The guard avoids dividing by zero before any timed
    	// worker finishes.
    	if (totalDevs > 0)
    		return new String("Ran on "+totalDevs+" devs for "+totalTime+" Secs, Avg "+(totalTime/totalDevs));
    	
        return new String("");
    }

	/**
	 * Decides whether data collection runs for the current device and, if so, starts a worker for it.
	 * @param comingFromPath - comingFromPath is a boolean value representing what path to before the current handler. 
	 */
	public boolean determineOutputState(boolean comingFromPath)
    {
         Date lastDcDate;
         Date curTime;
		 int taskId;
         DeviceStatusType sType = null;
		 NodeStatus nodeStatus = null;
         
         
    	// Counted before any early return so every screened target, skipped or started, moves
    	// threadedReturn toward its drain point; each exit below returns through threadedReturn.
    	++targetCount;
        super.determineOutputState(comingFromPath);
		
		// Has this task been canceled?
		if (!comingFromPath)
		{
			DebugOutput.log(deviceCollectionDebug, 5, "Data Collection was cancelled..");
			updateCurrentTargetStatus(MxTargetState_t.CANCELLED);
			return threadedReturn(false);
		}
		if(getDevice() == null || getDevice().isDeviceDeleted()){
			// A missing or deleted device is finished without touching DC_DeviceDCState.
			updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
			return threadedReturn(false);
		}
    
    	//run database maintainence every 127th device
    	if ((getCallCount() % 127) == 0)
    	{
    		// Fires when the call count is a multiple of 127, asking the engine for database
    		// maintenance alongside collection.
    		GenericEvent nae = new GenericEvent(this, "compaq.runDatabaseMaintenance", null);
    		InterconnectEngine.getDefaultEngine().fireEvent(nae);
    	}
		// From here the target counts as running until a branch below sets a final state or a
		// worker is started with it.
		updateCurrentTargetStatus(MxTargetState_t.RUNNING);
		
        DebugOutput.log(deviceCollectionDebug, 5, "Data Collection Task start for " + getDevice().getDeviceName());


        try
        {
            // Cached after the first lookup; a failure to read node status is only logged, leaving
            // nodeStatus null so the device is not treated as down.
            if (StatusSourcePing == null) {
                StatusSourcePing = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus");
            }
            nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(getDevice().getDeviceDbKey(), StatusSourcePing);
        }
        catch(NodeStatusPersistenceException npe)
        {
            deviceCollectionDebug.log(5, "Data Collection: Working could not get node status " + npe);
        }
 
        // Trace strings are built only when level 10 is enabled.
        if(deviceCollectionDebug.check(10)){
            deviceCollectionDebug.log(10, "Data Collection: Working " + getDevice().getDeviceName());
            deviceCollectionDebug.log(20, "Data Collection: SNMP= " + mySnmpData + " DMI= " + myDmiData + " WBEM= " + myWbemData + " HIST= " + myHistoricalState);
            if(myDcCategoryList != null)
                deviceCollectionDebug.log(20, " Vector size is= " + myDcCategoryList.size() + " source event= " + myOriginatingEvent);
        }//trace
            
        // This call may itself rewrite a stale started row to pending; it returns 0 when the
        // device has no row.
        int curDcState = getDeviceCollectedState(getDevice());
        if (curDcState == DEVICE_DC_STATE_COMPLETED)
        {
            // A previously completed device is shown complete now; the checks below may still
            // start a new collection that updates the target status again.
            updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
        }
        String x=Integer.toString(curDcState);
        Long devKey=new Long( getDevice().getDeviceDbKey());
        deviceCollectionDebug.log(20, "DetermineOutput put in Node State infor " + x);       
        Short overall=new Short((short)0);
        // Records the stored state before any work, with return code 0, under this run's snapshot
        // id; for a non-historical run that is the -1 row.
        updateNodeSnapShot( snapShotId, devKey, x, overall, snapTime);
        // Same roll-up as in threadCompletedRun: keep the largest state, capped at pending (3).
        if (curDcState > collectStatus)
        {
            collectStatus = curDcState;
        }
        if(collectStatus>3)
        {
            collectStatus=3;
        }
               
        
        // Non-historical only: a device completed recently with the same protocol set is skipped.
        if(!myHistoricalState){
            // consider it a dup and mark as complete if not historical and collected within the minimum interval

            lastDcDate = getDeviceLastCollectedTime(getDevice());
            curTime = new Date();
            // Minutes are truncated: a collection started 119 minutes 59 seconds ago counts as 119
            // and, with the default 120, is recent. lastDcDate is the start time of that completed
            // collection, and null disables the skip.
            if ( lastDcDate != null && curDcState == DEVICE_DC_STATE_COMPLETED &&
               ((curTime.getTime()-lastDcDate.getTime())/60000) < minIntervalMinutes.intValue() )
            {
                // Only protocol bits are compared; the op id in the low 16 bits is masked away.
                int dcFlags = getDeviceCollectionFlags(getDevice());
                // check for protocol change
                dcFlags &= DEVICE_DC_FLAG_MASKPROT;

                // get what protocols we would collect.
                int compFlag = 0;
                if ((getDevice().getSnmpEnabled() == 1) && (mySnmpData)){
                    compFlag = compFlag | DEVICE_DC_FLAG_SNMPTRIED;
                }
                if ((getDevice().getDmiEnabled() == 1) && (myDmiData)){
                    compFlag = compFlag | DEVICE_DC_FLAG_DMITRIED;
                }
                // WBEM counts as enabled for any nonzero value, while SNMP and DMI need exactly 1.
                if ((getDevice().getWbemEnabled() != 0) && (myWbemData)){
                    compFlag = compFlag | DEVICE_DC_FLAG_WBEMTRIED;
                }

                // Example: SNMP and WBEM enabled and chosen give 0x00060000; stored flags
                // 0x0006002A mask to the same value, so the device is skipped. If DMI became
                // enabled, 0x00070000 would differ and collection runs again.
                if (dcFlags == compFlag){
                    // collected within limits with expected protocol. we're done, no need to run any protocols.
                    deviceCollectionDebug.log( 5, "Data Collection: skipping "
                            + getDevice().getDeviceName() + " was collected less than " + (minIntervalMinutes) + " minutes ago" );
                    updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
                    return threadedReturn(false);
                }
                else{
                    deviceCollectionDebug.log(10, "Data Collection: min interval, but protocol change occured " );
                }
            }
        }
		// a run of the tool has no stored task
		taskId = getRunnableTask().getSourceTask() != null ? getRunnableTask().getSourceTask().getKey() : 0;

		
        // sType stays null when node status could not be read, which does not block collection.
        if (nodeStatus != null)
        {
            sType = (DeviceStatusType)nodeStatus.getStatusValues().get(StatusSourcePing);
        }
        // Skipped when ping reports critical, when the device has no working address, or when a
        // collection is already marked started.
        if ((sType != null && sType.equals(DeviceStatusType.CRITICAL)) || getDevice().getWorkingAddress() == null || curDcState == DEVICE_DC_STATE_STARTED)
        {
             deviceCollectionDebug.log(5, "Data Collection: Skipped (down or in progress) " + getDevice().getDeviceName() + " Status " + sType + " dc State " + curDcState);
             // Pending marks the device for a later retry; an existing started state is left alone
             // so the running collection's row is not overwritten. Historical runs write no state
             // here.
             if (!myHistoricalState && curDcState != DEVICE_DC_STATE_STARTED)
             {
                setDeviceCollectedState(getDevice(), taskId, DEVICE_DC_STATE_PENDING);
             }
             // Skipped targets finish as complete, not failed.
             updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
             return threadedReturn(false);
        
        }
        DcCoordinator theDc = null;
        try
        {
            // A failure to obtain a worker fails only this target; no DC_DeviceDCState change has
            // been made for it yet.
            theDc = (DcCoordinator) popWorkerObject();        
        }
        catch(Exception ex)
        {
            deviceCollectionDebug.log(1, "Data Collection exception in get worker " + ex);
            updateCurrentTargetStatus(MxTargetState_t.FAILED);
            return threadedReturn(false);
        }

		// Cleared before its fields are set so nothing from a previous device carries over.
		theDc.clear();
	    theDc.setOpId(taskId);
        theDc.setDevice(getDevice());
        theDc.setCollectSNMPDataState(mySnmpData);
        theDc.setCollectDMIDataState(myDmiData);
        theDc.setCollectWBEMDataState(myWbemData);
	    theDc.setCollectHistoricalDataState(myHistoricalState);
        theDc.setSnapShotId(snapShotId);
	    theDc.setCategoryList(myDcCategoryList);
        theDc.setTheTask(getRunnableTask());
        // The worker gets this target's status object, which threadCompletedRun reads back through
        // getargetStatus.
        theDc.setTargetStatus(getCurrentTargetStatus());
        theDc.setDoSwHouseKeeping(true);
        
        if (!myHistoricalState)
        {
            // Marked started with the task id before the thread starts, so a later screening sees
            // it as in progress, and a restart or a later getDeviceCollectedState can turn it back
            // to pending.
            setDeviceCollectedState(getDevice(), taskId, DEVICE_DC_STATE_STARTED);
        }
        	
        startThread(theDc);
        // Paired with decrementRunningThreadCount at the end of threadCompletedRun.
        incrementRunningThreadCount();
        return threadedReturn(true);
    }


    /**
     * This is the complete portion called by the engine with the return object.
     * @param myDc the completed coordinator.
     */
    public void threadCompletedRun(Runnable myDc)
    {
       DcCoordinator theDc = (DcCoordinator) myDc;
       // The worker's connection status is stored as the node snapshot return code.
       Short connectStatus = new Short((short)theDc.getProtocolConnectStatus());
       int myOpId;
       int stateToSet;
       int flagsToSet;
       // if we are not doing historical.
       if(!theDc.getCollectHistoricalDataState())
       {
       		myOpId = theDc.getOpId();
            long exeTime = theDc.getTotalExeTime();
            // Only timed workers feed the GetDebugInfo totals; exeTime is divided by 1000 into
            // whole seconds.
            if(exeTime != 0)
            {
            	totalDevs++;
                totalTime += exeTime / 1000;
            }
            stateToSet = 0;
            flagsToSet = 0;
            // Timeout leaves the device pending for a retry and fails the target; flags hold only
            // the op id, so the protocol bits are cleared.
            if(theDc.getErrorCode() == ERROR_TIMEOUT)
            {
                generateEvents(ERROR_TIMEOUT, theDc.getDevice(), theDc.getargetStatus());
                stateToSet = DEVICE_DC_STATE_PENDING;
                theDc.getargetStatus().setState(MxTargetState_t.FAILED);
                 updateCurrentTargetStatus(theDc.getargetStatus());
                flagsToSet = myOpId;
            }
            else if(theDc.getErrorCode() == ERROR_NO_PROTOCOL)
            {
                // No protocol records not supported; flags again hold just the op id.
                generateEvents(ERROR_NO_PROTOCOL, theDc.getDevice(), theDc.getargetStatus());
                stateToSet = DEVICE_DC_NOT_SUPPORTED;
                theDc.getargetStatus().setState(MxTargetState_t.FAILED);
                 updateCurrentTargetStatus(theDc.getargetStatus());
                flagsToSet = myOpId;
            }
            else
            {
                // Success stores completed plus a bit for every protocol the worker attempted,
                // e.g. op id 42 with DMI attempted gives 0x0001002A; determineOutputState later
                // compares these bits for the min-interval skip.
                stateToSet = DEVICE_DC_STATE_COMPLETED;
                theDc.getargetStatus().setState(MxTargetState_t.COMPLETE);
                 updateCurrentTargetStatus(theDc.getargetStatus());
                flagsToSet = myOpId;
                if (theDc.getDmiDataAttempted())
                {
                    flagsToSet |= DEVICE_DC_FLAG_DMITRIED;
                }
                if (theDc.getSnmpDataAttempted())
                {
                    flagsToSet |= DEVICE_DC_FLAG_SNMPTRIED;
                }
                if (theDc.getWbemDataAttempted())
                {
                    flagsToSet |= DEVICE_DC_FLAG_WBEMTRIED;
                }
            }
            // flagsToSet goes in through the op-id parameter and is written whole into DCFlags.
            setDeviceCollectedState(theDc.getDevice(), flagsToSet, stateToSet);
            deviceCollectionDebug.log(10, "DC: ThreadComplete" + " update NodeSnapshot "+ collectStatus + " " + stateToSet );
            // States roll up as a maximum capped at 3, so one timed-out device makes the run's
            // status pending.
            if (stateToSet > collectStatus) {
                collectStatus = stateToSet;
            }
            if (collectStatus > 3) {
                collectStatus=3;
            }

            deviceCollectionDebug.log(10, "DC: ThreadComplete" + " update NodeSnapshot "+ collectStatus + " " + stateToSet );

            updateNodeSnapShot(snapShotId, new Long(theDc.getDevice().getDeviceDbKey()), Integer.toString(stateToSet),
                connectStatus, snapTime);
            // In the non-historical flow snapShotId is -1, so this mirror write is skipped and the
            // write above already targeted the -1 row.
            if (snapShotId>0)
            {
                updateNodeSnapShot(new Long(-1), new Long(theDc.getDevice().getDeviceDbKey()), Integer.toString(stateToSet),
                    connectStatus, snapTime);
            }
        }
        else
        {
            // historical flow: the overall snapshot status is rolled up from each device's result.
            stateToSet = 0;

            if(theDc.getErrorCode() == ERROR_TIMEOUT)
            {
                generateEvents(ERROR_TIMEOUT, theDc.getDevice(), theDc.getargetStatus());
                stateToSet = DEVICE_DC_STATE_PENDING;
                theDc.getargetStatus().setState(MxTargetState_t.FAILED);
                updateCurrentTargetStatus(theDc.getargetStatus());
            }
            else if(theDc.getErrorCode() == ERROR_NO_PROTOCOL)
            {
                generateEvents(ERROR_NO_PROTOCOL, theDc.getDevice(), theDc.getargetStatus());
                stateToSet = DEVICE_DC_NOT_SUPPORTED;
                theDc.getargetStatus().setState(MxTargetState_t.FAILED);
                updateCurrentTargetStatus(theDc.getargetStatus());
            }
            else
            {
                stateToSet = DEVICE_DC_STATE_COMPLETED;
                theDc.getargetStatus().setState(MxTargetState_t.COMPLETE);
                updateCurrentTargetStatus(theDc.getargetStatus());
            }
 
            deviceCollectionDebug.log(10, "DC: Historical ThreadComplete" + " update NodeSnapshot "+ collectStatus + " " + stateToSet );
            // The Snapshot row is rewritten only when the roll-up worsens: the first completion
            // moves 0 to 2 and writes, further completions stay at 2 and write nothing, a later
            // timeout moves to 3 and writes again.
            if (stateToSet > collectStatus) {
                collectStatus = stateToSet;
                if (collectStatus > 3) {
                    collectStatus=3;
                }
                updateSnapShot(snapShotId, snapTime,collectStatus);
            }
            deviceCollectionDebug.log(10, "DC: HistoricalThreadComplete" + " update NodeSnapshot "+ collectStatus + " " + stateToSet );

            updateNodeSnapShot(snapShotId, new Long(theDc.getDevice().getDeviceDbKey()), Integer.toString(stateToSet),
                  connectStatus, snapTime);
            // Keeps the -1 rows current with the latest result even in historical runs; skipped
            // when the snapshot insert failed and snapShotId is null.
            if (snapShotId != null && snapShotId.longValue()>0)
            {
                updateNodeSnapShot(new Long(-1), new Long(theDc.getDevice().getDeviceDbKey()), Integer.toString(stateToSet),
                    connectStatus, snapTime);
            }
        }
		
        // The count drops only after the base class and all bookkeeping are done, so
        // threadedReturn cannot see zero while results are still being written.
        super.threadCompletedRun(myDc);
    	decrementRunningThreadCount();
	
	
    }  
    
    /**
     * Static method for this component class to set the data collection state of a device
     */
    public static void setDeviceCollectedState(Device curDevice, int myOpId, int nextState)
    {
		Connection                            myConnection=null;
		ResultSet                             rSet=null;
		Statement                             stmt=null;
		boolean                               isInsert = false;
		
		// the device should really be "deleted", but the java object lingers in memory and the code tries to
		// get its attributes. if an exception was thrown during datacoll due to deleteDevice, then we need to 
		// check here to avoid making it continue
		if (curDevice.isDeviceDeleted())
		{
			return;
		}
		
		try
		{
            // Default database type is MSSQL with getDate(); PostgreSQL uses current_timestamp.
            // The chosen text goes into the SQL so the database stamps its own current time.
            String dbType = GlobalSettings.getProperty( "dbType", "MSSQL" );
            String dateStr = "getDate()";
            if( dbType.equalsIgnoreCase("PostgreSQL") )
            {
                dateStr = "current_timestamp";
            }
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCWriteHandler");
			stmt = myConnection.createStatement();
		    // An existence check decides between insert and update; the check and the write are
		    // separate statements.
		    rSet = stmt.executeQuery("select DeviceKey from DC_DeviceDCState"
        	    + " where DeviceKey=" + curDevice.getDeviceDbKey());
			
			if (!rSet.next())
			{
				// insert
				isInsert = true;
			}

			
			rSet.close();
			rSet=null;
			stmt.close();
			
			stmt = myConnection.createStatement();
			// A state outside the five constants matches no case and writes nothing.
			switch(nextState)
			{
				// None resets DCFlags to 0 and ignores myOpId.
				case DEVICE_DC_STATE_NONE:
				{
					if(isInsert)
					{
						stmt.execute("insert into DC_DeviceDCState"
            	  			+ " (DeviceKey, collectionState, DCFlags)"
            	  			+ " values " 
            	  			+ " (" + curDevice.getDeviceDbKey() 
            	  			+ ", " + nextState
            	  			+ ", 0)");
            		}
            		else
            		{
                		stmt.executeUpdate("update DC_DeviceDCState set"
                		  + " collectionState = " + nextState + ", DCFlags =  0"
                		  + " where DeviceKey=" + curDevice.getDeviceDbKey());
                	}
                  break;
				}
				// Completed stamps LastDCTimeCompleted only; LastDCTimeStarted keeps the start of
				// this run, which getDeviceLastCollectedTime then reports.
				case DEVICE_DC_STATE_COMPLETED:
				{		
					if(isInsert)
					{
						stmt.execute("insert into DC_DeviceDCState"
            	  			+ " (DeviceKey, LastDCTimeCompleted, collectionState, DCFlags)"
            	  			+ " values " 
            	  			+ " (" + curDevice.getDeviceDbKey() 
            	  			+ ", " + dateStr
            	  			+ ", " + nextState
            	  			+ ", " + myOpId + ")");
            		}
            		else
            		{
                		stmt.executeUpdate("update DC_DeviceDCState set"
                		  + " LastDCTimeCompleted = " + dateStr + ", collectionState = " + nextState + ", DCFlags =  " + myOpId
                		  + " where DeviceKey=" + curDevice.getDeviceDbKey());
                	}
                  break;
                }
                // Started stamps LastDCTimeStarted; getDeviceCollectedState compares it with the
                // server start time to detect abandoned runs.
                case DEVICE_DC_STATE_STARTED:
                {		
					if(isInsert)
					{
						stmt.execute("insert into DC_DeviceDCState"
            	  			+ " (DeviceKey, LastDCTimeStarted, collectionState, DCFlags)"
            	  			+ " values " 
            	  			+ " (" + curDevice.getDeviceDbKey() 
            	  			+ ", " + dateStr
            	  			+ ", " + nextState
            	  			+ ", " + myOpId + ")");
            		}
            		else
            		{
                		stmt.executeUpdate("update DC_DeviceDCState set"
                		  + " LastDCTimeStarted = " + dateStr + ", collectionState = " + nextState + ", DCFlags =  " + myOpId
                		  + " where DeviceKey=" + curDevice.getDeviceDbKey());
                	}
                  break;
                }
                // Pending and not supported change only state and flags; both time columns keep
                // their earlier values.
                case DEVICE_DC_STATE_PENDING:
                {		
					if(isInsert)
					{
						stmt.execute("insert into DC_DeviceDCState"
            	  			+ " (DeviceKey,  collectionState, DCFlags)"
            	  			+ " values " 
            	  			+ " (" + curDevice.getDeviceDbKey() 
            	  			+ ", " + nextState
            	  			+ ", " + myOpId + ")");
            		}
            		else
            		{
                		stmt.executeUpdate("update DC_DeviceDCState set collectionState =" + nextState + ", DCFlags =  " + myOpId
                		  + " where DeviceKey=" + curDevice.getDeviceDbKey());

                	}
                
                	break;
                }
                case DEVICE_DC_NOT_SUPPORTED:
                {		
					if(isInsert)
					{
						stmt.execute("insert into DC_DeviceDCState"
            	  			+ " (DeviceKey,  collectionState, DCFlags)"
            	  			+ " values " 
            	  			+ " (" + curDevice.getDeviceDbKey() 
            	  			+ ", " + DEVICE_DC_NOT_SUPPORTED
            	  			+ ", " + myOpId + ")");
            		}
            		else
            		{
                		stmt.executeUpdate("update DC_DeviceDCState "
                		    + " set collectionState = " + DEVICE_DC_NOT_SUPPORTED + ", DCFlags =  " + myOpId
                		  	+ " where DeviceKey=" + curDevice.getDeviceDbKey());

                	}
                
                	break;
                }            	  				
            }
		}
		catch(SQLException sqle)
		{
			// Errors are only logged; callers get no signal that the state was not stored.
			deviceCollectionDebug.log(4, "DC:ST: SQL Exception " + sqle);

		}
		catch(Exception sqle)
		{
			deviceCollectionDebug.log(4, "DC:ST: Exception " + sqle);
        }
		finally
		{
			try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }

            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection set state   " + sqle);
            }
            // Release is attempted on every path, including when getConnection threw and
            // myConnection is still null; a release failure is ignored.
            try
            {
                // free the connection to the database
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
		}      
    }
    /**
     * Static method for this component class to get the data collection state of a device
     */	
    public static int getDeviceCollectedState(Device curDevice)
    {
		Connection     		  	myConnection=null;
		ResultSet             	rSet=null;
		Statement             	stmt=null;
		// Stays 0 (none) when the device has no row or the query throws before the state is read.
		int					  	curState = 0;
		
		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.getDeviceCollectedState");
			stmt = myConnection.createStatement();
		    rSet = stmt.executeQuery("select collectionState, LastDCTimeStarted, DCFlags from DC_DeviceDCState"
        	    + " where DeviceKey = " + curDevice.getDeviceDbKey());		
			
			if(rSet.next())
			{
        		curState = rSet.getInt(1);
				if(curState == DEVICE_DC_STATE_STARTED)
				{
					//if it was started before this server came up, no one is running this device's
					//dc, so reset the state to pending, so that it will be picked up next pool		     		
					Date stDate =  new Date(rSet.getTimestamp(2).getTime());
                    int  flags = rSet.getInt( 3 );
					// A started run older than the server's start time is treated as abandoned:
					// the row becomes pending with its flags kept, and 3 is returned instead of 1.
					// A null start time makes getTimestamp return null, and the resulting
					// exception leaves 1 as the result.
					if (stDate.before(InsightXE.GetMapleStartTimeDate()))
					{
						setDeviceCollectedState(curDevice,flags , DEVICE_DC_STATE_PENDING);
						curState = DEVICE_DC_STATE_PENDING;
                        deviceCollectionDebug.log(10, "Data collection was interupted on " + curDevice.getDeviceName());	
					}	
				}	
			}	
					
					
			rSet.close();
			rSet=null;

		}
		catch(SQLException sqle)
		{
			deviceCollectionDebug.log(4, "DC:ST2: SQL Exception " + sqle);

		}
		catch(Exception sqle)
		{
			deviceCollectionDebug.log(4, "DC:ST2: Exception " + sqle);
		}
		finally
		{
			try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }

            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection get state   " + sqle);
            }
            try
            {
                // free the connection to the database
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
		}      

		return curState;
    }

    /**
     * Static method for this component class to get flags of a device
     * which tell the flavors of data collections done / being done.
     */	
    public static int getDeviceCollectionFlags(Device curDevice)
    {
		Connection     		  	myConnection=null;
		ResultSet             	rSet=null;
		Statement             	stmt=null;
		// 0 when there is no row or the read fails; masked, that equals only an empty protocol
		// set.
		int					  	dcFlags = 0;
		
		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().
                        getConnection("dataCollection.getDeviceCollectedFlags");
			stmt = myConnection.createStatement();
		    rSet = stmt.executeQuery("select  DCFlags from DC_DeviceDCState"
        	    + " where DeviceKey = " + curDevice.getDeviceDbKey());		
			
			if(rSet.next())
			{
        		dcFlags = rSet.getInt(1);
			}
					
			rSet.close();
			rSet=null;

		}
		catch(SQLException sqle)
		{
			deviceCollectionDebug.log(4, "DC:ST2: SQL Exception " + sqle);

		}
		catch(Exception sqle)
		{
			deviceCollectionDebug.log(4, "DC:ST2: Exception " + sqle);
		}
		finally
		{
			try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }

            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection get state   " + sqle);
            }
            try
            {
                // free the connection to the database
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
		}      

		return dcFlags;
    }
    /**
     * Static method for this component class to get the start time of a device's last
     * completed data collection, or null if its collection is not completed.
     */
    public static Date getDeviceLastCollectedTime(Device curDevice)
    {
		Connection     		  	myConnection=null;
		ResultSet             	rSet=null;
		Statement             	stmt=null;
        Date                    stDate = null;
		
		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.getDeviceLastCollectedTime");
			stmt = myConnection.createStatement();
			rSet = stmt.executeQuery("select collectionState, LastDCTimeStarted from DC_DeviceDCState"
							+ " where DeviceKey = " + curDevice.getDeviceDbKey());		
				
			if(rSet.next())
            {
                int curState = rSet.getInt(1);
                // Returns the start time, not the completion time, and only for completed rows;
                // any other state or no row yields null.
                if (curState == DEVICE_DC_STATE_COMPLETED)
                {
            		stDate = new Date(rSet.getTimestamp(2).getTime());
                }
            }

            rSet.close();
            rSet=null;

        }
        catch(SQLException sqle)
        {
            deviceCollectionDebug.log(4, "DC:ST2: SQL Exception " + sqle);

        }
        catch(Exception sqle)
        {
            deviceCollectionDebug.log(4, "DC:ST2: Exception " + sqle);
        }
        finally
        {
            try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }

            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection get state   " + sqle);
            }
            try
            {
                // free the connection to the database
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
        }      

        return (stDate);
    }
    /**
     * Static method for this component class to get the completion time of a device's last
     * completed data collection, or null if its collection is not completed.
     */
    public static Date getDeviceLastCollectedTimeCompleted(Device curDevice)
    {
        Connection                    myConnection=null;
        ResultSet                     rSet=null;
        Statement                     stmt=null;
        Date                    stDate = null;
        
        try
        {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.getDeviceLastCollectedTime");
            stmt = myConnection.createStatement();
            rSet = stmt.executeQuery("select collectionState, LastDCTimeCompleted from DC_DeviceDCState"
                            + " where DeviceKey = " + curDevice.getDeviceDbKey());      
                
            if(rSet.next())
            {
                int curState = rSet.getInt(1);
                // Same rule as getDeviceLastCollectedTime, but reading LastDCTimeCompleted.
                if (curState == DEVICE_DC_STATE_COMPLETED)
                {
                    stDate = new Date(rSet.getTimestamp(2).getTime());
                }
            }

            rSet.close();
            rSet=null;

        }
        catch(SQLException sqle)
        {
            deviceCollectionDebug.log(4, "DC:ST2: SQL Exception " + sqle);

        }
        catch(Exception sqle)
        {
            deviceCollectionDebug.log(4, "DC:ST2: Exception " + sqle);
        }
        finally
        {
            try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }

            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection get state   " + sqle);
            }
            try
            {
                // free the connection to the database
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
        }      

        return (stDate);
    }

 
    /*
     * This is called when the class is loaded to set all collection to pending if they were left
     * as in progress. This could be if the system was not stopped properly. 
     */
    public static void resetAllDeviceCollectedStates()
    {
		Connection     		  	myConnection=null;
		ResultSet             	rSet=null;
		Statement             	stmt=null;
		
		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCresetHandlerState");
			stmt = myConnection.createStatement();
			// Only started rows change; their flags and time columns are kept, and completed,
			// pending and not-supported rows are untouched.
			stmt.executeUpdate("update DC_DeviceDCState set"
        			  + " collectionState = " + DEVICE_DC_STATE_PENDING
        			  + " where collectionState = " + DEVICE_DC_STATE_STARTED);
		}
		catch(SQLException sqle)
		{
			deviceCollectionDebug.log(4, "DC:RES: SQL Exception " + sqle);

		}
		catch(Exception sqle)
		{
			deviceCollectionDebug.log(4, "DC:RES: Exception " + sqle);
        }
		finally
		{
			try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }
            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection get state   " + sqle);
            }
            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
		}    
	
    }
    
    /*
     * Resets all DC states to 3 and all flags to -1.
     */
    public static void setAllDeviceCollectedStatesToRetry()
    {
        Connection                myConnection=null;
        ResultSet                 rSet=null;
        Statement                 stmt=null;
        
        try
        {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.setAllDeviceCollectedStatesToRetry");
            stmt = myConnection.createStatement();
            // Every row becomes pending with DCFlags -1, which masks to 0x00FF0000 and so matches
            // no combination of the three protocol bits; the next completion overwrites both.
            stmt.executeUpdate("update DC_DeviceDCState set"
                              + " DCFlags = " + -1
                              + ", collectionState = " + DEVICE_DC_STATE_PENDING);
        }
        catch(SQLException sqle)
        {
            deviceCollectionDebug.log(4, "DC:RES: SQL Exception " + sqle);

        }
        catch(Exception sqle)
        {
            deviceCollectionDebug.log(4, "DC:RES: Exception " + sqle);
        }
        finally
        {
            try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }
            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log (1, "DatabaseError:Data Collection get state   " + sqle);
                deviceCollectionDebug.exception(sqle);
            }
            try
            {
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch (SQLException sqle){}
        }
    }
    
    /**
     * Update snapshot table for entire status; for historical dc.
     * @parm snapShot, time, status of system
     */
    public static void updateSnapShot(Long snapShotId,Long snapTime, int intStatus)
    {
        DataOperations dop = new DataOperations();
        deviceCollectionDebug.log(10, "UpdateSnapShot time, status*******" + snapTime + " " + intStatus);
        Snapshot myBean = new Snapshot();
        String status = Integer.toString(intStatus);
        // The status is written as a decimal string with the given time; failures are only logged
        // and the value returned by update is not used.
        myBean.setSnapshotID(snapShotId);
        myBean.setOverallStatus(status);
        myBean.setCollectionDateTime(snapTime);
        Long luid=null;
        try {
            luid=dop.update(myBean);
        } catch (Exception ex2) {        
                deviceCollectionDebug.log(1,"DC: Exception on update snapshot**"+ex2);
        }
        

    }
    /**
     * Insert snapshot table for entire status; for historical dc.
     * @parm snapTime time of the snapshot
     * @return Snapshotid
     */    
    public static Long insertSnapShot(Long snapTime)
    {
        DataOperations dop = new DataOperations();
        deviceCollectionDebug.log(10, "InsertSnapShot with time *******" + snapTime);
        Snapshot myBean = new Snapshot();
        // New snapshots start with overall status 0; the id returned by the insert is the result,
        // or null if it threw.
        int      intStatus= 0;
        String   status =  Integer.toString(intStatus);
        myBean.setOverallStatus(status);
        myBean.setCollectionDateTime(snapTime);
        Long luid=null;
        try {
            luid=dop.insert(myBean, SNAPSHOT_NAME);
        } catch (Exception ex2) {        
                deviceCollectionDebug.log(1,"DC: Exception on insert snapshot**"+ex2);
        }
        deviceCollectionDebug.log(10, "Return snapshot id******************* "+ luid);

        return(luid);
    }

    /**
     * Update node snapshot table for node status; for historical dc.
     * @parm snapShot, devKey,  connectStatus, time, status of system
     */  
    public static void updateNodeSnapShot(Long snapShotId,Long devKey,String status, Short connectStatus, Long time)
    {
        deviceCollectionDebug.log(20, "Update NodeSnapShot id " + snapShotId);
        DataOperations dop = new DataOperations();
        NodeSnapshot myNodeBean = new NodeSnapshot();
        myNodeBean.setNodeID(devKey);
        myNodeBean.setSnapshotID(snapShotId);
        try{
            // Looks up by node and snapshot id; a match is updated in place, otherwise a new row
            // is inserted, so repeated calls for the same node and snapshot rewrite one row
            // instead of adding rows.
            Object[] beanArray = dop.read(myNodeBean);
            boolean updateFlag=false;
            if(beanArray.length>0)
            {
                updateFlag=true;
                // Only the first match is used; it keeps its keys while time, status and return
                // code are replaced below.
                myNodeBean=(NodeSnapshot) beanArray[0];
            }
            else
            {
                updateFlag=false;
            }    

            myNodeBean.setCollectionDateTime(time);
            myNodeBean.setStatus(status);
            myNodeBean.setReturnCode(connectStatus); 
            if(updateFlag)
            {dop.update(myNodeBean);}
            else
            {dop.insert(myNodeBean,null);}
        
        }catch(Exception e ){
            // Any failure in read, update or insert is logged and swallowed.
            deviceCollectionDebug.log(1, "Exception in updateNodeSnapShot: " + e);
        }
        deviceCollectionDebug.log(20, "End updateNodeSnapShot id " + snapShotId);
    }
    /*
     * Deletes from the database the DC collected state for a device
     */
    public static void deleteDeviceCollectedState(int deviceKey)
    {
		Connection     		  	myConnection=null;
		ResultSet             	rSet=null;
		Statement             	stmt=null;
		
		try
		{
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCresetHandlerState");
			stmt = myConnection.createStatement();
			// Once the row is gone, getDeviceCollectedState returns 0 for the device and the next
			// setDeviceCollectedState inserts a fresh row.
			stmt.executeUpdate("delete from DC_DeviceDCState"
        			  + " where DeviceKey = " + deviceKey);
		}
		catch(SQLException sqle)
		{
			deviceCollectionDebug.log(4, "DC:DEL: SQL Exception " + sqle);

		}
		catch(Exception sqle)
		{
			deviceCollectionDebug.log(4, "DC:DEL: Exception " + sqle);
        }
		finally
		{
			try
            {
                if (rSet!=null)
                {
                    rSet.close();
                    rSet=null;
                }

                if (stmt!=null)
                {
                    stmt.close();
                    stmt=null;
                }
            }
            catch(java.sql.SQLException sqle)
            {
                deviceCollectionDebug.log
                (1, "DatabaseError:Data Collection del states   " + sqle);
            }
			try
			{
				DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			}
        	catch (SQLException sqle)
        	{
            	deviceCollectionDebug.log(1, "DatabaseError: DC Exception " + sqle);
			}
		}    
	
    }

    public void generateEvents(int errorKey, Device thisDevice, MxTargetStatus targetStatus)
	{
	
        String eventString = null;
		String errorString = null;
		
		// Each error key maps to a status resource id and an alert type; other keys only log and
		// create nothing.
		if(errorKey == ERROR_TIMEOUT)
		{
			errorString = "taskStatus.SetDCTimeout";
			eventString = "hp.task.dataCollection.timeout"; 
		}
		else if(errorKey == ERROR_NO_PROTOCOL)
		{
			errorString = "taskStatus.SetDCNoProtocol";
			eventString = "hp.task.dataCollection.absentProtocol";
		}
		else
		{
			deviceCollectionDebug.log(20, "Unable to complete data collection .Invalid Error ID was passed to event generation ");
			return;
		}
		try {
            // A minor, active alert is raised on the device and kept in theTaskNotice, replacing
            // any earlier one, so constructionCompleted later saves only the latest.
            taskNoticeId = AlertController.getDefaultController().addNewAlert(eventString, AlertState.ACTIVE,
                AlertSeverity.MINOR, thisDevice);
            theTaskNotice = AlertController.getDefaultController().getAlert(taskNoticeId);
		    deviceCollectionDebug.log(20, "Creating a new data collection task event for an error");
            // Links the alert to the job running this task.
            theTaskNotice.setRelatedJobId(getJobForTheTask().getJobID());
		} catch (Exception ex) {
			deviceCollectionDebug.log(1, "Create notice error "+ ex);
		}
			
	    // create the status log entry for the task state change
	    ErrorObject errobj = new ErrorObject(theTaskNotice);
	    // The status log entry for this target carries the resource id chosen above at minor
	    // severity.
	    errobj.setErrResourceId(errorString);
	    errobj.setErrorStatus(AlertSeverity.MINOR);
		this.createMxTargetStatusLogData(errobj, targetStatus);

	}

	/**
	 * Synchronized so reads and changes of the count happen under the component's lock, since
	 * threadedReturn polls it while workers complete.
	 */
	private synchronized int getRunningThreadCount()
    {
    	return runningThreadCount;
    }
    
	private synchronized void setRunningThreadCount(int count)
    {
    	runningThreadCount = count;
    }
    
	private synchronized void incrementRunningThreadCount()
    {
    	runningThreadCount++;
    }
    
	private synchronized void decrementRunningThreadCount()
    {
    	runningThreadCount--;
    }
	
	// once every target has been handed out, wait for all running workers to finish
	private boolean threadedReturn(boolean state)
	{
		// Only the call that reaches the target count waits: it polls once per second until every
		// started worker has completed, then resets the counter. For 5 targets, calls 1 to 4
		// return at once and call 5 blocks. Interruptions are ignored and the wait continues.
		if(targetCount >=  getRunnableTask().getTargets().size())
		{
			while(getRunningThreadCount() > 0)
			{
				try
				{
					Thread.sleep(1000L);	
				}
				catch (InterruptedException ie){}						
			}
			
			// Reset so the next run's targets are counted from zero.
			targetCount = 0;							
		}
		return state;
	}

}
