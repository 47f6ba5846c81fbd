/*
 * Builds exactly the same clauses as StatusCriteria, on devices.OverallStatus through
 * listWhereString with the last flag false; only the class differs.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Clusters by overall status value.
 */
public class StatusValueCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 3193319281185820132L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("devices.OverallStatus", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("devices.OverallStatus", false, false);
    }
}
