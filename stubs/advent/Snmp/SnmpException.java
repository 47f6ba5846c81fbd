// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

public class SnmpException extends Exception {
    public SnmpException(String message) { super(message); }
}
