/*
 * Filters events by numeric notices.NoticeType values written unquoted, each parsed as a long.
 * Including ORs the equalities, and excluding ANDs the inequalities.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events by alert type (notices.NoticeType).
 */
public class EventTypeCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 4569718028994182776L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("notices.NoticeType", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("notices.NoticeType", false, false);
    }
}
