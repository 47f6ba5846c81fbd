package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.InvalidAlertTypeNameException;
import com.hp.mx.core.alertmanager.UndefinedAlertException;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.alertmanager.receivers.SWComponentEventHandler;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.components.DefaultDeviceAutomationTask;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.tools.wakeonlan.WakeDeviceThread;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.core.utilities.ThreadCacheCallback;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.objectspace.jgl.Queue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Class that executes a Software Deployment Component of a Task.<br>
 * The task deploys software components to the devices targeted by the task.
 */
public class SWDeploymentComponent extends DefaultDeviceAutomationTask implements ThreadCacheCallback
{
	/**
	 * Returned by the deployment checks when a device passes every test; any other value in
	 * errCode is a status code that is logged for the device.
	 */
	public static final int NO_ERROR = 0;
	public static final int DEFAULT_THREAD_COUNT = 25;
	public static DebugSubsystem swDeploymentDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");
	public static String downLoadCompletedEvent = "SWDeploymentDownLoadCompletedEvent";

	private int WakeDevThreadCount = 5;
	/**
	 * Holds the download timeout in milliseconds. start() overwrites it from a setting given in
	 * minutes, and it is static, so every instance shares the last value read.
	 */
	public static int downloadTimeout = 600000; // ten minutes in millis

	/**
	 * The pool of reusable SWDeployment objects. It is static, so all instances share it, and
	 * SWDeploymentJobQueueUseCount counts the users so that stop() only drops the pool when the
	 * last user leaves.
	 */
	private static Queue SWDeploymentJobQueue;
	private static int SWDeploymentJobQueueUseCount;
	private ThreadCache SWDeploymentThreadCache;
        private ThreadCache WakeDeviceThreadCache;
	private SWDeploymentDataModel swDeploymentDataModel;
	private int myTaskNoticeId;
	private AlertObject myTaskNotice;
	public static final String SWMAINT_DIR = "swmaint";
	private transient boolean httpEnabled = true;
	private transient String installReq;
	// used to do the first time initialization in determineOutputState
	private boolean logNewEvents = false;
	private transient int maxDownloadingDevices = 10;
	// list of devices which are going to start download
	private Hashtable SWDPendingList = null;
	// queue to hold the device entering while max download reached. 
	private transient Queue SWDeploymentWaitingQueue = null;
	/**
	 * Lock used only by doTheDeployment(). Deployment requests from the task thread and from
	 * wake-up callbacks therefore take a pool object and queue it one at a time.
	 */
	private Object doDeploymentSync = new Integer(0);
	private List switchList = new ArrayList();
	private MxUser taskUser = null;
	private String taskName = null;
	// devices waiting for a wake-up thread to finish
	Vector wakeupPendingList = null;

	public String ComponentName()
	{
		return "SoftwareDeployment";
	}

    @Override
    public void setDataModel(TaskUserParameters theDataModel)
    {
		super.setDataModel(theDataModel);
		swDeploymentDebug.log(30, "in SWDeploymentComponent.setDataModel");
		swDeploymentDataModel = (SWDeploymentDataModel) theDataModel;
		// get the task user and name
		MxRunnableTask taskObj = this.getRunnableTask();
		if (taskObj != null)
		{
			String owner = taskObj.getTaskOwner();
			this.taskUser = getUserByName(owner);
			System.out.println("task username: " + (taskUser != null ? taskUser.getNameString() : owner));
			this.taskName = taskObj.getNameString();
			System.out.println("task name: " + taskName);
		}		
    }

