package com.hp.clustermonitor.cmx;

import com.hp.clustermonitor.cmx.properties.CmxPropertiesInterface;
import com.hp.clustermonitor.cmx.properties.CmxPropertyData;
import com.hp.clustermonitor.cmx.properties.CmxPropertyRequest;
import com.hp.clustermonitor.datacolector.Dc;
import com.hp.clustermonitor.datacolector.DcReply;
import com.hp.clustermonitor.datacolector.DcSyntaxErrorException;
import com.hp.clustermonitor.datacolector.SubscribeIdNotPresentException;
import com.hp.clustermonitor.mam.mammanager.data.DataManager;
import com.hp.clustermonitor.mam.mammanager.profiles.CMXProfile;
import com.hp.clustermonitor.mam.mammanager.profiles.ClusterTypeProfile;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/*
 *  Abstract class from which the CMXes that are for the whole cluster or
 *  a particular node (an instance of a PROLIANT_PMO) can inherit.  All
 *  methods from the CmxApi interface are implemented. If the cmx requires
 *  special behaviour this class can be overridden and the method redefined.
 */

public abstract class ClusterCmx extends ManagementAutomatableAdapter
                                 implements CmxApi, Serializable {

   public static final int CLUSTER_CMX = 1;
   public static final int NODE_CMX = 2;

   // Events fired out of the CMX
   public final static String
         UPDATE_EVENT        = "compaq.clustermonitor.cmx.StatusUpdateEvent";

   public final static String
         STATUS_RESP_EVENT   = "compaq.clustermonitor.cmx.GetStatusResponseEvent";

    // Events received by the CMX from MAM
    public final static String
        START = "Start",
        GET_STATUS = "GetStatusRequest",
        STOP = "Stop",
        IS_ALIVE = "IsAlive",
        YES_ALIVE = "YesAlive",
        GET_DATA = "GetData",
        STOP_DATA = "StopData";


    public final static String CLUSTERMONITOR =  "compaq.clustermonitor";


    public final static int
	ERROR_ALIVE = 0,
	ERROR_NO_INSTANCE = 1,
	ERROR_NO_VIEW = 2;

   protected String asnNumber ;
   protected String requestType;
   protected int pollingInterval;
   protected String cmxName;
   protected int cmxType;
   protected CmxPropertiesInterface prop;
   public Hashtable resInstTable = new Hashtable();

   // Logging related definitions
  public static DebugSubsystem debugSubsystem =
		     DebugOutput.getDebugSubsystem("CmBaseCMX");



   public ClusterCmx(){
      cmxType = NODE_CMX;
   }


   /*
    *  Checks that the required properties are set and registers this
    *  cmx as the sink for its events.
    */
    public void startListening() throws CmxPropertyNotSetException {

      // Every property checked here must be set before listening starts; the first missing one is
      // reported and nothing is registered.
      if (cmxName == null) {
			throw new CmxPropertyNotSetException("cmxName is null");
      }
      if  (asnNumber == null) {
			throw new CmxPropertyNotSetException("asnNumber is null");
      }
      if (requestType == null) {
			throw new CmxPropertyNotSetException("requestType is null");
      }
		// A polling interval of zero counts as unset, so zero can never be a valid interval here.
		if (pollingInterval == 0) {
			throw new CmxPropertyNotSetException("pollingInterval is 0");
		}
		if (prop == null) {
			throw new CmxPropertyNotSetException("prop is null");
		}
		// The event id is the fixed prefix plus the cmx name, the same id initializeResource
		// subscribes under, so data collector replies come back to this sink.
		String eventId = CLUSTERMONITOR+"."+cmxName;
			addEventSink( this,  eventId);
		// the MAM asks this cmx whether it supports a device
		DataManager.dataManager.setCmx(cmxName, this);
   }


   /**
    * used through out this presentation to have same algorithm for getting current date & times
    * @return the current date and time in Nimbus format
    */
   public final static String getCurrentTimeDate() {
      GregorianCalendar gc = new GregorianCalendar();
      return getNimbusDateAndTimeFormat(gc.getTime());
   }

   /**
    * overload of getCurrentTimeDate that allow a calendar to be passed and handled ..
    * @param x calendar holding the time to format
    * @return the time in Nimbus format
    */
   public final static String getCurrentTimeDate(GregorianCalendar x) {
      return getNimbusDateAndTimeFormat(x.getTime());
   }

   /**
    * used to convert java Date type into MxDateAndTime object (Nimbus format)
    * which already has an algoruithnm to derive its String representation
    * @param x the date to format
    * @return the date in Nimbus format
    */
   public final static String getCurrentTimeDate(Date x) {
      return getNimbusDateAndTimeFormat(x);
   }

   /**
    * used to convert java Date type into MxDateAndTime object which already has an
    * algoruithnm to derive its case print friendly String representation
    * @param theDate Date
    * @return String
    */
   public static String getNimbusDateAndTimeFormat(Date theDate) {
      MxDateAndTime nimbusDT = new MxDateAndTime();
      nimbusDT.setDate(theDate);
      // The result always starts with a space, so callers can append it straight after other text.
      return " "+nimbusDT.getDateTimeStringSIMFormat();
   }
       /*
     *  Called when the Property Set fired an Event: either a new polling
     *  interval or changed thresholds
     */

    public  void propertiesChanged(Object prop) {

	// An Integer means a new polling interval; a CmxPropertyRequest means changed thresholds; any
	// other type is ignored.
	if (prop instanceof Integer) {

		int newPoll= ((Integer)prop).intValue();
		changePollingInterval(newPoll);

	} else if (prop instanceof CmxPropertyRequest){

		DebugOutput.log(debugSubsystem,  10, "ClusterCmx.propertiesChanged: thresholds");
		String key;
		CmxPropertyData data =null;
		CmxResourceInst cmxInst=null;
		CmxPropertyRequest req = (CmxPropertyRequest) prop;
		String clusterName = req.getClusterName();
		String nodeName = req.getNodeName();
		String requestType = req.getRequestType();
		// The key is name plus address, the same scheme used when the instance was stored, so a
		// request with no node name is treated as a cluster request.
		if (nodeName == null) {
		   key = clusterName+ req.getClusterIp();
		} else {
		   key = nodeName +req.getNodeIp();
		}
		DebugOutput.log(debugSubsystem, 10, "ClusterCmx.propertiesChanged: thresholds for key = "+key);
		cmxInst = (CmxResourceInst) resInstTable.get(key);
		if (cmxInst == null){
		   // Did not find the resource instance
		   // this should not happen ! So, log error and return
		   DebugOutput.log(debugSubsystem, 0,"ClusterCMX.propertiesChanged: No Resource Instance found during MAM  request processing : should not occur");
		   return;
		}

		Object valueObject = cmxInst.getValueObject();
		// Resetting before updating forces every view to be evaluated again against the new
		// thresholds using the last value, without waiting for the next poll.
		cmxInst.resetStatusForAll();
		cmxInst.updateStatusForAll(valueObject);
                DebugOutput.log(debugSubsystem, 0," ClusterCMX.propertiesChanged: updated all status");
	}
    }

    /*
     * Synchronously fetches the value for the named device
     */
   public Object extractNumDevices(String deviceName,
                                   String deviceAddress ){

     Object value = null;
     Device dev = Device.getDeviceByName(deviceName);
     if (dev == null) {
	return null;
     }
     // Devices that are not IP addressable or have no working address return null, the same as an
     // unknown device name.
     if (dev.getIsIpAddressable() == 0) {
	// Its not an ip addressable device. We cannot handle it yet
	return null;
     }

     String devAddress = dev.getWorkingAddress();
     if (devAddress == null) {
	// Its not an ip addressable device. We cannot handle it yet
	return null;
     }
     try {
	DcReply dcReply = Dc.dataCollector.SynchGetData(requestType,
						devAddress,
						asnNumber, dev);

	// If the data collector rejects the request as a syntax error the trace is printed and null is
	// returned.
	value = extractValueObject(dcReply);
     }catch (DcSyntaxErrorException e){
	e.printStackTrace();
     }

     return value;
  }

  /*  Default implementation of isDeviceSupported for SNMP devices.
   *  Cmx's with other needs can override it.
   */
  public boolean isDeviceSupported(
    ClusterTypeProfile ctp,
    CMXProfile cmxp,
    Device dev){

	CmxData value = null;
	if (dev.getIsIpAddressable() == 0) {
		// Its not an ip addressable device. We cannot handle it yet
		return false;
	}

	String deviceAddress = dev.getWorkingAddress();
	if (deviceAddress == null) {
		// Its not an ip addressable device. We cannot handle it yet
		return false;
	}
        // Only SNMP enabled devices pass; the synchronous fetch is then used as a liveness check.
        if (dev.getSnmpEnabled() == 0) {
		return false;
	}

	// We know its an SNMP Device and we can send a Sync type
	// call to check its Alive
	try {
		DcReply dcReply =
			Dc.dataCollector.SynchGetData(requestType,
						deviceAddress,
						asnNumber,
						dev);
		// The subclass must return a CmxData from extractValueObject, or this cast fails.
		value = (CmxData) extractValueObject(dcReply);
	}catch (DcSyntaxErrorException e){
	e.printStackTrace();
	return false;
	}
	// If no Error field was set, then its alive
	if (value.getError() == 0) {
	   return true;
	}

	return false;
  }


  public void processEvents(AutomationEvent request)
    throws UnknownRequestException{

     try{
      if (!(request instanceof GenericEvent)){
	throw new UnknownRequestException("request is not an instance of GenericEvent");
      }
      // Check if this is a request coming from the DataViewer
      if (request instanceof NetAutomationEventRequest) {
        NetAutomationEventRequest netReq = (NetAutomationEventRequest)request;

        Serializable serData = netReq.getParameterSet();
        if (!(serData instanceof DataViewerRequest)) {
          // Bad request from the DataViewer. We do not know what
          // it means
          throw new UnknownRequestException(
            "NetAutomationRequest does not have dataViewerRequest");
        }

        // Correct DataViewerRequest . Now process it.
        DataViewerRequest dvReq = (DataViewerRequest) serData;

	// Requests that are not valid for this cmx type are logged and dropped.
	if (!dvReq.isValid(cmxType)){
	   // The dataviewer requested a bad cluster
	   DebugOutput.log(debugSubsystem, 0,"ClusterCMX.processEvents: Dataviewer requested for a BAD cluster ");
  	   return;
	}
        String reqType = dvReq.getRequest();
        String key ;
        if (cmxType == CLUSTER_CMX){
           // Key depends on whether Cluster or node
           // Key is clustername + clusterIpaddress combination
           key = dvReq.getClusterName() + dvReq.getClusterAddress();
        }else{
           // The key is nodeName + nodeIpaddress combination
           key = dvReq.getNodeName() + dvReq.getNodeAddress();
        }
        CmxResourceInst cmxInst = (CmxResourceInst) resInstTable.get(key);

        if (cmxInst == null){
           // Did not find the resource instance
           // this should not happen ! So, log error and return
           DebugOutput.log(debugSubsystem, 0,"ClusterCMX.processEvents: No Resource Instance found during data viewer  request processing : should not occur");
           return;
        }
        // Process a GET_DATA or STOP_DATA request received from dataviewer
        // for an already instantiated resource
        if (reqType.equals(GET_DATA) ){
            DebugOutput.log(debugSubsystem, 50,
                            "ClusterCMX.processEvents: Got GET_DATA Req \n"+
                                                        dvReq);
            // GET_DATA and STOP_DATA from the data viewer end processing here; any other data
            // viewer request falls through to the generic data handling below.
            cmxInst.startGetData(netReq);
            // REturn here !  No further processsing
            return ;
        }else if (reqType.equals(STOP_DATA)){
	    cmxInst.stopGetData(netReq);
            // REturn here !  No further processsing
            return ;
        }

      } // End if instance of NetEventrequest


      // See if the data is a DcReply..The id will be the resource instance's key
      // that we have stored in the resInstTable hashtable
      Object data = ((GenericEvent)request).getData();
      if (data instanceof DcReply) {
         DcReply reply = (DcReply) data;

         // The reply context id is the key passed as the context when subscribing in
         // initializeResource, so it finds the matching instance directly.
         String key =  reply.getContextId();
         CmxResourceInst resInst =
            (CmxResourceInst) resInstTable.get(key);

         // A reply for an instance already removed is silently dropped.
         if (resInst == null) {
            return;
         }

	 if (reply.getDeviceAddress() == null) {
	     // A reply without device address means the device was
	     // deleted in Maple.
	     // Delete all the views for this instance
	     // *AND* delete the instance too
	     DebugOutput.log(debugSubsystem,
			    0, "ClusterCMX.processEvents: **Maple device delete detected**  deleting the resource instance");
	     resInst.delAllViews();
	     resInst.cleanup();
	     // The instance is removed from the table only after its views are deleted and it is
	     // cleaned up.
	     resInstTable.remove(key);
	     return;
	 }
         Object value = extractValueObject(reply);
         // Call update only for this Resource inst
         resInst.updateStatusForAll(value);
         return ;
      } // End for DCreply

      if (!(data instanceof CmxRequest)){
         // Only CmxRequest data is handled from here on
         return ;
      }

      boolean changedToStatusUpdate = false;
      CmxRequest cmxReq = (CmxRequest) data;
      String reqType = cmxReq.getRequest();

      if (!cmxReq.isValid(cmxType)){
	   // The MAM requested a bad cluster
	   DebugOutput.log(debugSubsystem, 0,"ClusterCMX.processEvents: MAM requested for a BAD cluster ");
  	   return;
      }
      // Process a START request received from MAM Manager
      if (reqType.equals(START) ){

	  DebugOutput.log(debugSubsystem, 5,"ClusterCMX.processEvents: Got a START request from MAM");

	  try {
	  	// Create a new res view, delete it later if a res view exists
	  	changedToStatusUpdate = false;
	  	// A new instance is created only when none exists for the key; otherwise a view is added
	  	// to the existing one, which never throws here.
	  	addNewResourceMonitor(cmxReq);

	 }catch (ResViewPresentException e) {
         // This means another request is already added
	  	// So, lets change the request to a GET_STATUS and send
	  	// out a message to the object that requested
	  	DebugOutput.log(debugSubsystem, 5,"ClusterCMX.processEvents: Changing a START to STATUSUPDATE");
	  	// A START for a resource whose view already exists is answered like GET_STATUS, so the
	  	// requester still gets the current status.
	  	reqType  = new String(GET_STATUS);
	  	changedToStatusUpdate = true;
	 }
	 finally{
   	    // Returning from finally also discards any other exception thrown by
   	    // addNewResourceMonitor, so it never reaches the outer catch.
   	    if (!changedToStatusUpdate){
     	    	// Return
     	    	return ;
   	    }
	  }
      }

      // Search for a resource view
      String key ;
      if (cmxType == CLUSTER_CMX){
          // Key depends on whether Cluster or node
          // Key is clustername + clusterIpaddress combination
          key = cmxReq.getClusterName() + cmxReq.getClusterAddress();
      }else{
          // The key is nodeName + nodeIpaddress combination
          key = cmxReq.getNodeName() + cmxReq.getNodeAddress();
      }
      CmxResourceInst cmxInst = (CmxResourceInst) resInstTable.get(key);

      // An IS_ALIVE before any START is answered with a no instance error code rather than being
      // ignored.
      if (cmxInst == null){
          // Did not find the resource instance
	  // This is not an error for IS_ALIVE because initially the
	  // Resource instances might be empty.
	  if (reqType.equals(IS_ALIVE)){
             DebugOutput.log(debugSubsystem, 5,"ClusterCMX.processEvents: Firing is_alive event");
  	     fireAliveResponse(ERROR_NO_INSTANCE, cmxReq);
  	     return;
  	  }

	  // This means an error!.
          DebugOutput.log(debugSubsystem, 0,"ClusterCMX.processEvents: No Resource Instance found during MAM  request processing : should not occur");
      	  return;
      }
    Object view = cmxInst.getResourceView(cmxReq);
    if (view == null){
       if (reqType.equals(IS_ALIVE)){
         DebugOutput.log(debugSubsystem, 5,"ClusterCMX.processEvents: Firing is_alive event");
         fireAliveResponse(ERROR_NO_VIEW, cmxReq);
         return;
       }
    // No resource view matches the request, so there is nothing to act on
    DebugOutput.log(debugSubsystem, 0,"ClusterCMX.processEvents: No Resource View found during MAM  request processing : should not occur");
     return ;
  }

  // Process a STOP request received from MAM Manager
  if ( (reqType.equals(STOP))){
     DebugOutput.log(debugSubsystem, 5,"ClusterCMX.processEvents: A Stop request received from MAM for "
     				+cmxName+" cmx");
     // Synchronize to prevent entry by other request processing when this is deleted.
     // Without synchronizing, if other request came, it may eventually get the resource
     // inst, but it is in the process of deleting and may stay in the table !!
     synchronized (this) {
	cmxInst.delResourceView(view);
	// The instance and its data collector subscription stay alive until its last view is deleted.
	if (cmxInst.getNumViews() == 0){
	   cmxInst.cleanup();
	   resInstTable.remove(key);
	}
     }
  }

  // Process a GET_STATUS request received from MAM Manager
  if ( reqType.equals(GET_STATUS)) {
     DebugOutput.log(debugSubsystem, 9,"ClusterCMX.processEvents: Recieved a GET_STATUS request from MAM for "+
				cmxName+" cmx");
     // The view class depends on the cmx type; a view of the other kind would fail this cast.
     if (cmxType == CLUSTER_CMX){
	((CmxClusterResView)view).sendStatus();
     }else{
	((CmxNodeResView)view).sendStatus();
     }
   }
   if ( reqType.equals(IS_ALIVE)) {
      DebugOutput.log(debugSubsystem, 9,"ClusterCMX.processEvents: Received a IS_ALIVE request from MAM for "+
				cmxName+" cmx");
      fireAliveResponse(ERROR_ALIVE, cmxReq);
   }
  }catch (Exception e){
      DebugOutput.log(debugSubsystem, 0,
                           "ClusterCmx.processEvents: Received an exception while processing CMX events. Exception = " + e.getLocalizedMessage());
  }
}

/*
 *  Extracts the value object from a data collector reply.
 */
  protected abstract Object extractValueObject(DcReply reply);

/*
 * This is abstract method. Each cmx has to implement this because
 * the CMX code does not know what semantics it takes to know the
 * correct  color for the status
 */

   protected abstract CmxStatus getStatus( Object oldValue ,
                                        Object newValue,
                                        CmxStatus status ,
                                        CmxRequest cmxRequest);

/*
 *  Fires an Alive response to Mam for the resource of the request.
 */
  private void fireAliveResponse(int error, CmxRequest cmxReq){
     CmxResponse resp = new CmxResponse(error, cmxReq);
     // The response is fired under the fixed prefix plus "YesAlive", not under this cmx's own
     // event id.
     String eventId = CLUSTERMONITOR+".YesAlive";
     GenericEvent respEvent = new GenericEvent(this, eventId);
     respEvent.setData(resp);
     InterconnectEngine.maEngine.fireEvent(respEvent);
     DebugOutput.log(debugSubsystem, 9,
			"ClusterCMX.fireAliveResponse: Fired a YES_ALIVE response to the MAM for "+
				cmxName+" cmx");
  }

/*
 * Creates a new resource listener for a request received from
 * MAM.
 */

synchronized private void addNewResourceMonitor(CmxRequest  cmxReq)
		throws ResViewPresentException {

	// Key depends on whether its a cluster instance or node
	// associated with the resource
	CmxResourceInst resInst;
	String hashKey ;
	// The hash key is the same name plus address concatenation used for lookups in processEvents
	// and propertiesChanged.
	if (cmxType == CLUSTER_CMX){
	   resInst = new CmxResourceInst(cmxReq.getClusterName(),
	                                 cmxReq.getClusterAddress(),cmxType);
	   hashKey = cmxReq.getClusterName() + cmxReq.getClusterAddress();
        }else{
	   resInst = new CmxResourceInst(cmxReq.getNodeName(),
	                                 cmxReq.getNodeAddress(), cmxType);
	   hashKey = cmxReq.getNodeName() + cmxReq.getNodeAddress();
	}
       // Lets check if a Resource instance for same resource exists
	if (resInstTable.containsKey(hashKey)) {
	  // An instance exists. Lets get it from the table and
	  // add a new resource view to it.
	  //
	  // An instance exists. This means there is already another GUI
	  // resource interested in this. So, lets not run the wasteful
	  // overhead of running anotehr DC Poller onthe same value
	  CmxResourceInst oldInst = (CmxResourceInst) resInstTable.get(hashKey);

	  // Throw away the new CmxResourceInst and use the existing one
	  resInst = null;
	  // Reusing the existing instance avoids a second data collector poller on the same value.
	  oldInst.addResourceView(cmxReq, prop);

	}else{
	   // An instance does *not* exists .
           // Create a new Resource instance for an uninstantiated resource
           initializeResource(resInst,    // The resource instance to be inited
		   cmxReq, 	// Reference to the MAM request
                   hashKey);	// key to identify the res instance

	}
}

/* changePollingInterval  - method wrapper for
 *  changePollingInterval interface defined in DC
 */
      protected void changePollingInterval(int newPollInterval){

     	   // Locks the table itself, not this object, so it does not exclude request processing
     	   // done under the cmx lock.
     	   synchronized( resInstTable) {

	      Enumeration enumeration = resInstTable.elements();

	      // Traverse through all the resources and change the
	      // polling interval

	      while (enumeration.hasMoreElements()) {
	         CmxResourceInst resInst =(CmxResourceInst) enumeration.nextElement();

	         // Get the subscription id value
		 int id = resInst.getSubscriptionId();

		     try {
			   Dc.dataCollector.changePollingInterval(id,newPollInterval);
		     }catch (SubscribeIdNotPresentException e) {
			  // An instance whose subscription id is unknown to the data collector is skipped, and
			  // the rest are still updated.
			  e.printStackTrace();
		     }
	        }
	   }
	}

/*
 *  Creates the resource instance and finally handles the subscribing of
 *  the event to the DC
 */
  private void initializeResource(CmxResourceInst resInst,
				  CmxRequest cmxReq,
				  String contextId)
  throws ResViewPresentException {

	int subscribeId = 0;
	// The instance is stored in the table before subscribing, so the first reply finds it by its
	// context id.
	resInst.addResourceView(cmxReq, prop);

	resInst.attachTo(this);

	// add a new entry into the resource table
	resInstTable.put(contextId, resInst);

	String eventId = CLUSTERMONITOR+"."+cmxName;

	// Subscribe to data collector
	String resourceDeviceName;
	if (cmxType == CLUSTER_CMX){
		resourceDeviceName = cmxReq.getClusterName();
	}else{
		resourceDeviceName = cmxReq.getNodeName();
	}

	Device resourceDevice = Device.getDeviceByName(resourceDeviceName);

	// When the device is unknown the instance stays in the table with subscription id zero and
	// receives no data.
	if (resourceDevice == null) {
	   DebugOutput.log(debugSubsystem,
	                     0, "ClusterCMX.initializeResource: Bad device returned, CMX not started");
	   return ;

	}

	try {
              subscribeId =
                   Dc.dataCollector.subscribe(eventId,
				   contextId,  // Context such that we can get it back
				   requestType,
				   resourceDevice,
				   asnNumber,
				   pollingInterval);

	}catch (DcSyntaxErrorException e){
		e.printStackTrace();
	}
 	// If subscribing failed with a syntax error, the id stays zero.
 	resInst.setSubscriptionId(subscribeId);

  }


  /*
   *		Get Methods
   */
  public int getCmxType(){
	return cmxType ;
  }
  public String getCmxName(){
	return cmxName;
  }
  public CmxPropertiesInterface getCmxProperties(){
   return prop;
  }
}
