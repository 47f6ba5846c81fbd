/*
 * Immutable name and value of one environment variable, compared by both fields and hashed by
 * name.
 */
package com.hp.mx.core.toolmanager;

import java.io.Serializable;

/** A variable set in the environment of a command tool. */
public class MxEnvironmentVariable implements Serializable {

    static final long serialVersionUID = 1L;

    private final String myName;
    private final String myValue;

    public MxEnvironmentVariable(String name, String value) {
        myName = name;
        myValue = value;
    }

    public String getName() { return myName; }
    public String getValue() { return myValue; }

    public boolean equals(Object o) {
        // String.valueOf turns null into "null", so a null name equals a name spelled "null", and
        // two null values match.
        return o instanceof MxEnvironmentVariable && String.valueOf(myName).equals(String.valueOf(((MxEnvironmentVariable) o).myName))
            && String.valueOf(myValue).equals(String.valueOf(((MxEnvironmentVariable) o).myValue));
    }

    /**
     * Hashing the name alone stays consistent with equals, since equal variables share names.
     */
    public int hashCode() {
        return String.valueOf(myName).hashCode();
    }
}
