// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

public class Counter64 extends org.snmp4j.smi.Counter64 implements Variable {
    public Counter64(long value) { super(value); }
    public Object clone() { return new Counter64(getValue()); }
}
