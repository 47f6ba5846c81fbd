package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * All clusters: adds no condition beyond the cluster query's own.
 */
public class AllClusterCriteria extends CriteriaDataObject {
    static final long serialVersionUID = -1142142347007936081L;

    public String getIncludeWhereString(Locale localeToUse) {
        // An empty fragment makes getWhereString add nothing, in either mode.
        return "";
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return "";
    }
}