	public void start()
	{
		super.start();

		// Create a queue with many SWDeployment instances
		if (SWDeploymentJobQueue == null)
			SWDeploymentJobQueue = new Queue();
		
        // create two thread pool, one for deployment and another for waking devices.
        SWDeploymentThreadCache = new ThreadCache("SW Deployment");
        WakeDeviceThreadCache = new ThreadCache("SW Deployment Wakeup");

		// The deployment pool has a fixed size and does not grow, so this count caps how many
		// downloads run at once. The default is 25 threads.
		int ThreadCount =
			Integer.valueOf(
					GlobalSettings.getProperty("SWDeploymentThreadCount",
						(new Integer(DEFAULT_THREAD_COUNT)).toString())).intValue();
		WakeDevThreadCount = Integer.valueOf(GlobalSettings.getProperty("SWDeploymentWakeDeviceThreadCount",
                    "15")).intValue();
		// The setting is in minutes and is converted below. For example, the default of 10 minutes
		// gives 10 * 60000 = 600000 ms.
		downloadTimeout = Integer.valueOf(GlobalSettings.getProperty("SWDeploymentDownLoadTimeoutInMinute",
                    "10")).intValue();
		// in milliseconds
		downloadTimeout *= 60000;
		swDeploymentDebug.log(5, "SWDeploymentComponent - downloadTimeout:" + downloadTimeout);

        // pre-allocate deployment objects for all threads plus a few spare ones
		for (int x = 0; x < ThreadCount + WakeDevThreadCount + 5; x++)
		{
			SWDeploymentJobQueue.add(new SWDeployment());
		}
		// Incremented once per start(), not once per object, so it counts the components that
		// share the static pool.
		++SWDeploymentJobQueueUseCount;

		SWDeploymentThreadCache.setCachesize(ThreadCount);
		SWDeploymentThreadCache.setGrowAsNeeded(false);
		SWDeploymentThreadCache.setIdleTimeout(300000);
		SWDeploymentThreadCache.initialize();

		WakeDeviceThreadCache.setCachesize(WakeDevThreadCount);
		WakeDeviceThreadCache.setGrowAsNeeded(false);
		WakeDeviceThreadCache.setIdleTimeout(300000);
		WakeDeviceThreadCache.initialize();

		swDeploymentDebug.log(6, "SWDeployment initialized with " + ThreadCount + " threads");
		
		// Get the global HTTPEnable controller state
	    String httpGloballyEnabled = GlobalSettings.getProperty("http_check_state", "checked");
	    if (!httpGloballyEnabled.equalsIgnoreCase("checked"))
	    {
	    	// HTTP is globally disabled, record this so we don't have to do the calculation every time
	    	swDeploymentDebug.log(10, "SWDeployment: HTTP has been globally disabled");
	    	this.httpEnabled = false;
	    }

        maxDownloadingDevices = Integer.valueOf(
                GlobalSettings.getProperty("SWDeploymentMaxDownloadDevices", "15")).intValue();

		swDeploymentDebug.log(15, "SWDeploymentComponent.Start monitor "
                + downLoadCompletedEvent);
		InterconnectEngine.maEngine.addEventSink(this, downLoadCompletedEvent);
	}

	public void stop()
	{
		InterconnectEngine.maEngine.removeEventSink(this, downLoadCompletedEvent);
		SWDeploymentThreadCache.shutDown();
		SWDeploymentThreadCache = null;
		// Clean the queue
		SWDeploymentJobQueueUseCount -= 1;
		if (SWDeploymentJobQueueUseCount == 0)
		{
			SWDeploymentJobQueue = null;
		}  

		if (!wakeupPendingList.isEmpty())
			wakeupPendingList.removeAllElements();
		wakeupPendingList = null;
		if (!SWDPendingList.isEmpty())
			SWDPendingList.clear();
		SWDPendingList = null;
		SWDeploymentWaitingQueue = null;

		// Removes this component from construction start and end notification before the
		// superclass stops it.
		this.getConstruction().removeConstructionStart(this);
		this.getConstruction().removeConstructionEnd(this);
		super.stop();
	}

	// implement interface 'AutomationSink'
	// get notice notification to move on next task if notice was completed
	public void eventOccurred(AutomationEvent ae)
	{
		// The event data is a Vector holding the notice id at index 0 and the device key at index
		// 1, both as Integer. Events for other notices are ignored.
		GenericEvent ge = (GenericEvent) ae;
		Vector eventdata = (Vector) ge.getData();
		Integer eventNotice = (Integer) eventdata.elementAt(0);
		Integer eventDevice = (Integer) eventdata.elementAt(1);

		if (eventNotice.intValue() == myTaskNoticeId)
		{
			// download completed on a device
			DebugOutput.log(swDeploymentDebug, 10,
					"SWDeploymentComponent.received download completion event on device " + eventDevice);
			// remove the completed device before the next one can be in.
			if (this.removeFromPendingList(eventDevice))
				startNextSWDeploymentJob();
			else
				DebugOutput
						.log(swDeploymentDebug, 10,
								"SWDeploymentComponent. received dublicate download completion event from."
										+ "Device " + eventDevice);
		}
	}

	public static String createFolderNameFromTaskName(String name)
	{
		// Spaces become underscores and the result is lower case, so "My Task" becomes "my_task".
		return name.replace(' ', '_').toLowerCase();
	}

	/**
	 * A notification that construction is about to begin for the task object.
	 */
	public void constructionStarting(ConstructionStateEvent cse)
	{
		super.constructionStarting(cse);
		// Makes the next determineOutputState() call create the task notice and the install
		// request once for this run.
		logNewEvents = true;
		wakeupPendingList = new Vector(10);
		SWDPendingList = new Hashtable(10);
		SWDeploymentWaitingQueue = new Queue();
		this.switchList = new ArrayList(1);
	}
    
