/*
 * Matches devices whose DeviceKey is the ClusterDeviceKey of a clusterInfo row with one of the
 * chosen ClusterType values. The values go into the SQL unquoted, so each must parse as a long or
 * a NumberFormatException is thrown.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Clusters by cluster type (clusterInfo.ClusterType).
 */
public class ClusterTypeDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 1025484566475613847L;

    public String getIncludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select ClusterDeviceKey from clusterInfo", "ClusterType", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select ClusterDeviceKey from clusterInfo", "ClusterType", false, false);
    }
}
