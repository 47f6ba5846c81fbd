package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_MediaAccessDevice;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/*-----------------------------------------------------------------------
 * CimMediaAccessDeviceCounterHandler.java
 *
 * Sub Class of GenericCounterHandler, this is used to handle the CIM_MediaAccessDevice
 * object items having counter values for datacollection.  It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimMediaAccessDeviceCounterHandler
    extends GenericCounterHandler {

    /* Constants representing the CIM class and LUID */
    public static final String CIM_CLASS_NAME = "CIM_MediaAccessDevice";
    public static final String CIM_CLASS_LUID_NAME = "MediaAccessDevice_LUID";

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
                            "DC: CimMediaAccessDeviceCounterHandler.writeCimData begin");
            // Stays true when there is no handler info, which counts as success.
            boolean retVal = true;

            String fieldName = dcObject.getCimHandlerInfo();
            if ( fieldName == null || fieldName.length() == 0 )
                return retVal;

            CIM_MediaAccessDevice myBean;
            String tagPrefix = "";
            // The handler info has the form "field;tag"; with no ';' the tag is empty and the
            // device ID starts with a space.
            int k = fieldName.indexOf(";");
            if(k > -1){
                tagPrefix = fieldName.substring(k+1);
                fieldName = fieldName.substring(0,k);
            }
            Device device = Device.getDeviceById(new Integer(DeviceKey));


            myBean = new CIM_MediaAccessDevice();
            myBean.setNodeID(new Long(DeviceKey));
            myBean.setSnapshotID(new Long(snapShotId));

            myBean.setCreationClassName(CIM_CLASS_NAME);
            myBean.setSystemCreationClassName("CIM_ComputerSystem");
            myBean.setSystemName(device.getDeviceNameStandard());

            // A missing or empty index becomes "0", e.g. tag "Tape" gives device ID "Tape 0", so
            // the ID never ends in a blank.
            String index = parsedResponse.getIndexString();
            if  (index == null || index.equals(""))
                index = "0";
            myBean.setDeviceID( tagPrefix + " " + index );

            DataOperations dop = new DataOperations();
            // The lookup uses the device ID set above, so the ID must be set first; a returned
            // existing bean keeps its stored name, and only a bean with no name gets the tag.
            myBean = (CIM_MediaAccessDevice) checkDataBean(myBean, dop);
            if ( myBean.getName() == null )
                myBean.setName(tagPrefix);

            String input = parsedResponse.getParsedResponseString();
            Integer value;
            // A value that does not parse as an Integer is logged and stored as 0.
            try {
                value = new Integer(input);
            } catch (NumberFormatException nfe) {
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, 
                                "DC: CimMediaAccessDeviceCounterHandler.writeCimData number conversion " +
                                "failure on: " + input);
                value = new Integer(0);
            }

            // A failure to set the field is only logged; the bean is still written with its other
            // values.
            try {
                setBeanValue(myBean, fieldName, value);
            } catch (Exception e){
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, 
                                "DC: CimMediaAccessDeviceCounterHandler.writeCimData setBeanValue failure: " + e);
            }

            // The third argument is true when checkDataBean returned a bean that already has a
            // LUID.
            retVal = writeDataBean(myBean,
                                   dop,
                                   ((myBean.getMediaAccessDevice_LUID() != null) ? true : false),
                                   CIM_CLASS_LUID_NAME
                                  );

        return retVal;
    }
}
