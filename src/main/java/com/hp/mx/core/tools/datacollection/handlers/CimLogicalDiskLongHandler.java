package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_LogicalDisk;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/*-----------------------------------------------------------------------
 * CimLogicalDiskLongHandler.java
 *
 * Sub Class of GenericIntegerHandler, this is used to handle the CIM_LogicalDisk Object items
 * having long integer values for datacollection.  It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimLogicalDiskLongHandler
    extends GenericIntegerHandler {

    /* Constants representing the CIM class and LUID */
    public static final String CIM_CLASS_NAME = "CIM_LogicalDisk";
    public static final String CIM_CLASS_LUID_NAME = "LogicalDisk_LUID";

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
                            "DC: CimLogicalDiskLongHandler.writeCimData begin");
            // Stays true when there is no handler info, which counts as success.
            boolean retVal = true;

            String fieldName = dcObject.getCimHandlerInfo();
            if ( fieldName == null || fieldName.length() == 0 )
                return retVal;

            // an optional "*factor" suffix scales the polled value
            int k;
            long scaleFactor = 1;
            // For example "Size*1024" gives field "Size" and factor 1024; a factor that is not a
            // number falls back to 1.
            k = fieldName.indexOf("*");
            if(k != -1){
                String factor = fieldName.substring(k+1);
                fieldName = fieldName.substring(0,k);
                try {
                    scaleFactor = Long.parseLong(factor);
                } catch (NumberFormatException nfe) {
                    scaleFactor = 1;
                }
            }

            Device device = Device.getDeviceById(new Integer(DeviceKey));

              CIM_LogicalDisk myBean = new CIM_LogicalDisk();

              myBean.setNodeID(new Long(DeviceKey));
              myBean.setSnapshotID(new Long(snapShotId));

              myBean.setCreationClassName(CIM_CLASS_NAME);
              myBean.setSystemCreationClassName("CIM_ComputerSystem");
              myBean.setSystemName(device.getDeviceNameStandard());
              // The device ID is built as in CimLogicalDiskHandler, "Logical Disk " plus the
              // index, so both handlers address the same disk row.
              myBean.setDeviceID("Logical Disk " + parsedResponse.getIndexString());

            String input = parsedResponse.getParsedResponseString();
            long inputValue;
            try {
              // Unparsable input is stored as 0, not skipped.
              inputValue = Long.parseLong(input);
            } catch (NumberFormatException nfe) {
              inputValue = 0;
            }

            // The product is not checked for long overflow, e.g. a large count times a large
            // factor can wrap to a negative value.
            inputValue = inputValue * scaleFactor;

            Long value = new Long(inputValue);
            if (fieldName.equals("Dc_PercentSpaceUsed")) {
              // Dc_PercentSpaceUsed is written as an Integer
              Integer ivalue = new Integer(value.intValue());
              retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, fieldName, ivalue);
            } else {
              retVal = writeDataBean(myBean, CIM_CLASS_LUID_NAME, fieldName, value);
            }
        
        return retVal;
    }
}
