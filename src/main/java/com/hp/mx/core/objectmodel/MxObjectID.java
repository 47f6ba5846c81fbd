/*
 * Identifier for stored objects that may hold a GUID, a name or both. Equality, ordering and the
 * plain string form all prefer the GUID and fall back to the name. IDs can be changed through
 * their setters, and the copy constructor and clone share the GUID and name objects with the
 * source instead of duplicating them.
 */
package com.hp.mx.core.objectmodel;

import java.io.Serializable;

/**
 * Identifies an object by its GUID, by its name, or by both. Two IDs are equal when both have
 * GUIDs and these match, or else when their names match.
 */
public class MxObjectID implements Serializable, Comparable, Cloneable
{
    static final long serialVersionUID = 1L;

    private MxGUID myGUID;
    private MxObjectName myName;

    public MxObjectID(MxGUID guid)
    {
        myGUID = guid;
    }

    public MxObjectID(MxObjectName name)
    {
        myName = name;
    }

    public MxObjectID(MxObjectName name, MxGUID guid)
    {
        myName = name;
        myGUID = guid;
    }

    /**
     * An ID with a new GUID for the object, using the given key as the GUID's key.
     */
    public MxObjectID(MxIdentifiable object, int key)
    {
        myGUID = MxGUID.getNewInstance(object, key);
    }

    public MxObjectID(MxObjectID id)
    {
        myGUID = id.myGUID;
        myName = id.myName;
    }

    public MxGUID getGUID() { return myGUID; }

    /**
     * @return the key of the GUID (a device's database key for a node), 0 for an ID without GUID
     */
    public int getKey() { return myGUID == null ? 0 : myGUID.getKey(); }

    public void setGUID(MxGUID guid) { myGUID = guid; }

    public MxObjectName getObjectName() { return myName; }

    public void setObjectName(MxObjectName name) { myName = name; }

    /**
     * The form used in trace and log lines: the name, then the GUID in brackets.
     */
    public String logString()
    {
        StringBuffer sb = new StringBuffer();
        if (myName != null) sb.append(myName);
        // Name n with GUID g gives "n [g]", a GUID alone gives "[g]", and an ID with neither gives
        // an empty string.
        if (myGUID != null) sb.append(myName != null ? " [" : "[").append(myGUID).append(']');
        return sb.toString();
    }

    public String toString()
    {
        // An ID with neither a GUID nor a name yields "null".
        return myGUID != null ? myGUID.toString() : String.valueOf(myName);
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof MxObjectID)) return false;
        MxObjectID other = (MxObjectID) obj;
        if (myGUID != null && other.myGUID != null) return myGUID.equals(other.myGUID);
        // When either side lacks a GUID the names decide. Two distinct IDs without names are never
        // equal, even when one has a GUID.
        return myName != null && myName.equals(other.myName);
    }

    public int hashCode()
    {
        // Equal IDs may share only a GUID or only a name, so neither can serve as the hash.
        return 0;
    }

    public int compareTo(Object obj)
    {
        MxObjectID other = (MxObjectID) obj;
        if (myGUID != null && other.myGUID != null) return myGUID.compareTo(other.myGUID);
        // Any ID with a GUID sorts before every ID without one, and all IDs with neither a GUID
        // nor a name compare as equal.
        if (myGUID != null) return -1;
        if (other.myGUID != null) return 1;
        if (myName == null) return other.myName == null ? 0 : -1;
        return other.myName == null ? 1 : myName.compareTo(other.myName);
    }

    public Object clone()
    {
        return new MxObjectID(this);
    }
}
