package com.hp.mx.core.objectmodel;

import java.io.Serializable;

/**
 * One attribute name with one value, and the value's position in the list it was taken from.
 */
public class MxNameValuePair implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String myName;
    private final String myValue;
    /**
     * Stays 0 until setIndex is called.
     */
    private int myIndex = 0;

    public MxNameValuePair(String name, String value)
    {
        myName = name;
        myValue = value;
    }

    public String getName() { return myName; }

    public String getValue() { return myValue; }

    /** The position of the value among the values listed with it. */
    public int getIndex() { return myIndex; }

    public void setIndex(int index) { myIndex = index; }

    /**
     * A null name or value prints as "null", e.g. "size=null".
     */
    public String toString() { return myName + "=" + myValue; }
}