	/**
	 * try to get the user from the name
	 * @param userName the user name of the user being looked for
	 * @return the MxUser for the user, or null of the user does not exist
	 */
    protected static MxUser getUserByName(String userName)
    {	
    	MxUser user = null;
    	try
    	{        	
    		MxUserName uName = new MxUserName(userName);
    		MxObjectID uID = new MxObjectID(uName);
    		user = MxUserController.getDefaultController().getUser(uID);
    	}
    	catch (MxException e)
    	{
    		user=null;
    	}
    	return user;
    }
    
	/**
	 * A notification that construction is completed for the current device.
	 */
	public void constructionCompleted(ConstructionStateEvent cse)
	{
		Device dev = null;
		// Switches are collected during construction and deployed together in one batch here. An
		// error code of 1 adds a link to the install log for each switch.
		if (this.switchList.size() > 0)
		{
        	SwitchFWDeployment fwDeploy = new SwitchFWDeployment();
        	int errCode = fwDeploy.startSwitchDeployment(this.swDeploymentDataModel, this.switchList, this.myTaskNotice, this.taskUser, this.taskName);
	    	String logURL = null;
			if (errCode == 1)
			{
				logURL = new String("/mxportal/taskandjob/switchFWInstallStatus.jsp?logfile=");
				logURL = logURL + fwDeploy.getLogFileLocation();
			}
			for (int i=0; i < this.switchList.size(); ++i)
			{
				Device tmpDev = (Device)this.switchList.get(i);
				this.logDeviceStatus(tmpDev, this.myTaskNotice, errCode, logURL);
			}	
		}
	    // Starting above 20 makes the first pass check for timed-out downloads at once. After that
	    // the check runs every 20 passes of 3 seconds, about once a minute.
	    int count =100;
		// Waits while any deployment or wake-up thread is busy or any device is still waiting for
		// a download slot. Only after that is the notice set to ACTIVE.
		while (SWDeploymentThreadCache.getThreadsInUse() > 0 || WakeDeviceThreadCache.getThreadsInUse() > 0 ||  SWDeploymentWaitingQueue.size() > 0){
			
			DebugOutput.log(swDeploymentDebug, 15, "SWDeploymentComponent. Check for construction completion.\n"
					+ "\tPendingList:" + SWDPendingList.size()
                    + ". WaitingList:" + SWDeploymentWaitingQueue.size()
                    + " Thread-Wakeup:" + WakeDeviceThreadCache.getThreadsInUse()
                    + " Deployment:" + SWDeploymentThreadCache.getThreadsInUse());
			if (!getIsTaskCancelled()){
				try
				{
					Thread.sleep(3000);
				}
				catch(Exception ex) {}
				
				// need to check if the pending task is too long
				// if it is expired, just move on to next task and remove it.
				// It has timed out after downloadTimeout.
				if (++count >=20) // only check this once a minute
				{
					swDeploymentDebug.log(20,"SWDeploymentComponent.constructionCompleted: Check for expire pending task");
					Enumeration e = SWDPendingList.keys();
					while (e.hasMoreElements())
					{		
						Long startTime;
						Integer devID = (Integer)e.nextElement();
						startTime = (Long)SWDPendingList.get(devID);
						if (startTime != null)
						{
							// Downloads older than downloadTimeout are dropped from the pending
							// list, which frees a slot for the next waiting device. The device is
							// then logged with status 99.
							if ((System.currentTimeMillis() - startTime.longValue()) > SWDeploymentComponent.downloadTimeout )
							{
								// expired already									
								dev = Device.getDeviceById(devID);
								swDeploymentDebug.log(5,
										"SWDeploymentComponent.constructionCompleted: Timeout device " +
										(dev != null ? dev.getDeviceName() : String.valueOf(devID))+".\n" +
										"\tDownload timeout "+SWDeploymentComponent.downloadTimeout/60000+"mins. " +
										"It has been in pending list since "+new Date(startTime.longValue()) );
								removeFromPendingList (devID);
								startNextSWDeploymentJob();
								if (dev!=null)
									logDeviceStatus(dev, myTaskNotice, 99);
							}
						}
					}
					count =0;						
				} 
			} else {
                //the task was cancelled.
                //so remove the devices from the waiting queue
                SWDeployment exeSWD;
                swDeploymentDebug.log(10,"SWDeploymentComponent.constructionCompleted: task aborted. Removed all pending devices..");
                if (!SWDPendingList.isEmpty())
                {
                	swDeploymentDebug.log(20,"SWDeploymentComponent.constructionCompleted: Removed pendingList");                
                	SWDPendingList.clear();
                }
				if (!wakeupPendingList.isEmpty())
				{
					swDeploymentDebug.log(20,"SWDeploymentComponent.constructionCompleted: Removed wakeupPendingList");
					for (int i=0;i<wakeupPendingList.size();++i)
					{
						dev = (Device)wakeupPendingList.elementAt(i);
						if (dev != null)
							logDeviceStatus(dev, myTaskNotice, 95);
					}
					wakeupPendingList.removeAllElements();
				}
                swDeploymentDebug.log(20,"SWDeploymentComponent.constructionCompleted: Removed waiting queue");
				while ((exeSWD = popJobFromWaitingQueue())!= null) 
				{
                    dev = exeSWD.getDevice();
                    if (dev != null)
                		this.logDeviceStatus(dev, myTaskNotice, 95);
				}
				// Leaves the wait loop at once even if threads are still running.
				break;
			}
		}
		swDeploymentDebug.log(15, "SWDeploymentComponent. construction completed on Notice " + myTaskNoticeId);
		if (myTaskNotice != null)
		{   	
			myTaskNotice.setState(AlertState.ACTIVE.getEventStateId());
			try
			{
				AlertController.getDefaultController().updateAlert(myTaskNotice);
			}
			catch (MxObjectPersistenceException ex1)
			{
				swDeploymentDebug.exception(ex1);
			}
			catch(UndefinedAlertException ex1)
			{
				swDeploymentDebug.exception(ex1);
			}
		}
		// Clears the notice so a later run starts without this notice and its id.
		myTaskNotice = null;
		myTaskNoticeId = 0;
	}

