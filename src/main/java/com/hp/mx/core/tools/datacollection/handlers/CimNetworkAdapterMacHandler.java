package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_NetworkAdapter;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/**
 * This class handles writing data to the CIM model for CIM_NetworkAdapter eventually.<br>
 *
 */
public class CimNetworkAdapterMacHandler
    extends GenericMacAddrHandler {
    
    public static final String CIM_CLASS_NAME = "CIM_NetworkAdapter";
    
    public static final String CIM_CLASS_LUID_NAME = "NetworkAdapter_LUID";
    /**
    * Handles a PolledDataResponse Item for DataCollection purpose.
    * It calls the helper functions to handle the request.
    * @param DeviceKey
    * @param snapShotId
    * @param parsedResponse
    * @param dcObject
    * @param optStorage
    * @param myTask
    * @param myKeys contains a vector of keys from previous PDRs.  The vector of keys can be destroyed in an implementation of
    * this method, or it can be replaced by a new vector of keys.
    * @return true if processed ok
    */
   public boolean writeCimData(int DeviceKey, long snapShotId,
   		PolledDataResponse parsedResponse,
   		DCPolledItems dcObject,
   		Vector optStorage,
   		MxRunnableTask myTask,
   		Vector myKeys) {

   	DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10,
   			"DC: CimNetworkAdapterMacHandler.writeCimData begin");
   	boolean retVal = true;

   	// The handler info names the bean field to set. If it is empty, nothing is written and the
   	// method still reports success.
   	String fieldName = dcObject.getCimHandlerInfo();
   	// see if no field to evaluate
   	if(fieldName == null || fieldName.length() == 0)
   		return retVal;
   	// grab ancestor node from database
   	Device device = Device.getDeviceById(new Integer(DeviceKey));
   	// setup object to look in database for existing record of this object.
   	CIM_NetworkAdapter myBean = new CIM_NetworkAdapter();
   	myBean.setNodeID(new Long(DeviceKey));
   	myBean.setSnapshotID(new Long(snapShotId));
   	myBean.setCreationClassName(CIM_CLASS_NAME);
   	myBean.setSystemCreationClassName("CIM_ComputerSystem");
   	myBean.setSystemName(device.getDeviceNameStandard());
   	// The response index string becomes the DeviceID, so each indexed response addresses its own
   	// adapter record on the device.
   	myBean.setDeviceID(parsedResponse.getIndexString());
   	DataOperations dop = new DataOperations();
   	// see if record does exist and return bean with data from it.
   	// beans primary key will reflect what was retrieved from db.
   	myBean = (CIM_NetworkAdapter) checkDataBean(myBean,dop);
   	// see if an insert or an update
   	if (myBean.getNetworkAdapter_LUID()==null) {
   		myBean.setName("");
   	}

   	String value = parsedResponse.getParsedResponseString();
   	try {	
   		// A failure setting the field is only logged. The bean is still written, so the key fields
   		// are stored without the new value.
   		setBeanValue(myBean,fieldName,value);
   	} catch (Exception e) {
   		DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, 
   				"DC: CimNetworkAdapterMacHandler.writeCimData setBeanValue failure: " + e);
   	}
   	// The LUID from checkDataBean decides whether this is an update (non-null) or an insert.
   	retVal = writeDataBean(myBean,dop,myBean.getNetworkAdapter_LUID() != null, CIM_CLASS_LUID_NAME);

   	return retVal;
   }
   
}
