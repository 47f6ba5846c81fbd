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
 * CimChassisXYZHandler.java
 *
 * Sub Class of GenericIntegerHandler, this is used to handle the CIM_Chassis
 * dimensions for datacollection.  It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimChassisXYZHandler
    extends GenericIntegerHandler {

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
                            "DC: CimChassisXYZHandler.writeCimData begin");
            // Stays true when there is no handler info, which counts as success.
            boolean retVal = true;

            String fieldName = dcObject.getCimHandlerInfo();
            if ( fieldName == null || fieldName.length() == 0 )
                return retVal;

            CIM_Chassis myBean = null;
            String tagPrefix = "";
            // The handler info has the form "field;tag"; with no ';' the tag is empty and the
            // whole string is the field name.
            int k = fieldName.indexOf(";");            
            if(k > -1){
                tagPrefix = fieldName.substring(k+1);
                fieldName = fieldName.substring(0,k);
            }
            // The device must exist, as its standard name is read without a null check.
            Device device = Device.getDeviceById(new Integer(DeviceKey));
            
              myBean = new CIM_Chassis();

              myBean.setNodeID(new Long(DeviceKey));
              myBean.setSnapshotID(new Long(snapShotId));
              myBean.setCreationClassName(CIM_CLASS_NAME);

              // Every tag except "System Enclosure 0" gets the polled index appended, e.g.
              // "Chassis 1".
              if ( tagPrefix != null && !tagPrefix.equals("System Enclosure 0") )
                tagPrefix = tagPrefix + " " + parsedResponse.getIndexString();

              myBean.setTag(tagPrefix);
                
              myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
              myBean.setDc_SystemName(device.getDeviceNameStandard());

            // the polled value is in millimetres, positive values are stored in inches
            String input = parsedResponse.getParsedResponseString();
            Float value;
            try {
              float mmValue = Float.parseFloat(input);
              if ( mmValue > 0.0 ) {
                // The division is done in double and then narrowed to Float for storage.
                double inchValue = (double)mmValue/25.4;
                value = new Float(inchValue);
              } else {
                value = new Float(mmValue);
              }
            } catch (NumberFormatException nfe) {
              value = new Float(0.0);
            }

            // The converted Float, not the raw string, is written into the named field.
            retVal = writeDataBean(myBean,
                              CIM_CLASS_LUID_NAME,
                              fieldName,
                              value );

            return retVal;
    }
}
