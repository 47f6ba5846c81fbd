// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

public class Integer32 extends org.snmp4j.smi.Integer32 implements Variable {
    public Integer32(int value) { super(value); }
    public Object clone() { return new Integer32(getValue()); }
}
