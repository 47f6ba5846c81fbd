package com.hp.mx.core.querymanager.criteria;

/** The wizard wrapper of the Device criteria and their comparison siblings. */
public class DeviceCriteriaWrapper extends CriteriaWrapper {
    /**
     * Takes the Device criteria or one of their comparison siblings.
     */
    public DeviceCriteriaWrapper(CriteriaDataObject criteria) {
        super(criteria);
    }
}
