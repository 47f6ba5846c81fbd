/*
 * Filters devices by the OS name in DB_DeviceInfoEx, which setServerSideQueryData outer-joins on
 * the device key. The include and exclude clauses come from listWhereString over OSName.
 * getSibling and getWrapper tie this criteria to OSNameComparisonCriteria and to its wizard
 * wrapper.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Devices by operating system name (DB_DeviceInfoEx.OSName).
 */
public class OperatingSystemCriteria extends CriteriaDataObject {
    static final long serialVersionUID = -4575414508474580014L;

    public void setServerSideQueryData() {
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "DB_DeviceInfoEx", "devices.deviceKey = DB_DeviceInfoEx.deviceKey"));
    }

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("DB_DeviceInfoEx.OSName", true, true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("DB_DeviceInfoEx.OSName", false, true);
    }

    public Class getSibling() {
        return OSNameComparisonCriteria.class;
    }

    public CriteriaWrapper getWrapper() {
        return new OperatingSystemCriteriaWrapper(this);
    }
}
