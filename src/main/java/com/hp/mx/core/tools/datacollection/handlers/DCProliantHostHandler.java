/*
 * Writes a polled string value to one field of the DC_ProliantHost record for a device and
 * snapshot. writeCimData names the target field from the polled item's CIM handler info, builds a
 * bean identified by the CIM_ComputerSystem class and the device's standard name, and passes the
 * parsed response text to writeDataBean under the ProliantHost LUID. DCProliantHostEnumHandler
 * also delegates its writes here.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DC_ProliantHost;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class DCProliantHostHandler extends GenericStringHandler {

	public static final String CIM_CLASS_NAME = "DC_ProliantHost";
    public static final String CIM_CLASS_LUID_NAME = "ProliantHost_LUID";


    public DCProliantHostHandler() {
    	
    }
    
    /*
    * OVERRIDDEN METHODS 
    */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: DCProliantHostHandler.writeCimData begin");

        boolean retVal = true;
        
        String fieldName = dcObject.getCimHandlerInfo();
        // With no field name configured, nothing is written and true is returned.
        if (fieldName == null || fieldName.length() == 0){
        	return retVal;
        }

        Device device = Device.getDeviceById (new Integer (DeviceKey));
       
        DC_ProliantHost myBean = new DC_ProliantHost();
        myBean.setNodeID(new Long(DeviceKey));
        myBean.setSnapshotID(new Long(snapShotId));
        myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
        myBean.setDc_SystemName(device.getDeviceNameStandard());

        
        // The parsed text goes into the configured field as is, with no conversion.
        retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, fieldName, parsedResponse.getParsedResponseString());
        return retVal;
    }

}
