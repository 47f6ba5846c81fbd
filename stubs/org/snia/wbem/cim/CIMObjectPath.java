// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

import java.util.Iterator;
import java.util.Vector;

/** The name of a class, or of an instance by its class and key values, in a namespace. */
public class CIMObjectPath implements java.io.Serializable {
    private String objectName;
    private String nameSpace;
    private Vector keys = new Vector();

    public CIMObjectPath(String objectName) { this.objectName = objectName; }
    public CIMObjectPath(String objectName, String nameSpace) { this.objectName = objectName; this.nameSpace = nameSpace; }
    public CIMObjectPath(String objectName, CIMNameSpace nameSpace) { this(objectName, nameSpace == null ? null : nameSpace.getNameSpace()); }

    public String getObjectName() { return objectName; }
    public String getNameSpace() { return nameSpace; }
    public void setNameSpace(String nameSpace) { this.nameSpace = nameSpace; }
    public void setNameSpace(CIMNameSpace nameSpace) { this.nameSpace = nameSpace == null ? null : nameSpace.getNameSpace(); }
    /** the key properties (CIMProperty) */
    public Vector getKeys() { return keys; }
    public void addKey(String name, CIMValue value) {
        CIMProperty p = new CIMProperty(name, value);
        p.setKey(true);
        keys.addElement(p);
    }

    /** namespace:Class.key="value",... */
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (nameSpace != null) s.append(nameSpace).append(':');
        s.append(objectName);
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty k = (CIMProperty)keys.get(i);
            Object v = k.getValue() == null ? null : k.getValue().getValue();
            s.append(i == 0 ? '.' : ',').append(k.getName()).append('=');
            if (v instanceof String || v instanceof CIMObjectPath) s.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else s.append(v);
        }
        return s.toString();
    }
    /** Paths are equal when class names (ignoring case) and key values match; the namespace is not compared. */
    public boolean equals(Object o) {
        if (!(o instanceof CIMObjectPath)) return false;
        CIMObjectPath p = (CIMObjectPath)o;
        if (!objectName.equalsIgnoreCase(p.objectName) || keys.size() != p.keys.size()) return false;
        for (Iterator i = keys.iterator(); i.hasNext();) {
            CIMProperty k = (CIMProperty)i.next();
            CIMProperty other = null;
            for (Iterator j = p.keys.iterator(); j.hasNext();) {
                CIMProperty q = (CIMProperty)j.next();
                if (q.getName().equalsIgnoreCase(k.getName())) other = q;
            }
            if (other == null || !same(k.getValue(), other.getValue())) return false;
        }
        return true;
    }
    private static boolean same(CIMValue a, CIMValue b) {
        Object x = a == null ? null : a.getValue(), y = b == null ? null : b.getValue();
        return x instanceof CIMObjectPath ? x.equals(y) : String.valueOf(x).equals(String.valueOf(y));
    }
    public int hashCode() { return objectName.toLowerCase().hashCode() + keys.size(); }
}
