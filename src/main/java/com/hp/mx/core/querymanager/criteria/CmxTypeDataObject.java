/*
 * Matches devices by their clusterDeviceCmx CMX_TYPE through an IN or NOT IN sub-select, with
 * unquoted numeric values.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Clusters by cluster monitor resource type (clusterDeviceCmx.CMX_TYPE).
 */
public class CmxTypeDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 2244438629120566904L;

    /**
     * For values 2 and 5 this gives "devices.DeviceKey IN (select DeviceKey from clusterDeviceCmx
     * where CMX_TYPE = 2 OR CMX_TYPE = 5)".
     */
    public String getIncludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from clusterDeviceCmx", "CMX_TYPE", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from clusterDeviceCmx", "CMX_TYPE", false, false);
    }
}
