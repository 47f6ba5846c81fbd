package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;

/**
 * Enumerated integers: the parsed string is "LABEL (value)" with the label from the enum map named
 * by the item's HandlerInfo, or the bare value when the map has no label for it.
 */
public class GenericEnumHandler extends GenericDataCollectorHandler
{
    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        // This decimal string is both the enum map key and the fallback. Example: 3 with a label
        // gives "LABEL (3)", and without one gives "3".
        String value = "" + vb.getIntValue();
        String label = DCEnumMapper.lookup(dcObject.getHandlerInfo(), value);
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), (label == null) ? value : label + " (" + value + ")",
                                                             indexOf(vb, dcObject), dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }

    /**
     * @return the device's operating system type as collected into CIM_OperatingSystem (the
     * dc_OSType text when mapped, else the number), or "" when not collected yet.
     */
    protected String getOSType(int DeviceKey)
    {
        // The cache is checked first. Only a non-null OS type is cached, so a device with no row
        // is read again on every call.
        Short osType = TopLevelDataCollector.getCachedOSType(DeviceKey);
        if (osType == null)
        {
            CIM_OperatingSystem os = new CIM_OperatingSystem();
            os.setNodeID(new Long(DeviceKey));
            // Reads the device's row with snapshot id -1.
            os.setSnapshotID(new Long(-1));
            try
            {
                Object[] found = new DataOperations().read(os);
                // A read error is swallowed here and the method returns "".
                if (found.length > 0 && ((CIM_OperatingSystem) found[0]).getOSType() != null)
                {
                    osType = ((CIM_OperatingSystem) found[0]).getOSType();
                    TopLevelDataCollector.setCachedOSType(DeviceKey, osType);
                }
            }
            catch (Exception e)
            {
            }
        }
        if (osType == null)
            return "";
        // The map is keyed by "CIM_OperatingSystem.dc_OSType".
        String text = DCEnumMapper.lookup("CIM_OperatingSystem.dc_OSType", osType.toString());
        return (text == null) ? osType.toString() : text;
    }
}
