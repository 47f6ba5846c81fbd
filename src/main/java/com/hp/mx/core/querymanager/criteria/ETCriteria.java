/*
 * Filters events by notices.Generated ranges. For example, "1000-2000" gives "(notices.Generated
 * BETWEEN 1000 AND 2000)", and excluding wraps all the ORed ranges in NOT (...).
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events by time: values "from-to" in milliseconds since 1970 on notices.Generated.
 */
public class ETCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 1784571739693287820L;

    public String getIncludeWhereString(Locale localeToUse) {
        return rangeWhereString("notices.Generated", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return rangeWhereString("notices.Generated", false, false);
    }
}
