/*
 * Filters devices on devices.OverallStatus, including or excluding the chosen status values
 * through listWhereString with the last flag false.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Devices by overall status value.
 */
public class StatusCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 621548438793367526L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("devices.OverallStatus", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("devices.OverallStatus", false, false);
    }
}
