package com.hp.clustermonitor.identification;

import java.util.Vector;

/**
 * A member node of a cluster as an identification algorithm found it: its
 * name and its addresses.
 */
public class CommonClusterMember
{
    private String memberName;
    /**
     * Addresses keep the order they were added in, and a repeated address is stored again.
     */
    private Vector memberAddresses = new Vector();

    public CommonClusterMember(String memberName)
    {
        this.memberName = memberName;
    }

    public String getMemberName()
    {
        return memberName;
    }

    public void addMemberAddress(String address)
    {
        memberAddresses.addElement(address);
    }

    /**
     * Returns the live Vector, so a caller's changes alter this member.
     */
    public Vector getMemberAddresses()
    {
        return memberAddresses;
    }
}
