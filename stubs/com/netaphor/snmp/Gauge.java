// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import org.snmp4j.asn1.BER;

public class Gauge extends UnsignedInteger32 {
    public Gauge(long value) { super(value); }
    public int getSyntax() { return BER.GAUGE32; }
    public Object clone() { return new Gauge(getValue()); }
}
