// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpInt extends SnmpVar {
    public SnmpInt(int value) { super(new org.snmp4j.smi.Integer32(value)); }
}
