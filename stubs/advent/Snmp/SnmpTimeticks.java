// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpTimeticks extends SnmpVar {
    public SnmpTimeticks(long value) { super(new org.snmp4j.smi.TimeTicks(value)); }
}
