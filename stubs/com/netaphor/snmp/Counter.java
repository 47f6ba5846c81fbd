// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import org.snmp4j.asn1.BER;

public class Counter extends UnsignedInteger32 {
    public Counter(long value) { super(value); }
    public int getSyntax() { return BER.COUNTER32; }
    public Object clone() { return new Counter(getValue()); }
}
