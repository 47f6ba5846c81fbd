/*
 * Writes one polled value into the CIM_OperatingSystem record for a device and snapshot. The
 * target field name comes from the polled item's handler info. A key bean is built from node,
 * snapshot, class names and the device's standard name, and checkDataBean returns it with any
 * stored record's data. The value is then set by name and writeDataBean inserts or updates.
 */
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

public class CimOperatingSystemHandler
  extends DevInfoExDCHandler {
	
	public static final String CIM_CLASS_NAME = "CIM_OperatingSystem";
  
	public static final String CIM_CLASS_LUID_NAME = "OperatingSystem_LUID";
 
	public boolean writeCimData(int DeviceKey, long snapShotId,
  			PolledDataResponse parsedResponse,
  			DCPolledItems dcObject,
  			Vector optStorage,
  			MxRunnableTask myTask,
			Vector myKeys	
  			) {

  		DebugOutput.log( TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimOperatingSystemHandler.writeCimData begin");
  		boolean retVal = true;

  		// A null or empty field name means nothing to write, so it returns true without touching
  		// the database.
  		String fieldName = dcObject.getCimHandlerInfo();
  		// see if no field to evaluate
  		if (fieldName == null || fieldName.length() == 0) return retVal;

  		// grab ancestor node from database
  		Device device = Device.getDeviceById(new Integer(DeviceKey));

  		// setup object to look in database for existing record of this object.
  		CIM_OperatingSystem myBean = new CIM_OperatingSystem();

  		myBean.setNodeID(new Long(DeviceKey));
  		myBean.setSnapshotID(new Long(snapShotId));
  		myBean.setCreationClassName(CIM_CLASS_NAME);
  		myBean.setCSCreationClassName("CIM_ComputerSystem");
  		// No response index is set, so every field for one device and snapshot uses the same
  		// lookup key.
  		myBean.setCSName(device.getDeviceNameStandard());


  		DataOperations dop = new DataOperations();
  		// see if record does exist and return bean with data from it.
  		// beans primary key will reflect what was retrieved from db.
  		myBean = (CIM_OperatingSystem) checkDataBean(myBean,dop);

		// A null LUID after the lookup means no stored record matched, so Name is set to an empty
		// string for the insert.
		if (myBean.getOperatingSystem_LUID()==null) {
  			myBean.setName("");
  		}
  		String value = parsedResponse.getParsedResponseString();
  		try {
  			setBeanValue(myBean,fieldName,value);
  		} catch (Exception e) {
  			// A failed setBeanValue is only logged; the bean is still written with its other
  			// values.
  			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, "DC: CimOperatingSystemHandler.writeCimData setBeanValue failure: " + e);
  		}
  		// A present LUID makes this an update, otherwise an insert; its result is the method's
  		// return value.
  		retVal = writeDataBean(myBean,dop,myBean.getOperatingSystem_LUID() != null, CIM_CLASS_LUID_NAME);

  		return retVal;
  	}
  }