	public String GetDebugInfo()
	{
		if (this.getDevice() != null)
			return "Current Device " + this.getDevice().getDeviceName();
		else
			return "";
	}
	// thread safe method to push SWDObj onto WaitingQueue to wait for download
    public synchronized void pushJobToWaitingQueue(SWDeployment p)
    {
        SWDeploymentWaitingQueue.add(p);
		DebugOutput.log(swDeploymentDebug, 20, "SWDeploymentComponent.Push to waiting list device "+ 
				p.getDevice().getDeviceName()+"/"+p.getDevice().getDeviceDbKey());
    }
	// thread safe method to pop SWDObj from waitingQueue and start download
    public synchronized SWDeployment popJobFromWaitingQueue()
    {
		if (SWDeploymentWaitingQueue.size() > 0)
		{
	        SWDeployment swd = (SWDeployment) SWDeploymentWaitingQueue.pop(); 
			DebugOutput.log(swDeploymentDebug, 20, "SWDeploymentComponent.Pop from waiting list device "+
					swd.getDevice().getDeviceName());
			return swd;
		}
		else
			DebugOutput.log(swDeploymentDebug, 20, "***SWDeploymentComponent.Pop from empty SWDeploymentWaitingQueue");
		return null;
    }
	
	// add a new device to pending list, keep device key and the related time started as value
	public synchronized void addToPendingList(Object elem)
	{
        Long startTime = new Long(System.currentTimeMillis());
		SWDPendingList.put(elem, startTime);
	}
	// thread safe method to remove finished device from pending list, return false if you 
    // tries to remove one which doesn't exit.
    public synchronized boolean removeFromPendingList(Object elem)
    {
        boolean removeStat = false;
        if (SWDPendingList.remove(elem) != null)
            removeStat=true;
        return removeStat;           
    }
   
   // -----------------------------------------------
   // thread safe method to push SWDObj onto the queue
    public synchronized void pushSWDeploymentObj(SWDeployment p)
    {
        SWDeploymentJobQueue.add(p);
    }
        
	// thread safe method to pop SWDObj from the queue
    public synchronized SWDeployment popSWDeploymentObj()
    {
        return (SWDeployment) SWDeploymentJobQueue.pop(); 
    }

   	// start jobs from the waiting queue while the download limit is not reached
    private void startNextSWDeploymentJob()
    {
        // Keeps starting waiting devices until the pending list reaches maxDownloadingDevices or
        // the waiting queue is empty. For example, a limit of 15 with 14 pending starts exactly
        // one more device.
        while (SWDPendingList.size() < maxDownloadingDevices){
			SWDeployment theSWD =   popJobFromWaitingQueue();
			if (theSWD==null)
				break;
			Device device = theSWD.getDevice();
			DebugOutput.log(swDeploymentDebug, 10,
					"SW Deployment: Start SWdeployment from waiting list.Device " + device.getDeviceName());
			// The device goes into the pending list before its thread starts, so the slot counts
			// as taken even if the thread finishes quickly.
			addToPendingList (new Integer(device.getDeviceDbKey()));										
			SWDeploymentThreadCache.getThread(theSWD, true, this, 600);
			// log in database syntax for log 
			logDeviceStatus(device, this.myTaskNotice, 3);
		}
    }
	
