package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class CimOperatingSystemLongHandler
  extends DevInfoExDCHandler {
  
	public static final String CIM_CLASS_NAME = "CIM_OperatingSystem";
  
	public static final String CIM_CLASS_LUID_NAME = "OperatingSystem_LUID";
	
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
			Vector myKeys    				
  			) {

  		DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimOperatingSystemLongHandler.writeCimData begin");
  		boolean retVal = true;

  		String fieldName = dcObject.getCimHandlerInfo();
  		// see if no field to evaluate
  		if(fieldName == null || fieldName.length() == 0) return retVal;

  		// grab ancestor node from database
  		Device device = Device.getDeviceById(new Integer(DeviceKey));

  		// setup object to look in database for existing record of this object.
  		CIM_OperatingSystem myBean = new CIM_OperatingSystem();

  		myBean.setNodeID(new Long(DeviceKey));
  		myBean.setSnapshotID(new Long(snapShotId));
  		myBean.setCreationClassName(CIM_CLASS_NAME);
  		myBean.setCSCreationClassName("CIM_ComputerSystem");
  		myBean.setCSName(device.getDeviceNameStandard());


  		DataOperations dop = new DataOperations();
  		// see if record does exist and return bean with data from it.
  		// beans primary key will reflect what was retrieved from db.
  		myBean = (CIM_OperatingSystem) checkDataBean(myBean,dop);

		if (myBean.getOperatingSystem_LUID()==null) {
  			myBean.setName("");
  		}
		
		// get the value from the response and convert to long to set; 0 if not numeric
  		String response = parsedResponse.getParsedResponseString();
		Long value;
  		try {
			// A non-numeric or empty response stores 0, so 0 cannot be told apart from a real
			// zero. For example, "abc" is stored as 0.
			value = new Long(response);
  		} catch (NumberFormatException nfe) {
  			value = new Long(0);
  		}
  		try {
  			// Here the field receives a Long, not the string, so the named field must take a Long.
  			setBeanValue(myBean,fieldName,value);
  		} catch (Exception e) {
  			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, "DC: CimOperatingSystemLongHandler.writeCimData setBeanValue failure: " + e);
  		}
  		// Field-setting failures are only logged before this write, so a record may be written
  		// without the value.
  		retVal = writeDataBean(myBean,dop,myBean.getOperatingSystem_LUID() != null, CIM_CLASS_LUID_NAME);

  		return retVal;
  	}
  }
