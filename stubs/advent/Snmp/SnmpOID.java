// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar {
    /** @param value dotted numbers, e.g. 1.3.6.1 */
    public SnmpOID(String value) { super(new OID(value)); }
}
