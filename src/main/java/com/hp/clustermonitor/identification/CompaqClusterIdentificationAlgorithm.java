/*
 * Declares the queries a cluster identification algorithm answers: whether a device is a cluster
 * or a cluster member, then that cluster's name, type, addresses, vendor, product details and
 * member names.
 */
package com.hp.clustermonitor.identification;

import com.hp.mx.core.nodemanager.Device;

import java.util.Vector;

public interface CompaqClusterIdentificationAlgorithm
{

    public boolean isThisACluster( Device clusterDevice );

    public String getClusterName();

    public Integer getClusterType();

    public Vector getClusterIpAddresses();

    public String getClusterVendor();

    public String getClusterProdName();

    public String getClusterProdId();

    public String getDescription();

    public String getClusterDvUrlType();

    public String getNodeDvUrlType();

    public boolean isThisAMember( Device clusterDevice );

    public Vector getMemberNames();

    /**
     * CpqClusterIdentification ignores memberName and returns the same vector each time, which it
     * never fills.
     */
    public Vector getMemberAddresses( String memberName );
}
