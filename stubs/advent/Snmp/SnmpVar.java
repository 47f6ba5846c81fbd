// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import org.snmp4j.smi.Variable;

/** An SNMP value of a MIB syntax. */
public abstract class SnmpVar implements java.io.Serializable {
    protected final Variable var;

    protected SnmpVar(Variable var) { this.var = var; }
    /** the snmp4j value, to put in a PDU */
    public Variable getVariable() { return var; }
    public String toString() { return var.toString(); }
}
