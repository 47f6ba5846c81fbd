/*
 * Stores a software element's purpose, polled as an enum string, in a CIM_SoftwareElement bean for
 * one device and snapshot. writeCimData keys the bean by node, snapshot and an ID built from the
 * response index, then passes it through checkDataBean and fills any still-null fields with
 * defaults. It then maps the response through DCEnumMapper to a numeric purpose and hands the bean
 * to writeDataBean.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_SoftwareElement;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class CimSoftwareElementPurposeHandler extends GenericEnumHandler {
	
	public static final String CIM_CLASS_NAME = "CIM_SoftwareElement";
    public static final String CIM_CLASS_LUID_NAME = "SoftwareElement_LUID";

    
    public CimSoftwareElementPurposeHandler() {

    }

    
    /*
     * OVERRIDDEN METHODS 
     */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimSoftwareElementPurposeHandler.writeCimData begin");
        boolean retVal = true;

        // time to write all the data..
        if (snapShotId == -1L) {
            // A snapshot ID of -1 is stored as -2; any other value passes through unchanged.
            snapShotId = -2L;
        }

        // The polled item's CIM handler info names the enum table that the response string is
        // looked up in.
        String tableName = dcObject.getCimHandlerInfo();
        CIM_SoftwareElement myBean = new CIM_SoftwareElement();

        myBean.setNodeID(new Long(DeviceKey));
        myBean.setSnapshotID(new Long(snapShotId));
        myBean.setSoftwareElementID("Software element "+parsedResponse.getIndexString()); // default
        
        DataOperations dop = new DataOperations();
        // The bean that checkDataBean returns replaces the one built above, so the null checks
        // below act on the returned bean.
        myBean = (CIM_SoftwareElement) checkDataBean(myBean, dop);
        
        // set default values for null fields
        if (myBean.getSoftwareElementState() == null) {
        	myBean.setSoftwareElementState(new Short((short)0));
        }
        if (myBean.getVersion() == null) {
        	myBean.setVersion("");
        }
        if (myBean.getName() == null) {
        	myBean.setName("");
        }
        if (myBean.getTargetOperatingSystem() == null) {
        	myBean.setTargetOperatingSystem(getOSType(DeviceKey));
        }
        
        // Map SW Purpose from enum string to short
        String response = parsedResponse.getParsedResponseString();
        String value = DCEnumMapper.lookup(tableName, response);
        Short purpose;
        // A null lookup result, non-numeric text or a number outside the short range throws
        // NumberFormatException, and the purpose becomes 0; a lookup of "3" gives 3.
        try {
        	purpose = new Short(value);
        }
        catch (NumberFormatException nfe) {
        	purpose = new Short((short)0);
        }
        
        myBean.setDeviceSW_Purpose(purpose);
        // The raw response text is kept as the description next to the mapped number.
        myBean.setDeviceSW_PurposeDescription(response);
        
              
        // The flag is true only when the bean already carries a SoftwareElement_LUID.
        retVal = writeDataBean(myBean, dop, (myBean.getSoftwareElement_LUID() != null), CIM_CLASS_LUID_NAME);
        return retVal;
    }
    
}
