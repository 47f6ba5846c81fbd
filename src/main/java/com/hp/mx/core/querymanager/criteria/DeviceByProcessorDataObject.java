/*
 * Matches devices that have a DB_DeviceCpu row whose CpuName is one of the chosen names, quoted
 * and escaped. For example, "devices.DeviceKey IN (select DeviceKey from DB_DeviceCpu where
 * CpuName = 'x')".
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Devices by processor name (DB_DeviceCpu.CpuName).
 */
public class DeviceByProcessorDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 4336862264086578301L;

    public String getIncludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from DB_DeviceCpu", "CpuName", true, true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from DB_DeviceCpu", "CpuName", false, true);
    }
}
