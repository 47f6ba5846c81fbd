/*
 * Applies the inherited name comparisons to devContainerAndRole.EnclosureName instead of
 * devices.Name. It joins that table so the rewritten column is available.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Comparison form of the enclosure criteria: the name comparisons of DeviceComparisonCriteria applied to
 * devContainerAndRole.EnclosureName.
 */
public class DeviceByEnclosureComparisonCriteria extends DeviceComparisonCriteria {
    static final long serialVersionUID = -4123859950312742870L;

    /**
     * The left outer join keeps devices that have no devContainerAndRole row. Their EnclosureName
     * is NULL, so name comparisons on them are not true.
     */
    public void setServerSideQueryData() {
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "devContainerAndRole",
                                             "devContainerAndRole.devicekey = devices.DeviceKey"));
    }

    public String getIncludeWhereString(Locale localeToUse) {
        // Only the exact text lower(devices.Name) is rewritten, so the comparison fragment must
        // use that form to be retargeted.
        return super.getIncludeWhereString(localeToUse).replace("lower(devices.Name)", "lower(devContainerAndRole.EnclosureName)");
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return super.getExcludeWhereString(localeToUse).replace("lower(devices.Name)", "lower(devContainerAndRole.EnclosureName)");
    }

    /**
     * The list criteria that the wizard switches to from this comparison form.
     */
    public Class getSibling() {
        return DeviceByEnclosureDataObject.class;
    }

    public CriteriaWrapper getWrapper() {
        return new DeviceByEnclosureCriteriaWrapper(this);
    }
}
