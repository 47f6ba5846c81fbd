/*
 * Turns the name comparisons of DeviceComparisonCriteria into a filter on associated devices. A
 * device matches when device_associations pairs it, as devicekey1, with a ProductType 6 device
 * whose name satisfies the comparisons. Include and exclude fragments are each wrapped this way.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Comparison form of the cluster association criteria: the devices associated with the
 * clusters whose names match the comparisons.
 */
public class DeviceByClusterAssocComparisonCriteria extends DeviceComparisonCriteria {
    static final long serialVersionUID = 7720938566305013424L;

    /**
     * Only the exact text lower(devices.Name) is moved onto the cluster row c; any other reference
     * in the clause stays on the outer devices row.
     */
    private static String members(String clusterClause) {
        return "devices.DeviceKey IN (select device_associations.devicekey1 from device_associations, devices c"
            + " where device_associations.devicekey2 = c.DeviceKey and c.ProductType = 6 and ("
            + clusterClause.replace("lower(devices.Name)", "lower(c.Name)") + "))";
    }

    public String getIncludeWhereString(Locale localeToUse) {
        String inc = super.getIncludeWhereString(localeToUse);
        // A blank inner clause yields "" instead of wrapping it, which would produce an empty "and
        // ()" in the sub-select. getWhereString then leaves that side out.
        return isBlank(inc) ? "" : members(inc);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        String exc = super.getExcludeWhereString(localeToUse);
        return isBlank(exc) ? "" : members(exc);
    }

    public Class getSibling() {
        return DeviceByClusterAssocCriteria.class;
    }

    public CriteriaWrapper getWrapper() {
        return new DeviceByClusterCriteriaWrapper(this);
    }
}
