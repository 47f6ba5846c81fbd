// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import java.util.Vector;

/** A node of the MIB tree: an OBJECT-TYPE or a named OID. */
public class MibNode {
    public String label, moduleName, status, description, reference, defval, tableSequence, rowName;
    public int access;
    public Vector indexNames;
    public Vector childList = new Vector();
    public Long subid;
    public MibNode parent;
    public LeafSyntax syntax;

    /** the OID of the node as dotted numbers, e.g. 1.3.6.1.2.1 */
    public String getNumberedOIDString() {
        return parent == null ? String.valueOf(subid) : parent.getNumberedOIDString() + "." + subid;
    }
}
