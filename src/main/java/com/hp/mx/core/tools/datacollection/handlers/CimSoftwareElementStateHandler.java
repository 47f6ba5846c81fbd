/*
 * Stores a software element's state, polled as an enum string, in a CIM_SoftwareElement bean for
 * one device and snapshot. writeCimData follows the same steps as the purpose handler: it builds
 * the keyed bean, passes it through checkDataBean and defaults the null fields. Unlike that
 * handler, it maps the response through the fixed CIM_SoftwareElementState enum table and not
 * through the polled item's handler info.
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

public class CimSoftwareElementStateHandler extends GenericEnumHandler {
	
	public static final String CIM_CLASS_NAME = "CIM_SoftwareElement";
    public static final String CIM_CLASS_LUID_NAME = "SoftwareElement_LUID";

    
    public CimSoftwareElementStateHandler() {

    }

    
    /*
     * OVERRIDDEN METHODS 
     */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys) {
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimSoftwareElementStateHandler.writeCimData begin");
        boolean retVal = true;

        // time to write all the data..
        if (snapShotId == -1L) {
            // A snapshot ID of -1 is stored as -2; any other value is kept.
            snapShotId = -2L;
        }

        CIM_SoftwareElement myBean = new CIM_SoftwareElement();

        myBean.setNodeID(new Long(DeviceKey));
        myBean.setSnapshotID(new Long(snapShotId));
        // With index string "2" the ID becomes "Software element 2".
        myBean.setSoftwareElementID("Software element "+parsedResponse.getIndexString()); // default
        
        DataOperations dop = new DataOperations();
        // The null checks below act on the bean that checkDataBean returns, not on the one built
        // above.
        myBean = (CIM_SoftwareElement) checkDataBean(myBean, dop);
        
        // set default values for null fields
        if (myBean.getSoftwareElementState() == null) {
        	// This default is always replaced at the end of the method by the mapped state.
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
        
        // Map SoftwareElementState from enum string to short
        String response = parsedResponse.getParsedResponseString();
        String state = DCEnumMapper.lookup("CIM_SoftwareElementState", response);
        Short softwareElementState;
        try {
        	// A null, non-numeric or out-of-range lookup result throws NumberFormatException and
        	// gives state 0.
        	softwareElementState = new Short(state);
        } catch (NumberFormatException nfe) {
            softwareElementState = new Short((short)0);
        }        
        myBean.setSoftwareElementState(softwareElementState);

              
        // The flag is true only when the bean has a SoftwareElement_LUID.
        retVal = writeDataBean(myBean, dop, (myBean.getSoftwareElement_LUID() != null), CIM_CLASS_LUID_NAME);
        return retVal;
    }
    
}
