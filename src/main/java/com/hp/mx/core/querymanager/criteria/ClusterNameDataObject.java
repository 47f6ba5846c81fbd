/*
 * Selects clusters whose devices.Name equals one of the chosen values, written as quoted,
 * SQL-escaped literals. Including ORs the equalities, and excluding ANDs the inequalities.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Clusters by name.
 */
public class ClusterNameDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 3576379687456565978L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("devices.Name", true, true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("devices.Name", false, true);
    }
}
