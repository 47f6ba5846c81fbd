// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpString extends SnmpVar {
    public SnmpString(String value) { super(new org.snmp4j.smi.OctetString(value)); }
}
