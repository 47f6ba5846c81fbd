package com.hp.mx.core.tools.identification;

import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCCategories;
import com.hp.mx.core.tools.datacollection.DcCoordinator;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.discovery.DiscoveryStatusDisplay;
import com.hp.mx.core.tools.licensing.GatherLicenseData;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentDcComp;
import com.hp.mx.core.tools.wakeonlan.RmWakerDcComp;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.security.DetermineTrustStatus;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 *  Runs the identification of a single device
 */
public class DeviceIdentifyThread implements Runnable {
	
	
	/**
	 * One instance is reused across jobs: clear() resets the job fields, while the timing counters
	 * and coordinator stay for the status page.
	 */
	private Device device = null;
	private MxNode mySourceNodeData = null;
	private String mySourceOfDiscoveryRequest = null;
	private int errorOcurred = 0;
	private int operationId = 0;
   String dbgStr = "?";
   long startTime = 0;
   long totAllTime = 0;
   /**
    * Number of finished runs; it divides totAllTime for the average shown by getStatus.
    */
   long cnt;
   
   //The coordinator handles the work for us
   private IdentifierCoordinator myIdCoordinator = null;

   private MxRunnableTask myCurrentTask = null; // current task object
   private MxTargetStatus myJobTargetStatus = null; // job target status
   public static DeviceStatusSource statusSrcPING = null;
	
	private static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("Identification", "The identification tool debugs ");

   //Just a thread identifier so we can see more output details 
   private String myThreadId;

	//Default constructor 
	public DeviceIdentifyThread() {
	// An empty thread ID still builds the coordinator.
	this("");
}	

	/***
    * @param ID thread identifier used in the output details
    */
	public DeviceIdentifyThread(String ID) {
    myThreadId = ID;

    //Build the one and only coordinator object
    myIdCoordinator = new IdentifierCoordinator(myThreadId);
	}
	
	/***
	 * The following set of get and set methods are used to hold the information
	 * for a job. When a jobs identify object is run, it fetches the required information 
	 * for processing from the objects.
	 */
   protected void setRunnableTaskObject(MxRunnableTask curTask) { this.myCurrentTask = curTask; }

	protected void setTargetStatus(MxTargetStatus jobTargetStatus) { this.myJobTargetStatus = jobTargetStatus; }

	protected MxTargetStatus getTargetStatus() { return this.myJobTargetStatus; }
	
	//The device may point at the TEMP device, or the actual device
	//needed to process
	public void setDevice(Device device) {
		this.device = device;
	}
	
	public Device getDevice() { return device; }
	
	//Set the source where we found this node - that is sort of a parent or requestor info
	public void setSourceNodeData(MxNode srcNode) {
		this.mySourceNodeData = srcNode;
	}
	
	//When discovery is spawning something to get added, this is the classname of who's causing it
	public void setSourceOfDiscoveryRequest(String srcReq) {
		this.mySourceOfDiscoveryRequest = srcReq;
	}
	
	public String getSourceOfDiscoveryRequest() {
		return this.mySourceOfDiscoveryRequest;
	}

	//Reset the data so we can reuse it
	public void clear() {
		device = null;
		mySourceNodeData = null;
		mySourceOfDiscoveryRequest = null; 
		this.myCurrentTask= null;
		this.myJobTargetStatus = null;
	}
	
	public void setOpId(int opId) { operationId = opId; }
	public int getOpId() { return operationId; }
	
	public void getStatusHdr(StringBuffer sb) {
      sb.append("<tr><td>Thread ID</td><td>device</td><td>cur time (ms)</td><td>Tot avg</td>");
      myIdCoordinator.getStatusHdr(sb);
      sb.append("</tr>");
      return;
   }
   
