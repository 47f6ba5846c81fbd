package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_ComputerSystem;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/*-----------------------------------------------------------------------
 * CimComputerSystemHandler.java
 *
 * Sub Class of SysInfoDCHandler, this is used to handle the CIM_ComputerSystem Object items for
 * datacollection.  It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimComputerSystemHandler
    extends SysInfoDCHandler {

    /* Constants representing the CIM class and LUID */
    public static final String CIM_CLASS_NAME = "CIM_ComputerSystem";
    public static final String CIM_CLASS_LUID_NAME = "ComputerSystem_LUID";

    /**
     * Compose a bean specific to this class to persist the value of this collection, then
     * write the bean as appropriate to the persistence layer.
     *
     * @param  DeviceKey          key value of the device for which these items were polled
     * @param  snapShotId         id of the snapshot the bean belongs to
     * @param  parsedResponse     value of the items taken from the device
     * @param  dcObject           object describing the data collection action
     * @param  optStorage         not used by this handler
     * @param  myTask             not used by this handler
     * @param  myKeys             not used by this handler
     * @return retVal             result of writing the bean; true if there is nothing to write
     */
    public boolean writeCimData(
        int DeviceKey, long snapShotId, PolledDataResponse parsedResponse,
        DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask,
        Vector myKeys) {
            
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, 
                            "DC: CimComputerSystemHandler.writeCimData begin");
            // Stays true when there is no handler info, so missing configuration counts as
            // success.
            boolean retVal = true;

            String fieldName = dcObject.getCimHandlerInfo();
            if ( fieldName == null || fieldName.length() == 0 )
                return retVal;

            // No null check follows, so the device must exist for DeviceKey.
            Device device = Device.getDeviceById(new Integer(DeviceKey));

              CIM_ComputerSystem myBean = new CIM_ComputerSystem();

              myBean.setNodeID(new Long(DeviceKey));
              myBean.setSnapshotID(new Long(snapShotId));
              // The system is identified by the device's standard name, the same name that other
              // handlers store as their system name.
              myBean.setName(device.getDeviceNameStandard());
              myBean.setCreationClassName(CIM_CLASS_NAME);

            // The polled string goes into the one field named by the handler info.
            retVal = writeDataBean(myBean,
                              CIM_CLASS_LUID_NAME,
                              fieldName,
                              parsedResponse.getParsedResponseString() );

            return retVal;
    }
}
