/*
 * Filters events by numeric severity values written unquoted, each parsed as a long. For example,
 * excluding 1 and 2 gives "notices.Severity != 1 AND notices.Severity != 2".
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events by severity (notices.Severity).
 */
public class ESCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 2747817921866755676L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("notices.Severity", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("notices.Severity", false, false);
    }
}
