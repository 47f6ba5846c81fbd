// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import java.util.Vector;

/** A TRAP-TYPE definition of a MIB module. */
public class MibTrap {
    public String name, moduleName, enterpriseString, description, reference;
    public String msgFormatString, mapleType, mapleCategory, mapleSeverity, ruleHandler, noticeHandler, trapEnable;
    public SnmpOID enterprise;
    /** the specific trap number */
    public Integer value;
    /** names of the variables the trap carries */
    public Vector variables;
}
