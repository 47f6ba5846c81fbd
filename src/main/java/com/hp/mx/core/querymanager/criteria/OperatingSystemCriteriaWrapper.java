package com.hp.mx.core.querymanager.criteria;

/** The wizard wrapper of the OperatingSystem criteria and their comparison siblings. */
public class OperatingSystemCriteriaWrapper extends CriteriaWrapper {
    /**
     * Takes the OperatingSystem criteria or one of their comparison siblings.
     */
    public OperatingSystemCriteriaWrapper(CriteriaDataObject criteria) {
        super(criteria);
    }
}
