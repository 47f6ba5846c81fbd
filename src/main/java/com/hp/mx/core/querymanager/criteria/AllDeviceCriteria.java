/*
 * Criteria for all devices; the include and exclude WHERE fragments are both empty strings for
 * every locale.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * All devices: adds no condition.
 */
public class AllDeviceCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 837931631996764079L;

    public String getIncludeWhereString(Locale localeToUse) {
        return "";
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return "";
    }
}
