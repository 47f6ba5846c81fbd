package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Chassis;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/*-----------------------------------------------------------------------
 * CimChassisTypesHandler.java
 *
 * Sub Class of GenericEnumHandler, this is used to handle the CIM_Chassis
 * objects (ChassisTypes and associated description) for datacollection.
 * It overrides only writeCimData.
 *
 ----------------------------------------------------------------------*/
public class CimChassisTypesHandler
    extends GenericEnumHandler {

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
                            "DC: CimChassisTypesHandler.writeCimData begin");
                        
            boolean retVal = true;

            // Stays-true return below treats missing handler info as success.
            String tagPrefix = dcObject.getCimHandlerInfo();
            if ( tagPrefix == null || tagPrefix.length() == 0 )
                return retVal;

            CIM_Chassis myBean;
            // Here the order is reversed: "tag;table", where the text after ';' names the enum
            // table used to map the polled value, e.g. "Chassis;someTable". With no ';' the table
            // name is empty.
            int k = tagPrefix.indexOf(";");
            String tableName = "";
            if(k > -1){
                tableName = tagPrefix.substring(k+1);
                tagPrefix = tagPrefix.substring(0,k);
            }

            Device device = Device.getDeviceById(new Integer(DeviceKey));
                    
            myBean = new CIM_Chassis();
                            
            myBean.setNodeID(new Long(DeviceKey));
            myBean.setSnapshotID(new Long(snapShotId));
            myBean.setCreationClassName(CIM_CLASS_NAME);

            // Except for "System Enclosure 0", the polled index is appended to the tag, e.g.
            // "Chassis" and "1" give "Chassis 1".
            if ( tagPrefix != null && !tagPrefix.equals("System Enclosure 0") )
                tagPrefix = tagPrefix + " " + parsedResponse.getIndexString();

            myBean.setTag(tagPrefix);
            myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
            myBean.setDc_SystemName(device.getDeviceNameStandard());

            DataOperations dop = new DataOperations();
            // checkDataBean runs after the tag and key fields are set, since the lookup is taken
            // from them; the returned bean replaces the new one and may already carry a LUID.
            myBean = (CIM_Chassis) checkDataBean(myBean, dop);

            String cimType = DCEnumMapper.lookup( tableName, parsedResponse.getParsedResponseString() );
            Short chassisType;
            // A mapped value that is null or not numeric falls back to chassis type 2, and cimType
            // is reset to match so the description lookup below uses the same code.
            try {
                chassisType = new Short(cimType);
            } catch (NumberFormatException e) {
                chassisType = new Short((short)2);
                cimType="2";
            }
            String cimDescription = DCEnumMapper.lookup( ( CIM_CLASS_NAME + ".ChassisTypes"), cimType);
            // A code with no entry in the ChassisTypes table is described as "Unknown".
            if ( cimDescription == null )
                cimDescription = "Unknown";

            myBean.setTypeDescriptions(cimDescription);
            myBean.setChassisTypes(chassisType);

            // The third argument is true when checkDataBean returned a bean that already has a
            // LUID, false for a bean with none.
            retVal = writeDataBean(myBean,
                                   dop,
                                   ((myBean.getChassis_LUID() != null) ? true : false),
                                   CIM_CLASS_LUID_NAME
                                  );
            return retVal;
    }
}
