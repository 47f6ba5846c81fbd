/*
 * Criteria for all events; the include and exclude WHERE fragments are both empty strings whatever
 * locale is asked.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * All events: adds no condition.
 */
public class AllEventTypeCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 4127104752481571486L;

    public String getIncludeWhereString(Locale localeToUse) {
        return "";
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return "";
    }
}
