/*
 * Defines the two filter operators as fixed instances that compare by name, so an operator read
 * back by deserialization still equals its constant. matches lowercases both sides and then picks
 * a substring test or a whole-string test.
 */
package com.hp.mx.core.toolmanager.filter;

import java.io.Serializable;

/** How a filter compares an attribute with its value. */
public final class MxFilterOperator_t implements Serializable {

    static final long serialVersionUID = 1L;

    public static final MxFilterOperator_t OPERATOR_EQUALS = new MxFilterOperator_t("equals");
    public static final MxFilterOperator_t OPERATOR_INCLUDES = new MxFilterOperator_t("includes");

    private final String myName;

    private MxFilterOperator_t(String name) {
        myName = name;
    }

    /** True when the attribute value passes this operator for the filter value (case-insensitive). */
    public boolean matches(String attributeValue, String filterValue) {
        // A missing value on either side never matches.
        if (attributeValue == null || filterValue == null) {
            return false;
        }
        String a = attributeValue.toLowerCase();
        String f = filterValue.toLowerCase();
        // Any operator other than includes compares whole strings: "Server01" includes "server"
        // but does not equal it.
        return equals(OPERATOR_INCLUDES) ? a.indexOf(f) >= 0 : a.equals(f);
    }

    public boolean equals(Object o) {
        return o instanceof MxFilterOperator_t && ((MxFilterOperator_t) o).myName.equals(myName);
    }

    public int hashCode() {
        return myName.hashCode();
    }

    public String toString() {
        return myName;
    }
}
