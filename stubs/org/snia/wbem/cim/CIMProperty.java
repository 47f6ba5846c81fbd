// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

/** A named value of an instance or class; key properties name the instance. */
public class CIMProperty implements java.io.Serializable {
    private final String name;
    private CIMValue value;
    private boolean key;

    public CIMProperty(String name, CIMValue value) { this.name = name; this.value = value; }
    public String getName() { return name; }
    public CIMValue getValue() { return value; }
    public void setValue(CIMValue value) { this.value = value; }
    public boolean isKey() { return key; }
    public void setKey(boolean key) { this.key = key; }
    public String toString() { return name + " = " + value; }
}
