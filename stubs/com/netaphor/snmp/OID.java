// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

public class OID extends org.snmp4j.smi.OID implements Variable {
    public OID(String dotted) { super(dotted); }
    public OID(int[] subIds) { super(subIds); }
    /** number of sub-identifiers */
    public int length() { return size(); }
    public Object clone() { return new OID(getValue()); }
}