   public void getStatus(StringBuffer sb) {
      sb.append("<tr><td>" + myThreadId + " " + dbgStr + "</td><td>" + device + "</td>");
      // startTime is set to zero in the finally block, so a non-zero value means a run is in
      // progress.
      if (startTime != 0) {
         sb.append("<td><span style='color:blue; font-weight:bold;'>" + (System.currentTimeMillis()-startTime) + "</span></td>");
      }
      else { sb.append("<td>not running</td>"); }

      // Guards the average against division by zero before the first run completes.
      if (cnt > 0) { sb.append("<td>"); sb.append((totAllTime / cnt)); sb.append("</td>"); }
      else { sb.append("<td>"); sb.append("</td>"); }
   
      //Now have the coordinator add in it's stuff
      myIdCoordinator.getStatus(sb);
      
      sb.append("</tr>");
   }
   
   public int getErrorCode() { return this.errorOcurred; }
   
	/**
	 * Actually performs the indentification 
	 */
	public void run() {
 	  
      // Set before the early returns so getStatus shows elapsed time at once, but those early
      // returns skip the finally block and leave startTime set.
      this.startTime = System.currentTimeMillis();
      
      boolean respondedToPing = true;
      dbgStr = "started ";
		
		//Make sure device is there, if not, it may have been deleted out from under or
		//did and error out trying to GET it
		if(device == null || device.isDeviceDeleted() ){
         
         // set target status on task
         if( this.myJobTargetStatus != null ) {
            this.myJobTargetStatus.setState(MxTargetState_t.FAILED);
         }
         
         dbgStr = "fail ";
			return;
		}
		
		//Make sure we're only handling devices that have IP
		if(!device.isAddressable()){ 
			
			// set target status on task
			if( this.myJobTargetStatus != null ) {
				this.myJobTargetStatus.setState(MxTargetState_t.FAILED);
			}					
			dbgStr = "fail ";			
			return;
		}

		// Check whether discovery was cancelled before running
		// NOTE: Only ping sourced requests stop here (removing a pending device);
		//       requests from other sources still go on with the identification
		if( DiscoveryStatusDisplay.getWasDiscoveryCancelled() ) {

			// set target status on task
			if( this.myJobTargetStatus != null ) {
				this.myJobTargetStatus.setState(MxTargetState_t.CANCELLED);
			}
			dbgStr = "cancelled ";
			// After a cancel only ping-sourced requests stop, and their pending temporary device
			// is deleted so it does not stay in the database. Other sources fall through and are
			// still identified even though the target state is already CANCELLED.
			if (mySourceOfDiscoveryRequest != null  &&  mySourceOfDiscoveryRequest.equals(DiscoveryController.DISC_SOURCE_PING)) {
				if (device.isDevicePending()){
					myDebug.log(10, "Discovery stopped - have pending device "+device);
					try { device.deleteDevice(); } catch (MxException mex) {
						myDebug.log(1, "Error removing temp device after discovery cancel ");

					}
				}
				return;
			}
		}
		
		try {
			
			String address = device.getWorkingAddress();
			myDebug.log(10, "Identification: Started Working address for "+ device.getDeviceName() + " ip " + address);
			// A missing working address still goes on to the ping below; it only marks the device
			// as not responding.
			if(address == null){
				myDebug.log(10, "Identification: " + device.getDeviceName() + " has no working address");
				respondedToPing = false;
			}
			
			AddressableDevice addrDevice = (AddressableDevice) device;	  
			int pingRet = addrDevice.PingDetail();
			
			//Update the pinging node status 
			NodeStatus nodeStatus = new NodeStatus(device.getDeviceDbKey());
			// Looked up once on first use and then shared by all threads through the static field.
			if (statusSrcPING == null) {
				statusSrcPING = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus");
      	}
      	if (pingRet == AddressableDevice.PING_NO_RESP) {
	  			myDebug.log(10, "Identification: " + device.getDeviceName() + " could not ping device");
	  			respondedToPing = false;
	  			// The ping status is recorded as CRITICAL or NORMAL on every run, whatever happens
	  			// later in identification.
	  			nodeStatus.getStatusValues().put(statusSrcPING, DeviceStatusType.CRITICAL);
      	} else {
      			nodeStatus.getStatusValues().put(statusSrcPING, DeviceStatusType.NORMAL);
	  	}
	  	NodeStatusManager.getDefaultManager().add(nodeStatus);
			
	  	// A reply from a changed primary address is treated as not responding, so the
	  	// data-collection steps below are skipped.
	  	if (pingRet == AddressableDevice.PING_IPRESP_CHANGE) {
	  			myDebug.log(5, "Identification: " + device.getDeviceName() + " ** pinged device, but got new primary address - ID will not run, discover message was sent");
	  			respondedToPing = false;
	  	}
			
			//==========================================================================================================Determine the real device at the address given
			//------------------------------------
			
			DeviceIdentificationData theIdInfoData = new DeviceIdentificationData();
			
			dbgStr = "Run Id coordinator";

			//Now have the coordinator run through the ID steps
			myIdCoordinator.setDevice(device);
			myIdCoordinator.setSourceNodeData(this.mySourceNodeData);
			myIdCoordinator.setDeviceResponding(respondedToPing);
			myIdCoordinator.setRunnableTaskObject(this.myCurrentTask);
			myIdCoordinator.setDiscoveryRequestSource(this.mySourceOfDiscoveryRequest);
			myIdCoordinator.setIdStateData(theIdInfoData);
    		myIdCoordinator.startIdentification();
    		
    dbgStr = "Check Filter";	    			
    		
    		// Resets the coordinator after each device because the same coordinator serves every
    		// run of this thread.
    		myIdCoordinator.clear();
			
    //----------------Filtering
    
  			if (device.isDeviceDeleted()) {
  				
  				// set target status on task
  				if( this.myJobTargetStatus != null ) {
  					this.myJobTargetStatus.setState(MxTargetState_t.FAILED);
  				}	
  				
  				dbgStr = "done";
  				return;
  			}
    		
	    		// Only a pending device goes through the discovery filter. If it passes it is
	    		// added, and if it fails it is deleted.
	    		if(device.isDevicePending()){
	    			
	    			boolean isOkToFilter = false;
	    			boolean passesFilter = true;
	    			
	    			if (mySourceOfDiscoveryRequest != null) {
		    			// The filter applies only to these discovery sources. Requests from
		    			// anywhere else always pass.
		    			if ((mySourceOfDiscoveryRequest.equals(DiscoveryController.DISC_SOURCE_PING)) || 
		    					(mySourceOfDiscoveryRequest.equals(DiscoveryController.DISC_SOURCE_IPX)) ||
		    					(mySourceOfDiscoveryRequest.equals(DiscoveryController.DISC_SOURCE_TRAP)) ||
		    					(mySourceOfDiscoveryRequest.equals(DiscoveryController.DISC_SOURCE_GENEV)) ){
		    					isOkToFilter = true;
		    			}
	    			}
		
	    			// These product types are all compared as "Server"
	    			String compareDeviceType = device.getProductTypeStr();
	    			// Product types 6, 14 and 13 are compared under the single filter name
	    			// "Server".
	    			if ((device.getProductType() == 6) || 
	    					(device.getProductType() == 14) ||
						(device.getProductType() == 13)) {
	    						compareDeviceType = "Server";
					}
	    			
	    			//----- Matching the filter requires a number of possible states
	    			//      The device must have one of the selected types
	    			//      If OnlyHp is selected, ONLY Hp devices will match (this is on top off the types)
	    			//      Otherwise, if OnlyMgmt is selected, ONLY manageable devices match
	    			
	    			//--- First time if we even need a filter check
					if (isOkToFilter) {
					
						if (GlobalSettings.getProperty("DiscFilterState", "").equals("enabled")) {
						
							//Put the selected filter types in to a vector
							String curSettings = GlobalSettings.getProperty("DiscFilterTypes", "");
							StringTokenizer devTypeParser = new StringTokenizer(curSettings, ",");
							Vector curSelections = new Vector(15);
						
							while (devTypeParser.hasMoreTokens()){
								String stringValue = devTypeParser.nextToken();
								curSelections.addElement(stringValue);
							}
						
							// An empty DiscFilterTypes setting lets every device through even when
							// the filter is enabled.
							if (curSelections.size() > 0) {	
								//Part I - if the device itself is even on the list?
								if (! curSelections.contains(compareDeviceType)) {
									myDebug.log(15, "type did not match disc filter");
									passesFilter = false;
								} else {
									//Part II - do we need further checking of the HP or Mgmt features?
									if (curSelections.contains("OnlyHp")) {
										if (! theIdInfoData.getIsCompaqAndHpDevice()) {
											myDebug.log(15, "not a HP type, no disc filter match");
											passesFilter = false;
										}
									}
									else if (curSelections.contains("OnlyMgmt")) {
										// A device counts as manageable when any one of SNMP, DMI,
										// HTTP, WBEM or SSH is enabled, meaning non-zero.
										if ((device.getSnmpEnabled() == 0) &&
												(device.getDmiEnabled() == 0) &&
												(device.getHttpEnabled() == 0) &&
												(device.getWbemEnabled() == 0) &&
												(device.getSSHEnabled() == 0)) { 
											myDebug.log(15, "not a manageble type, no disc filter match");
											passesFilter = false;
										}
									}
								}
							}
						}
					}
		    			
              if (passesFilter == false) {
	    				myDebug.log(10, " Device did not match the discovery filter "+device);
	    				device.deleteDevice();  // remove device from database
	    				
                  // set target status on task
                  if( this.myJobTargetStatus != null ) {
                     this.myJobTargetStatus.setState(MxTargetState_t.FAILED);
                  }	
	    				
                  return;
	    			}
					myDebug.log(10, " Device passes the discovery filter, will add "+device);
					device.addDevice();
	    		}
    
	    		//Now lets see if we can get more details on the device via the DC system
		    	if(respondedToPing){
		    		
		    		//Collect license data 
		    		dbgStr = "get license data";
		    		GatherLicenseData licGetter = new GatherLicenseData();
		    		licGetter.run(device);
	    			
		    		//Check for trust too
		    dbgStr = "check trust";
		    		DetermineTrustStatus.makeTrustRequest(device.getDeviceDbKey());
		    		
		    		//Run a simple DC request for the identification supplement data
		    dbgStr = "get DC data";
		    		getSimpleDcAttributes(device, theIdInfoData);
		    		
		    		//Start the node association plugins for this device
		    dbgStr = "Run assoc";
				myDebug.log(5,"@@@@@@@@@ Starting Device Associations @@@@@@@@ " +  device.getDeviceName());	
	
					try {
						
						NodeAssociationsManager myNodeAssociationsManager =  NodeAssociationsManager.getDefaultManager();
						myNodeAssociationsManager.startDeviceAssociations(device.getDeviceDbKey());
						
					} catch(NodeAssociationsPersistenceException nape) {
						// An association failure is only logged and does not keep the job from
						// being marked COMPLETE.
						myDebug.log(25,"NodeAssociationsPersistenceException in deviceIdentifyThread " + nape );
					} 

			}
		    	//
		    	// Find out if this is a 'switch' - if so, put a status in it that says as such
		    	//
		    	if (device.getProductType() == 8) {
		    		nodeStatus = new NodeStatus(device.getDeviceDbKey());
		    		nodeStatus.setDeviceKey(device.getDeviceDbKey());
		    		nodeStatus.getStatusValues().put(SWDeploymentDcComp.SWStatusSource, DeviceStatusType.SW_SWITCH);
		    		try {
		    			NodeStatusManager.getDefaultManager().update(nodeStatus);
		    		} catch (NodeStatusPersistenceException nspe) {
		    			myDebug.log(5, "DeviceIdentifyThread. error updating status "+nspe);
		    		}
		    	}
		    dbgStr = "Done ID  ";
		    	
	      // set target status on task
	      if( this.myJobTargetStatus != null ) {
	         this.myJobTargetStatus.setState(MxTargetState_t.COMPLETE);
	      }	
		}
		catch(Exception e){
			// The target state is left as it was on any exception, so a job that fails here is not
			// marked COMPLETE.
			dbgStr = "Exception in ID  ";
			myDebug.log(2, "EXCEPTION in Identification Thread  " + e);
			myDebug.exception(e);
		}
		finally
		{
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			totAllTime += totalTime;
			startTime = 0;
			cnt++;
			// Runs after the null check at the start, so device is not null here. It may be
			// deleted, though, and it is still used for the name.
			myDebug.log(10, "Identification: Done with " + device.getDeviceName() + " in "+ totalTime +" milli seconds error ocurred " + errorOcurred);
			
		}
	}
	

