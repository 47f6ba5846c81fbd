// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import java.net.InetAddress;

public class IpAddress extends org.snmp4j.smi.IpAddress implements Variable {
    public IpAddress(InetAddress address) { super(address); }
    public IpAddress(String address) { super(address); }
    public Object clone() { return new IpAddress(getInetAddress()); }
}
