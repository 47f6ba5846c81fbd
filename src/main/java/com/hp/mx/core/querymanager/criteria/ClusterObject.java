/*
 * Holds one cluster's name, device key, type and product id and name as a value in the cluster
 * name selection tree. It displays as its name, and equality and hashing use only the device key.
 */
package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;

/**
 * A cluster as a value of the cluster name selection tree.
 */
public class ClusterObject implements Serializable {
    static final long serialVersionUID = 2137530018730151276L;

    private String myClusterName;
    private Integer myClusterDeviceKey;
    private Integer myClusterType;
    private String myClusterProdId;
    private String myClusterProdName;

    public ClusterObject(String clusterName, Integer clusterDeviceKey, Integer clusterType,
                         String clusterProdId, String clusterProdName) {
        myClusterName = clusterName;
        myClusterDeviceKey = clusterDeviceKey;
        myClusterType = clusterType;
        myClusterProdId = clusterProdId;
        myClusterProdName = clusterProdName;
    }

    /**
     * Two clusters with different names but the same device key are equal, and each key must be
     * non-null because equals and hashCode call methods on it directly.
     */
    public boolean equals(Object o) {
        return (o instanceof ClusterObject) && ((ClusterObject) o).myClusterDeviceKey.equals(myClusterDeviceKey);
    }

    public int hashCode() {
        return myClusterDeviceKey.hashCode();
    }

    public String toString() {
        return myClusterName;
    }
}
