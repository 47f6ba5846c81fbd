// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;
import org.snia.wbemcmd.xml.CIMXml;

/** An instance of a CIM class: its class name and properties. */
public class CIMInstance implements java.io.Serializable {
    private String className;
    private Vector properties = new Vector();

    public CIMInstance() {}
    public CIMInstance(String className) { this.className = className; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    /** the properties (CIMProperty) */
    public Vector getProperties() { return properties; }
    /** the property of that name, ignoring case, or null */
    public CIMProperty getProperty(String name) {
        for (Iterator i = properties.iterator(); i.hasNext();) {
            CIMProperty p = (CIMProperty)i.next();
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
    public void setProperty(String name, CIMValue value) {
        CIMProperty p = getProperty(name);
        if (p != null) p.setValue(value);
        else properties.addElement(new CIMProperty(name, value));
    }
    public void addProperty(CIMProperty p) { properties.addElement(p); }
    /** the path naming this instance by its key properties */
    public CIMObjectPath getObjectPath() {
        CIMObjectPath op = new CIMObjectPath(className);
        for (Iterator i = properties.iterator(); i.hasNext();) {
            CIMProperty p = (CIMProperty)i.next();
            if (p.isKey()) op.addKey(p.getName(), p.getValue());
        }
        return op;
    }
    /** the instance as a CIM-XML INSTANCE element */
    public String toXml() throws MalformedURLException {
        StringBuilder s = new StringBuilder();
        CIMXml.instance(s, this);
        return s.toString();
    }
    public String toString() {
        StringBuilder s = new StringBuilder("instance of " + className + " {\n");
        for (Iterator i = properties.iterator(); i.hasNext();) s.append("   ").append(i.next()).append(";\n");
        return s.append("};").toString();
    }
}
