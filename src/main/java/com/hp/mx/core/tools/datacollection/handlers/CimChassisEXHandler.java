package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Chassis;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/*-----------------------------------------------------------------------
 * CimChassisEXHandler.java
 *
 * Sub Class of DevInfoExDCHandler, this is used to handle the CIM_Chassis
 * class for datacollection.  It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimChassisEXHandler
    extends DevInfoExDCHandler {

    /* Constants representing the CIM class and LUID */
    public static final String CIM_CLASS_NAME = "CIM_Chassis";
    public static final String CIM_CLASS_LUID_NAME = "Chassis_LUID";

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
                            "DC: CimChassisEXHandler.writeCimData begin");
            // Stays true when there is no handler info or the field is skipped, so those cases
            // count as success.
            boolean retVal = true;

            String fieldName = dcObject.getCimHandlerInfo();
            if ( fieldName == null || fieldName.length() == 0 )
                return retVal;

            CIM_Chassis myBean;
            String tagPrefix = "";
            // The handler info has the form "field;tag", e.g. "Model;Chassis" gives field "Model"
            // and tag "Chassis"; with no ';' the tag stays empty and the whole string is the field
            // name.
            int k = fieldName.indexOf(";");            
            if(k > -1){
                tagPrefix = fieldName.substring(k+1);
                fieldName = fieldName.substring(0,k);
            }
            // No null check follows, so the device for DeviceKey must exist or the product type
            // read below throws.
            Device device = Device.getDeviceById(new Integer(DeviceKey));

            // for product type 12, serial number and model are not collected here
            if ( (device.getProductType() == 12) && 
                 ((fieldName.equalsIgnoreCase("SerialNumber")) ||
                  (fieldName.equalsIgnoreCase("Model")) ) )
                return retVal;          
                        
            myBean = new CIM_Chassis();
            myBean.setNodeID(new Long(DeviceKey));
            myBean.setSnapshotID(new Long(snapShotId));
            myBean.setCreationClassName(CIM_CLASS_NAME);

            // The tag is never null here; every tag except "System Enclosure 0" gets the polled
            // index appended, e.g. "Chassis" with index "2" becomes "Chassis 2". An empty tag
            // becomes " 2".
            if ( tagPrefix != null && !tagPrefix.equals("System Enclosure 0") )
                tagPrefix = tagPrefix + " " + parsedResponse.getIndexString();
            myBean.setTag(tagPrefix);
            myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
            myBean.setDc_SystemName(device.getDeviceNameStandard());

            // The bean carries only key fields and the tag; the polled string is written into the
            // single field named by the handler info.
            retVal = writeDataBean(myBean,
                              CIM_CLASS_LUID_NAME,
                              fieldName,
                              parsedResponse.getParsedResponseString() );

            return retVal;
    }
}
