package com.hp.mx.core.querymanager.criteria;

/** The wizard wrapper of the DeviceByRack criteria and their comparison siblings. */
public class DeviceByRackCriteriaWrapper extends CriteriaWrapper {
    /**
     * Takes the DeviceByRack criteria or one of its comparison siblings.
     */
    public DeviceByRackCriteriaWrapper(CriteriaDataObject criteria) {
        super(criteria);
    }
}
