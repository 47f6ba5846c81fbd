/*
 * Writes a polled enum-typed value to the DC_ProliantHost field named by the polled item's CIM
 * handler info. writeCimData checks that a field name is configured and then passes all of its
 * arguments to a new DCProliantHostHandler, whose writeCimData does the write. No enum lookup is
 * done in this class, so the parsed response string is written as that handler receives it.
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

public class DCProliantHostEnumHandler extends GenericEnumHandler {

	public static final String CIM_CLASS_NAME = "DC_ProliantHost";
    public static final String CIM_CLASS_LUID_NAME = "ProliantHost_LUID";

    
    public DCProliantHostEnumHandler() {
    	
    }
    
    /*
    * OVERRIDDEN METHODS 
    */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: DCProliantHostEnumHandler.writeCimData begin");
       
        boolean retVal = true;
        
        String fieldName = dcObject.getCimHandlerInfo();
        // An empty or null field name returns true before any device lookup or write.
        if (fieldName == null || fieldName.length() == 0){
        	return retVal;
        }

        Device device = Device.getDeviceById (new Integer (DeviceKey));
       
        DC_ProliantHost myBean = new DC_ProliantHost();
        myBean.setNodeID(new Long(DeviceKey));
        myBean.setSnapshotID(new Long(snapShotId));
        myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
        myBean.setDc_SystemName(device.getDeviceNameStandard());
        
        // Now call the corresponding table writing method to write table data
        DCProliantHostHandler phh = new DCProliantHostHandler();
        // The delegate's result is returned unchanged as this handler's result.
        return phh.writeCimData(DeviceKey, snapShotId, parsedResponse, dcObject, optStorage, myTask, myKeys);   

    }

    
}
