package com.hp.mx.core.querymanager.criteria;

/** The wizard wrapper of the DeviceByEnclosure criteria and their comparison siblings. */
public class DeviceByEnclosureCriteriaWrapper extends CriteriaWrapper {
    /**
     * Takes the DeviceByEnclosure criteria or one of its comparison siblings.
     */
    public DeviceByEnclosureCriteriaWrapper(CriteriaDataObject criteria) {
        super(criteria);
    }
}
