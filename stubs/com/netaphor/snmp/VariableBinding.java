// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import org.snmp4j.smi.SMIConstants;

/** An object identifier with its value. */
public class VariableBinding implements java.io.Serializable {
    private OID oid;
    private Variable variable;

    public VariableBinding(OID oid, Variable variable) {
        this.oid = oid;
        this.variable = variable;
    }

    /** Converts a binding received through snmp4j. */
    public VariableBinding(org.snmp4j.smi.VariableBinding vb) {
        this(new OID(vb.getOid().getValue()), toVariable(vb.getVariable()));
    }

    public OID getOID() { return oid; }
    public Variable getVariable() { return variable; }
    /** the BER tag of the value: 2 INTEGER, 4 OCTET STRING, 5 NULL, 6 OID, 64 IpAddress, 65 Counter, 66 Gauge, 67 TimeTicks... */
    public int getSyntax() { return variable == null ? SMIConstants.SYNTAX_NULL : variable.getSyntax(); }
    public org.snmp4j.smi.VariableBinding toSnmp4j() { return new org.snmp4j.smi.VariableBinding(oid, variable); }
    public String toString() { return oid + " = " + variable; }

    /** The value class of this package for an snmp4j value, chosen by its syntax. */
    public static Variable toVariable(org.snmp4j.smi.Variable v) {
        if (v == null || v instanceof Variable) return (Variable)v;
        switch (v.getSyntax()) {
            case SMIConstants.SYNTAX_INTEGER: return new Integer32(v.toInt());
            case SMIConstants.SYNTAX_OCTET_STRING: return new OctetString((org.snmp4j.smi.OctetString)v);
            case SMIConstants.SYNTAX_OPAQUE: return new Opaque(((org.snmp4j.smi.OctetString)v).getValue());
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return new OID(((org.snmp4j.smi.OID)v).getValue());
            case SMIConstants.SYNTAX_IPADDRESS: return new IpAddress(((org.snmp4j.smi.IpAddress)v).getInetAddress());
            case SMIConstants.SYNTAX_COUNTER32: return new Counter(v.toLong());
            case SMIConstants.SYNTAX_GAUGE32: return new Gauge(v.toLong());
            case SMIConstants.SYNTAX_TIMETICKS: return new TimeTicks(v.toLong());
            case SMIConstants.SYNTAX_COUNTER64: return new Counter64(v.toLong());
            default: return new Null(v.getSyntax());
        }
    }
}
