// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

import java.util.Iterator;
import java.util.Vector;

/** A CIM class definition: its name, superclass and properties (key ones marked). */
public class CIMClass implements java.io.Serializable {
    private final String name;
    private final String superClass;
    private final Vector properties = new Vector();

    public CIMClass(String name, String superClass) { this.name = name; this.superClass = superClass; }
    public String getName() { return name; }
    public String getSuperClass() { return superClass; }
    public Vector getProperties() { return properties; }
    public String toString() {
        StringBuilder s = new StringBuilder("class " + name + (superClass != null ? " : " + superClass : "") + " {\n");
        for (Iterator i = properties.iterator(); i.hasNext();) {
            CIMProperty p = (CIMProperty)i.next();
            s.append(p.isKey() ? "   [Key] " : "   ").append(p.getValue() == null ? "" : p.getValue().getType() + " ").append(p.getName()).append(";\n");
        }
        return s.append("};").toString();
    }
}
