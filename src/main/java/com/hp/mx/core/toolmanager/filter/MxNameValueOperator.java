/*
 * Holds one immutable filter term and tests an attribute value against it by handing both values
 * to the operator.
 */
package com.hp.mx.core.toolmanager.filter;

import java.io.Serializable;

/** One filter term: attribute name, operator and value. */
public class MxNameValueOperator implements Serializable {

    static final long serialVersionUID = 1L;

    private final String myName;
    private final MxFilterOperator_t myOperator;
    private final String myValue;

    public MxNameValueOperator(String name, MxFilterOperator_t operator, String value) throws MxInvalidFilterException {
        // A null or empty name or a null operator is refused, wrapped as MxInvalidFilterException;
        // a null value is allowed.
        if (name == null || name.length() == 0 || operator == null) {
            throw new MxInvalidFilterException(new IllegalArgumentException("filter term needs a name and an operator"));
        }
        myName = name;
        myOperator = operator;
        myValue = value;
    }

    public String getName() { return myName; }
    public MxFilterOperator_t getOperator() { return myOperator; }
    public String getValue() { return myValue; }

    public boolean matches(String attributeValue) {
        // The node's attribute value goes first and the term's value second; when MxToolFilter
        // finds no attribute of that name, the first argument is null.
        return myOperator.matches(attributeValue, myValue);
    }

    public String toString() {
        return myName + " " + myOperator + " " + myValue;
    }
}
