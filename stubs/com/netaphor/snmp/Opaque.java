// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import java.io.IOException;
import java.io.OutputStream;
import org.snmp4j.asn1.BER;

public class Opaque extends OctetString {
    public Opaque(byte[] value) { super(value); }
    public int getSyntax() { return BER.OPAQUE; }
    public void encodeBER(OutputStream os) throws IOException { BER.encodeString(os, BER.OPAQUE, getValue()); }
    public Object clone() { return new Opaque(getValue()); }
}