	// process the current target device of the task
	public boolean determineOutputState(boolean comingFromPath)
	{
        // a notice of this component's own alert type fails the target
		{
			// A current notice of this component's own alert type marks the alert's system as a
			// failed target right away and ends processing.
			AlertObject	curAlert  = this.getCurrentNotice();
			if(curAlert  != null){
				if ((curAlert.getAlertTypeObj() != null) &&  
						 (curAlert.getAlertTypeObj().getNameString().equals("compaq.task.SWDeploymentOperation")))
				{
					super.determineOutputState(comingFromPath);
					this.updateCurrentTargetStatus(MxTargetState_t.FAILED);
					return true;
				}
			}
		}
            		
		super.determineOutputState(comingFromPath);
        updateCurrentTargetStatus(MxTargetState_t.RUNNING);

		// Only runs on the first target after construction starts. It creates the task notice and
		// builds the install request that every device will share.
		if (logNewEvents == true)
		{
			myTaskNotice = new AlertObject();
			try
			{
				try
				{
					AlertTypeObject theAlertType = AlertController.getDefaultController().getAlertType("compaq.task.SWDeploymentOperation"); 
					myTaskNotice.setType(theAlertType.getKey());
					myTaskNotice.setAlertTypeObj(theAlertType);
					myTaskNotice.setState(AlertState.INPROGRESS.getEventStateId());
					myTaskNotice.setSeverity(AlertSeverity.INFORMATIONAL);
					myTaskNotice.setDeviceKey(DiscoverTheCMSLocalHost.getTheXeDevice().getDeviceDbKey());
					myTaskNotice.setRelatedJobId(getJobForTheTask().getJobID());
					AlertController.getDefaultController().addAlert(myTaskNotice);
					myTaskNoticeId = myTaskNotice.getAlertId().intValue();
				}
				catch (UndefinedAlertTypeException udal)
				{
					updateCurrentTargetStatus(MxTargetState_t.FAILED);
					myTaskDebug.log(5, "Attempted to add an alert without valid alert type ");
					myTaskDebug.exception(udal);
				}
				catch (InvalidAlertTypeNameException udal)
				{
					updateCurrentTargetStatus(MxTargetState_t.FAILED);
					myTaskDebug.log(5, "Attempted to add an alert without valid alert type ");
					myTaskDebug.exception(udal);
				}

				DebugOutput.log(swDeploymentDebug, 5, "SWDeploymentComponent. Started on notice: " + myTaskNoticeId);
				// parse the data model for all required information to generate the
				// install_required.xml
				boolean force = swDeploymentDataModel.getForce();
				Vector componentVector = swDeploymentDataModel.getComponentList();
				Vector bundleVector = swDeploymentDataModel.getBundleList();
				boolean reboot = swDeploymentDataModel.getReboot();
				int iDelay =
					Integer.valueOf(
						GlobalSettings.getProperty("download_delay", (new Integer(0)).toString())).intValue();
				// the notice id is passed as a string in the xml file
				this.installReq = SWMgrXMLHelper.getInstallReq(this.myTaskNotice.getAlertId().toString(),
                                                    iDelay, componentVector, force, bundleVector, reboot);
				DebugOutput.log(swDeploymentDebug, 20, "in SWDeploymentComponent.determineOutputState: install request\n" + this.installReq);
			}
			catch (Exception ex)
			{
				updateCurrentTargetStatus(MxTargetState_t.FAILED);
				DebugOutput.log(swDeploymentDebug, 5, "SWDeploymentComponent:Failed to generate new notice " + ex);
				ex.printStackTrace();
			}
			logNewEvents = false;
		}
		try
		{
			// Reaching this component other than by its path is treated as a cancel for this
			// device. It is logged with status 95, the cancelled code.
			if (comingFromPath == false)
			{
				updateCurrentTargetStatus(MxTargetState_t.FAILED);
				DebugOutput.log(swDeploymentDebug, 15, "SWDeploymentComponent.determineOutputState:SW Deployment task was cancelled..");
				this.logDeviceStatus(this.getDevice(), this.myTaskNotice, 95); // 95-cancelled
				return false;
			}


			// device could have been deleted as the task was in progress
			if (this.getDevice() == null || this.getDevice().isDeviceDeleted())
			{
				return true;
			}
			
			// The checks run in order and the first failing one sets the code: 92 HTTP off on the
			// server, 93 no client address, 91 HTTP off on the client, 1007 the CMS itself, 90 no
			// agent URL.
			int errCode = NO_ERROR;
			// check if HTTP is enabled
			if (!this.httpEnabled)
			{
				errCode = 92;
			}
			// check for null client address
			else if (this.getDevice().getWorkingAddress() == null)
			{
				errCode = 93;
			}
			// check for HTTP not enabled
			else if (this.getDevice().getHttpEnabled() == 0)
			{
				errCode = 91;
			}
			// don't process the CMS itself
			else if (this.getDevice().getDeviceDbKey() == DiscoverTheCMSLocalHost.getTheXeDevice().getDeviceDbKey())
			{
				errCode = 1007;
			}
			else
			{ 
				// now check if vc agent installed
				DeviceUrl agentUrl = null;
				DeviceUrlType deviceUrl = NodeUrlTypeManager.getDefaultManager()
						.getUrlTypeByName("compaq.hmmo.vcagent");
				if (deviceUrl != null)
					agentUrl = NodeUrlManager.getDefaultManager().getDeviceUrl(
							this.getDevice().getDeviceDbKey(), deviceUrl);
				if (agentUrl == null) // cannot find vcagent installed on device
					errCode = 90;
			}
            
            // call doTheDeployment() on the device if errCode == 0, collect switches
            // (product type 8) for firmware deployment, otherwise call
            // logDeviceStatus() with the error code.
			Device dev = this.getDevice();
			// Switches (product type 8) are collected even when a check set an error code, because
			// this test comes before the error branch. Code 1007 reaches the error branch with no
			// error text.
			if ((errCode == NO_ERROR) && (dev.getProductType() != 8))
			{
				DebugOutput.log(swDeploymentDebug, 15, "SWDeploymentComponent.determineOutputState.Process device " + this.getDevice().getDeviceName());
				// A device that does not answer the ping is woken only if the data model asks for
				// wake-up. The wake-up callback then queues it for deployment.
				if (this.getDevice().Ping() == false)
				{
					if (this.swDeploymentDataModel.getWakeUp())
					{
						DebugOutput.log(swDeploymentDebug, 10, "SWDeploymentComponent.determineOutputState.Wake up device " + this.getDevice().getDeviceName());

		                // the device isn't alive. So wake up th device and then another
		                // thread will come along and try again.
						wakeupPendingList.addElement(this.getDevice());
						
						WakeDeviceThread theWaker = new WakeDeviceThread();
						theWaker.setDevice(this.getDevice());
						WakeDeviceThreadCache.getThread(theWaker, true, this, 600);				
					}
					else // Ping failed but "don't wake systems" is chosen, don't wake up device using wake on LAN signal
					{
						DebugOutput.log(swDeploymentDebug, 25,
								"Ping failed to device "
										+ this.getDevice().getDeviceName()
										+ ", and user chose not to wake systems.");
						this.doTheDeployment(this.getDevice());
					}
				}
				else
				{
					this.doTheDeployment(this.getDevice());
				}

				DebugOutput.log(swDeploymentDebug, 15, "SWDeploymentComponent.determineOutputState.Process done on device " + this.getDevice().getDeviceName());
			}
			else if (dev.getProductType() == 8)
			{
				DebugOutput.log(swDeploymentDebug, 15, "SWDeploymentComponent.determineOutputState - adding switch to list: " + dev.getDeviceName());
				this.switchList.add(dev);
			}
			else
			{
				String errStr = "";
				if (errCode == 92)
					errStr = "HTTP is disabled on server";
				if (errCode == 93)
					errStr = "Client address is null";
				if (errCode == 91)
					errStr = "HTTP is not enable on client";
				if (errCode == 90)
					errStr = "Version Control agent is not installed on client";
                
				DebugOutput.log(swDeploymentDebug,5,"***SWDeployment was cancelled. Device error:" + errStr);
				updateCurrentTargetStatus(MxTargetState_t.FAILED);
				this.logDeviceStatus(this.getDevice(), this.myTaskNotice, errCode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	// thread safe method to get object from the queue
	// now put into the SWDeploymentPendingQueue to wait for download
	// unless MaxDownloadingDevices reached, them start the SWDeployment and waiting for download replys
    private void doTheDeployment(Device theDevice)
    {
        synchronized(doDeploymentSync)  
        {
            // Polls every 500 ms until a pool object is free. This runs while holding
            // doDeploymentSync, so other deployment requests wait too.
            while (SWDeploymentJobQueue.size() == 0)
            {
                DebugOutput.log(swDeploymentDebug, 15,
                        "SWDeploymentComponent. Waiting for available SWDeploymentObj");
                try
                {
                    Thread.sleep( 500);
                }
                catch (Exception ex)
                {
                }
            }
            
            SWDeployment theSWD = this.popSWDeploymentObj();
            // Pool objects are reused, so the state left from their last device is cleared before
            // this device's settings are applied.
            theSWD.clear();
            theSWD.setDevice(theDevice);
            theSWD.setAssociatedNotice(this.myTaskNotice);
            theSWD.setSWDModel(this.swDeploymentDataModel);
            theSWD.setInstallReq(this.installReq);
            // get 'start time' here for download timeout. if it take too long, fail the task and move on.
            theSWD.setStartTime(System.currentTimeMillis());
            theSWD.setTaskUser(this.getTaskExecutingUser());
            // get task name and owner for later download process for agent
            theSWD.setRunnableTask(this.getRunnableTask());
            
            // Every job passes through the waiting queue. When a slot is free,
            // startNextSWDeploymentJob() takes it straight back out in FIFO order.
            this.pushJobToWaitingQueue(theSWD);
            if (SWDPendingList.size() >= maxDownloadingDevices)
            {
                DebugOutput.log(swDeploymentDebug, 10,
                        "SW Deployment: Put device "
                                    + theDevice.getDeviceName()+"to waiting queue ("+
                                    SWDPendingList.size()+"/"+maxDownloadingDevices+")");
            }  
            else
            {
                this.startNextSWDeploymentJob();
            }
        } 
    }
	
    // thread callback.
	public void threadCompletedRun(Runnable mySWD)
	{
		if (mySWD instanceof SWDeployment){
			// get task status from the runinal thread object. 
			SWDeployment theSWD = (SWDeployment)mySWD;
			DebugOutput.log(swDeploymentDebug, 10,
					"SW Deployment: thread done callback from device " + theSWD.getDevice().getDeviceName());
			int opStatus = theSWD.getErrorCode();
			this.logDeviceStatus(theSWD.getDevice(), this.myTaskNotice, opStatus);
			// 3-connected
			
			if( (opStatus != 1) && (opStatus != 3) )
			{
				// fire the event to start next device task
                // get the notice Id and device Id being completed
				Vector data = new Vector(2);
				data.addElement(new Integer(myTaskNoticeId));
				data.addElement(new Integer(theSWD.getDevice().getDeviceDbKey()));
				
				GenericEvent swdEvent = new GenericEvent(this,downLoadCompletedEvent, data);
				this.eventOccurred(swdEvent);
			}
			// The object goes back to the shared pool only after its device and error code have
			// been read.
			this.pushSWDeploymentObj(theSWD);
        }
		else if (mySWD instanceof WakeDeviceThread) {
			WakeDeviceThread theWaker = (WakeDeviceThread)mySWD;
			DebugOutput.log(swDeploymentDebug, 10,
			("SW Deployment: got wakeup thread done callback on device " + theWaker.getDevice()));
			// Failure to wake is logged with status 96. A woken device is deployed only if the
			// task has not been cancelled.
			if(theWaker.getStatus()!=true) {
				//	unable to wake the device
				logDeviceStatus(theWaker.getDevice(), this.myTaskNotice, 96);
			} else if (getIsTaskCancelled())                                
            { 
                DebugOutput.log(swDeploymentDebug, 15,"SWDeploymentComponent.task was cancelled..");
                logDeviceStatus(theWaker.getDevice(), this.myTaskNotice, 95); // cancelled
            }  
			else {
				DebugOutput.log(swDeploymentDebug, 15,"SW Deployment: got thread wake sucess, queue device ");
				this.doTheDeployment(theWaker.getDevice());
			}
			wakeupPendingList.removeElement(theWaker.getDevice());
		}
	}

	/**
	 * Update the SWComponentEvents table with a status for the device
	 * and update the target status of the related job.
	 * 
	 * @param dev the device the status belongs to
	 * @param no the notice of the task
	 * @param status the status value
	 * @param logUrl the log URL stored for switches
	 */
	public static void logDeviceStatus(Device dev, AlertObject no, int status, String logUrl)
	{
		Connection myConnection = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String jobID = null;
		String dbType = GlobalSettings.getProperty("dbType", "MSSQL");
		// The insert uses the SQL server date function, or current_timestamp when dbType is
		// PostgreSQL.
		String dateStr = "getDate()";
        
		// Use 'current_timestamp' in PostgreSQL instead of 'getDate()'
		if (dbType.equalsIgnoreCase("PostgreSQL"))
			dateStr = "current_timestamp";
		
		// Nothing is logged for a deleted device or a null notice. In those cases neither the job
		// nor the notice is updated.
		if (dev.isDeviceDeleted())
		{
			return;
		}
		if (no == null)
		{
			return;
		}
		jobID = no.getRelatedJobId();

		DebugOutput.log(swDeploymentDebug,10,
                    ("SWD:log: Logging Notice " + jobID
                    + " device " + dev.getDeviceName()
                    + " status " + status));

		try
		{ 
			boolean updateStatusOnly = false;
			int deviceKey = dev.getDeviceDbKey();
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("swDeployment.logDeviceStatus");
			stmt = myConnection.prepareStatement("select statusValue from SWComponentEvents where deviceKey=? AND jobId=?");
			stmt.setInt(1, deviceKey);
			stmt.setString(2, jobID);
			rSet = stmt.executeQuery();
			// One row is kept per device and job. An existing row only gets its status changed,
			// and a new row is inserted with statusType 103.
			if (rSet.next())
			{
                updateStatusOnly = true;
			}
			rSet.close();
			rSet = null;
			stmt.close();
			stmt = null;
			String tmpStr;
			if (updateStatusOnly)
			{
				// just update status value for row
				tmpStr = "update SWComponentEvents set statusValue=? where deviceKey=? AND jobId=?";
				stmt = myConnection.prepareStatement(tmpStr);
				stmt.setInt(1, status);
				stmt.setInt(2, deviceKey);
				stmt.setString(3, jobID);
			}
			else
			{
				int noticeId = no.getAlertId();
				// insert new entry
                tmpStr = "insert into SWComponentEvents "
                    + " (DeviceKey,  jobId, noticeId, statusType, statusValue, UpdateTime) "
                    + "values (?, ?, ?, 103, ?, " 
                    + dateStr + ")";
				stmt = myConnection.prepareStatement(tmpStr);
				stmt.setInt(1, deviceKey);
				stmt.setString(2, jobID);
				stmt.setInt(3, noticeId);
				stmt.setInt(4, status);
			}
			stmt.execute();
			// add swc logUrl for switch firmware
			if ((dev.getProductType() == 8) && (status == 1))
			{
				stmt.close();
				tmpStr = "update SWComponentEvents set logURL=? where deviceKey=? AND jobId=?";
				stmt = myConnection.prepareStatement(tmpStr);
				stmt.setString(1, logUrl);
				stmt.setInt(2, deviceKey);
				stmt.setString(3, jobID);
				stmt.execute();
			}
			// log component events in mx system jobs
			if (status != 3 && status != 98)
			{
				MxAutomationJobIfc jobIfc = (MxAutomationJobIfc) MxJobManager.getJobIfc(jobID);
				MxJob job = jobIfc.getJob();
				MxTargetStatus stat = job.getTargetStatus(dev.getObjectID());
				MxTargetState_t targetStat = null;
				switch (status)
				{
					case 1:
					case 2:
						targetStat = MxTargetState_t.COMPLETE;
						break;
					case 95: // cancelled
						targetStat = MxTargetState_t.CANCELLED;
						break;
					default:  // any other status is a failure
						targetStat = MxTargetState_t.FAILED;
						break;
				}
				stat.setState(targetStat);
				job.addTargetStatus(stat);
				// the job ends with the final state of the last target of its task
				List targets = job.getRunnableTask().getTargets();
				if (targets != null && job.getTargetStatusArray().length == targets.size() && job.getPercentComplete() == 100)
				{
					job.setEndTimeNow();
					job.setState(job.computeFinalState());
				}
				jobIfc.updateJobStatus(job);
				jobIfc.updateTargetStatus(stat);
			}
		}
		catch (SQLException sqle)
		{
			DebugOutput.log(swDeploymentDebug,4,
				        ("SWD:log: SQL Exception " + sqle));
			sqle.printStackTrace();
		}
		catch (Exception e)
		{
			DebugOutput.log(swDeploymentDebug,4,
				("SWD:log: Exception " + e));
			e.printStackTrace();
		}
		finally
		{
			SWComponentEventHandler.closeConnection(myConnection, stmt, rSet);
			// update status in interconnect database
			if (status != 3)
				SWComponentEventHandler.updateNotice(no.getAlertId(), status);
		}
	}
	
	/**
	 * Same as the four-argument version, but with no log URL.
	 */
	public static void logDeviceStatus(Device dev, AlertObject no, int status)
	{
		logDeviceStatus(dev, no, status,null);
	}


	/**
	 * Determine the final state of the job.
	 * 
	 * @return CANCELLED if the task was cancelled, otherwise COMPLETE
	 */
	public MxJobState_t getFinalJobState()
	{
		if (this.getIsTaskCancelled())
		{
			return MxJobState_t.Values.CANCELLED;
		}
		return MxJobState_t.Values.COMPLETE;
	}
}
