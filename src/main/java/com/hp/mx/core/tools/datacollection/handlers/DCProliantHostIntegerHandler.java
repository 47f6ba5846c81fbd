/*
 * Writes a polled numeric value to one field of the DC_ProliantHost record for a device and
 * snapshot. writeCimData builds the same host bean as the other ProliantHost handlers and parses
 * the response as an Integer. It passes that Integer to writeDataBean, or a separately parsed Long
 * when the field is SystemUptime.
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

public class DCProliantHostIntegerHandler extends GenericIntegerHandler {
	
	public static final String CIM_CLASS_NAME = "DC_ProliantHost";
    public static final String CIM_CLASS_LUID_NAME = "ProliantHost_LUID";

    
    public DCProliantHostIntegerHandler() {
    	
    }
    
    /*
    * OVERRIDDEN METHODS 
    */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: DCProliantHostIntegerHandler.writeCimData begin");
        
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

        
        // construct integer object from the returned string
        String input = parsedResponse.getParsedResponseString();
        Integer value;
        try {
            // Text that is not an integer, or is outside the int range, becomes 0.
            value = new Integer(input);
        } catch (NumberFormatException nfe) {
        	value = new Integer(0);
        }     

        
        // SystemUptime is passed to the bean as a Long and all other fields as an Integer; its
        // value is parsed separately as a long.
        if (fieldName.equals("SystemUptime")) { // written as a Long
        	Long lvalue;
        	try {
        		// Parsing as a long keeps uptimes above the int range: "3000000000" gives 0 as an
        		// Integer but 3000000000 here. Non-numeric text still becomes 0.
        		lvalue = new Long(input);
        	} catch (NumberFormatException nfe) {
        		lvalue = new Long(0);
        	}
        	retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, fieldName, lvalue);
        } else {
        	retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, fieldName, value);
        }
        return retVal;
    }

    
}
