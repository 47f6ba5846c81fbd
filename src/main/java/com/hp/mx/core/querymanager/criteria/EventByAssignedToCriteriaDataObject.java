/*
 * Filters events by notices.AssignedTo user names, quoted and SQL-escaped. Including ORs the
 * equalities, and excluding ANDs the inequalities, so all listed users are left out.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events by the user they are assigned to (notices.AssignedTo).
 */
public class EventByAssignedToCriteriaDataObject extends CriteriaDataObject {
    static final long serialVersionUID = -4086630546807490792L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("notices.AssignedTo", true, true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("notices.AssignedTo", false, true);
    }
}
