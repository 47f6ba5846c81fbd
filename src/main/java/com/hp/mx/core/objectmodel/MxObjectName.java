package com.hp.mx.core.objectmodel;

import java.io.Serializable;

/**
 * The name of an object in the object model. Subclasses check their own name rules before they
 * call the constructor; two names are equal when they are of the same class and spell the same.
 */
public class MxObjectName implements Serializable, Comparable, Cloneable
{
    static final long serialVersionUID = 1L;

    private final String myName;

    public MxObjectName(String name)
    {
        myName = name;
    }

    public MxObjectName(MxObjectName name)
    {
        // The copy is always a plain MxObjectName, so it is not equal to a subclass name it was
        // copied from.
        myName = name.myName;
    }

    public String toString() { return myName; }

    public boolean equals(Object obj)
    {
        // Comparing classes rather than using instanceof keeps same-spelled names of different
        // subclasses apart as map keys.
        return obj != null && obj.getClass() == getClass()
            && (myName == null ? ((MxObjectName) obj).myName == null : myName.equals(((MxObjectName) obj).myName));
    }

    public int hashCode() { return myName == null ? 0 : myName.hashCode(); }

    public int compareTo(Object obj)
    {
        // A null name sorts as the text "null". The class is ignored here, unlike in equals.
        String other = String.valueOf(((MxObjectName) obj).myName);
        return String.valueOf(myName).compareTo(other);
    }

    public Object clone()
    {
        try {
            // A shallow clone is enough, since the only field is an immutable String.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
