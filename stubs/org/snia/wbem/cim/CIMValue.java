// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

import java.math.BigInteger;
import java.util.Vector;

/**
 * A typed CIM value. The Java value is a String, Boolean, Integer (sint8-32, uint8-16), Long (uint32, sint64),
 * BigInteger (uint64), Float, Double, Character, CIMDateTime, CIMObjectPath (reference), an embedded CIMInstance
 * or CIMClass, or a Vector of these for an array, which prints as [a, b].
 */
public class CIMValue implements java.io.Serializable {
    private final Object value;
    private final String type;

    public CIMValue(Object value) { this(value, null); }
    /** @param type the CIM type name (string, uint16, reference, ...); null takes it from the value */
    public CIMValue(Object value, String type) {
        this.value = value;
        this.type = type != null ? type : typeOf(value instanceof Vector && !((Vector)value).isEmpty() ? ((Vector)value).get(0) : value);
    }
    public Object getValue() { return value; }
    public String getType() { return type; }
    public String toString() { return String.valueOf(value); }

    static String typeOf(Object v) {
        if (v instanceof Boolean) return "boolean";
        if (v instanceof Byte) return "sint8";
        if (v instanceof Short) return "sint16";
        if (v instanceof Integer) return "sint32";
        if (v instanceof Long) return "sint64";
        if (v instanceof BigInteger) return "uint64";
        if (v instanceof Float) return "real32";
        if (v instanceof Double) return "real64";
        if (v instanceof Character) return "char16";
        if (v instanceof CIMDateTime) return "datetime";
        if (v instanceof CIMObjectPath) return "reference";
        return "string";
    }
}
