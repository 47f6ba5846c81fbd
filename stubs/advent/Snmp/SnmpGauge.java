// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpGauge extends SnmpVar {
    public SnmpGauge(long value) { super(new org.snmp4j.smi.Gauge32(value)); }
}
