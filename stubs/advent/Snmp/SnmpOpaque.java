// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpOpaque extends SnmpVar {
    public SnmpOpaque(String value) { super(new org.snmp4j.smi.Opaque(value.getBytes())); }
}
