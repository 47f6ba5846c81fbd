package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/**
 * This class takes data collected for cpqHoOsType and maps it to the correct
 * CIM object, CIM_OperatingSystem field.<br>
 *
 */
public class CimOperatingSystemOSTypeHandler extends GenericEnumHandler {

	public static final String CIM_CLASS_NAME = "CIM_OperatingSystem";

	public static final String CIM_CLASS_LUID_NAME = "OperatingSystem_LUID";

	/**
	 * Handles a PolledDataResponse Item for DataCollection purpose. It calls
	 * the helper functions to handle the request.
	 * 
	 * @param DeviceKey
	 * @param snapShotId
	 * @param parsedResponse
	 * @param dcObject
	 * @param optStorage
	 * @param myTask
	 * @param myKeys
	 *            contains a vector of keys from previous PDRs. The vector of
	 *            keys can be destroyed in an implementation of this method, or
	 *            it can be replaced by a new vector of keys.
	 * @return true if processed ok
	 */
	public boolean writeCimData(int DeviceKey, long snapShotId,
			PolledDataResponse parsedResponse, DCPolledItems dcObject,
			Vector optStorage, MxRunnableTask myTask, Vector myKeys) {

		DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10,
				"DC: CimOperatingSystemEnumHandler.writeCimData begin");
		boolean retVal = true;

		String fieldName = dcObject.getCimHandlerInfo();
		// see if no field to evaluate
		if (fieldName == null || fieldName.length() == 0)
			return retVal;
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
		myBean = (CIM_OperatingSystem) checkDataBean(myBean, dop);
		// see if an insert or an update
		if (myBean.getOperatingSystem_LUID() == null) {
			myBean.setName("");
		}

		String response = parsedResponse.getParsedResponseString();
		// use the lookupString for OSTypeId to look up the one that will be
		// OSType
		String cpqType = DCEnumMapper.lookup("cpqHoOsType", response);
		Short osType;

		try {
			// An unmapped type (a null lookup) or a non-numeric mapped value becomes type 0,
			// through NumberFormatException.
			osType = new Short(cpqType);
		} catch (NumberFormatException nfe) {
			osType = new Short((short) 0);
		}
		myBean.setOSType(osType);
		// set caption from the lookup on "cpqHoOsType_caption"
		String caption = DCEnumMapper.lookup("cpqHoOsType_caption",
				response);
		// The caption lookup uses the raw response and may store null when there is no entry for
		// it.
		myBean.setCaption(caption);

		// if other (1) or 59, then apply a more specific value
		if (osType.intValue() == 1
				|| osType.intValue() == 59) {
			String other = DCEnumMapper.lookup("cpqHoOsType_other",
					response);
			myBean.setOtherTypeDescription(other);

			myBean.setDc_OSType(other);
		}
		// otherwise look up dc_OSType from the mapped type
		if (osType.intValue() != 1
				&& osType.intValue() != 59) {

			String dc_OSType = DCEnumMapper.lookup(
					"CIM_OperatingSystem.dc_OSType", cpqType);
			myBean.setDc_OSType(dc_OSType);

		}
		retVal = writeDataBean(myBean, dop,
				myBean.getOperatingSystem_LUID() != null, CIM_CLASS_LUID_NAME);

		return retVal;
	}
}
