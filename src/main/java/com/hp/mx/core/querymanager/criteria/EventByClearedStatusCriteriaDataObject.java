/*
 * Filters events by numeric notices.State values written unquoted, each parsed as a long.
 * Including ORs the equalities, and excluding ANDs the inequalities.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events by their cleared state (notices.State).
 */
public class EventByClearedStatusCriteriaDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 3392840739770601906L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("notices.State", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("notices.State", false, false);
    }
}
