// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

/** NULL, or one of the exception values noSuchObject, noSuchInstance and endOfMibView. */
public class Null extends org.snmp4j.smi.Null implements Variable {
    public Null(int syntax) { super(syntax); }
    public Object clone() { return new Null(getSyntax()); }
}
