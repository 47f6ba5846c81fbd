// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpCounter extends SnmpVar {
    public SnmpCounter(long value) { super(new org.snmp4j.smi.Counter32(value)); }
}
