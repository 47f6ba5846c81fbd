/*
 * Applies the inherited name comparisons to devContainerAndRole.RackName instead of devices.Name.
 * It joins that table so the rewritten column is available.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Comparison form of the rack criteria: the name comparisons of DeviceComparisonCriteria applied to
 * devContainerAndRole.RackName.
 */
public class DeviceByRackComparisonCriteria extends DeviceComparisonCriteria {
    static final long serialVersionUID = 2957385109843620981L;

    /**
     * The left outer join keeps devices without a devContainerAndRole row. Their RackName is NULL,
     * so comparisons on it are not true.
     */
    public void setServerSideQueryData() {
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "devContainerAndRole",
                                             "devContainerAndRole.devicekey = devices.DeviceKey"));
    }

    public String getIncludeWhereString(Locale localeToUse) {
        // Only the exact text lower(devices.Name) is rewritten into the rack column.
        return super.getIncludeWhereString(localeToUse).replace("lower(devices.Name)", "lower(devContainerAndRole.RackName)");
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return super.getExcludeWhereString(localeToUse).replace("lower(devices.Name)", "lower(devContainerAndRole.RackName)");
    }

    /**
     * The list criteria that the wizard switches to from this comparison form.
     */
    public Class getSibling() {
        return DeviceByRackDataObject.class;
    }

    public CriteriaWrapper getWrapper() {
        return new DeviceByRackCriteriaWrapper(this);
    }
}