	/**
	 * Runs one data collection for the "Identification Supplement" category into local storage,
	 * then copies the serial number and product ID onto the device.
	 */
	private void getSimpleDcAttributes(Device device, DeviceIdentificationData deviceIdInfo) {

		dbgStr = "rm waker db";
		RmWakerDcComp rwdcc = new RmWakerDcComp();
		rwdcc.determineOutputState(device);
		
		Vector simpleDcStorage = new Vector();
		DcCoordinator theDc = new DcCoordinator();

		dbgStr = "simple DC";
		DCCategories dcCat = DCCategories.findCategoryByName("Identification Supplement");
		// Throws if that category is not found, and the caller's catch ends the identification.
		Integer dcCatId = new Integer(dcCat.getClassId());
		
		Vector dcCatList;
		dcCatList = new Vector(1);
		dcCatList.addElement(dcCatId);
	
		myDebug.log(25,"Simple dc, id data -- setup for category "+dcCat.getClassName()+" (classId="+dcCatId.intValue()+") for device "+device.getDeviceDbKey());

		simpleDcStorage.clear();
		theDc.clear();
		theDc.setDevice(device);
		theDc.setCollectSNMPDataState(true);
		theDc.setCollectDMIDataState(true);	
		theDc.setCollectWBEMDataState(true);	
		theDc.setCollectWMIDataState(true);	
		// History, reporting refresh and CIM table updates are switched off because the results
		// are only read back here.
		theDc.setCollectHistoricalDataState(false);
		theDc.setCategoryList(dcCatList);
		theDc.setUserStorage(simpleDcStorage);
		theDc.setTellReportingToRefresh(false);	
		theDc.setUpdateCimTables(false);	
		
		theDc.run();
	
		myDebug.log(20,"Simple dc, id data -- after run have "+simpleDcStorage.size());
		Iterator iter = simpleDcStorage.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			PolledDataResponse respData = (PolledDataResponse)obj;
			myDebug.log(25,"Looking at item data "+respData.getPolledItem().getPollId()+" idx "+respData.getIndexString()+" val "+respData.getParsedResponseString());

			//Serial Number
			if((respData.getPolledItem().getPollId() == 700 || respData.getPolledItem().getPollId() == 710 || respData.getPolledItem().getPollId() == 714) &&
				   respData.getParsedResponseString() != null &&
				   respData.getParsedResponseString().trim().length() > 0) {
					if (deviceIdInfo.getSerialNumber() == null || (deviceIdInfo.getSerialNumber().trim().length() == 0)) {
						deviceIdInfo.setSerialNumber(respData.getParsedResponseString());
						
						//Set the device to the 'derived' serial number to help in resolution (if it's not set already)
						device.setSerialNumber(deviceIdInfo.getSerialNumber().trim());		
						device.update();
					}
			}
			
			//Product id
			if(respData.getPolledItem().getPollId() == 715 &&
					respData.getParsedResponseString() != null){
					
				// Product ID is overwritten by each response with poll ID 715, so the last one
				// wins. An empty value is also accepted.
				device.setProductId(respData.getParsedResponseString().trim());
				device.update();
			}
		}
	}

}
