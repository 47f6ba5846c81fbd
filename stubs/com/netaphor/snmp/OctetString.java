// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

public class OctetString extends org.snmp4j.smi.OctetString implements Variable {
    public OctetString(byte[] value) { super(value); }
    public OctetString(String value) { super(value); }
    public OctetString(org.snmp4j.smi.OctetString other) { super(other); }
    public Object clone() { return new OctetString(getValue()); }
}
