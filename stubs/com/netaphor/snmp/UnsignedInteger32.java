// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import java.io.IOException;
import java.io.OutputStream;
import org.snmp4j.asn1.BER;

/** Unsigned 32-bit value; Counter, Gauge and TimeTicks differ only in their syntax tag. */
public class UnsignedInteger32 extends org.snmp4j.smi.UnsignedInteger32 implements Variable {
    public UnsignedInteger32(long value) { super(value); }
    public void encodeBER(OutputStream os) throws IOException { BER.encodeUnsignedInteger(os, (byte)getSyntax(), getValue()); }
    public Object clone() { return new UnsignedInteger32(getValue()); }
}
