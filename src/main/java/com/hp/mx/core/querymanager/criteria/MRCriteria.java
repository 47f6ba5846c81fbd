/*
 * Filters devices by DB_DeviceInfoEx.TotalMemory ranges. For example, "512-1024" gives
 * "(DB_DeviceInfoEx.TotalMemory BETWEEN 512 AND 1024)".
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Devices by memory range "low-high" (DB_DeviceInfoEx.TotalMemory).
 */
public class MRCriteria extends CriteriaDataObject {
    static final long serialVersionUID = -491002779272250423L;

    public void setServerSideQueryData() {
        // The left outer join keeps devices without an info row, but their NULL TotalMemory makes
        // both BETWEEN and NOT (BETWEEN) unknown, so they match neither way.
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "DB_DeviceInfoEx", "devices.deviceKey = DB_DeviceInfoEx.deviceKey"));
    }

    public String getIncludeWhereString(Locale localeToUse) {
        return rangeWhereString("DB_DeviceInfoEx.TotalMemory", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return rangeWhereString("DB_DeviceInfoEx.TotalMemory", false, false);
    }
}
