// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

import org.snmp4j.asn1.BER;

public class TimeTicks extends UnsignedInteger32 {
    public TimeTicks(long value) { super(value); }
    public int getSyntax() { return BER.TIMETICKS; }
    public Object clone() { return new TimeTicks(getValue()); }
}
