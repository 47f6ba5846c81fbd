/*
 * Type-safe enumeration of event kinds: five instances with fixed ordinals, compared by ordinal
 * and resolved back to those same instances on deserialization.
 */
package com.hp.mx.core.event;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The kinds of MxEvent. Values holds the instances, so a class can implement it to use them
 * unqualified.
 */
public final class MxEventType_t implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String myName;
    private final int myOrdinal;

    private MxEventType_t(String name, int ordinal)
    {
        myName = name;
        myOrdinal = ordinal;
    }

    public interface Values
    {
        MxEventType_t OBJECT_ADDED_EVENT = new MxEventType_t("OBJECT_ADDED_EVENT", 0);
        MxEventType_t OBJECT_MODIFIED_EVENT = new MxEventType_t("OBJECT_MODIFIED_EVENT", 1);
        MxEventType_t OBJECT_REMOVED_EVENT = new MxEventType_t("OBJECT_REMOVED_EVENT", 2);
        MxEventType_t OBJECT_RENAMED_EVENT = new MxEventType_t("OBJECT_RENAMED_EVENT", 3);
        MxEventType_t DATA_COLLECTION_EVENT = new MxEventType_t("DATA_COLLECTION_EVENT", 4);
    }

    public String getName() { return myName; }

    public int getOrdinal() { return myOrdinal; }

    public String toString() { return myName; }

    /**
     * Equality and hash use only the ordinal, so any copy with the same ordinal equals the
     * constant even before readResolve runs.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof MxEventType_t && ((MxEventType_t) obj).myOrdinal == myOrdinal;
    }

    public int hashCode() { return myOrdinal; }

    /** Keeps one instance per value across RMI and serialization. */
    private Object readResolve() throws ObjectStreamException
    {
        MxEventType_t[] all = { Values.OBJECT_ADDED_EVENT, Values.OBJECT_MODIFIED_EVENT,
            Values.OBJECT_REMOVED_EVENT, Values.OBJECT_RENAMED_EVENT, Values.DATA_COLLECTION_EVENT };
        // Indexes by ordinal, so the array order must match ordinals 0 to 4, and a new value needs
        // its entry at its own ordinal's position.
        return all[myOrdinal];
    }
}
