package com.hp.mx.core.querymanager.criteria;

/** The wizard wrapper of the DeviceByCluster criteria and their comparison siblings. */
public class DeviceByClusterCriteriaWrapper extends CriteriaWrapper {
    /**
     * Takes the DeviceByCluster criteria or one of its comparison siblings.
     */
    public DeviceByClusterCriteriaWrapper(CriteriaDataObject criteria) {
        super(criteria);
    }
}
