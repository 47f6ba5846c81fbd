/*
 * Writes a polled enum value to the OverallCondition field of the DC_ProliantHost record for one
 * device and snapshot. writeCimData builds the bean with the device's standard name as the system
 * name and maps the response through DCEnumMapper, using the table named by the polled item's CIM
 * handler info. It then passes the result to writeDataBean under the ProliantHost LUID.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DC_ProliantHost;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class DCProliantHostConditionHandler extends GenericIntegerHandler {

	public static final String CIM_CLASS_NAME = "DC_ProliantHost";
    public static final String CIM_CLASS_LUID_NAME = "ProliantHost_LUID";

    
    public DCProliantHostConditionHandler() {
    	
    }
    
    /*
    * OVERRIDDEN METHODS 
    */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: DCProliantHostConditionHandler.writeCimData begin");
       
        boolean retVal = true;
        
        String tableName = dcObject.getCimHandlerInfo();
        // With no table name configured, nothing is written and true is returned.
        if (tableName == null || tableName.length() == 0){
        	return retVal;
        }
        
        Device device = Device.getDeviceById (new Integer (DeviceKey));
       
        DC_ProliantHost myBean = new DC_ProliantHost();
        myBean.setNodeID(new Long(DeviceKey));
        myBean.setSnapshotID(new Long(snapShotId));
        myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
        // The device is looked up by key, and its standard name identifies the host row alongside
        // the CIM_ComputerSystem class name.
        myBean.setDc_SystemName(device.getDeviceNameStandard());

        
     // Map the enum string to its value, falling back to the raw response
        String response = parsedResponse.getParsedResponseString();
        String strValue = DCEnumMapper.lookup(tableName, response);
        // A response missing from the enum table is written as the raw text.
        if (strValue == null)
        	strValue = response;

        // The target field is always OverallCondition, whatever the polled item names.
        retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, "OverallCondition", strValue);
        return retVal;
    }
}
