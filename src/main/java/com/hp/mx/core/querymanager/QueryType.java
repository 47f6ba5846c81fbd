/*
 * A fixed set of three query kinds that compare by ordinal. A copy read back through
 * deserialization is a new object but still equals the matching constant.
 */
package com.hp.mx.core.querymanager;

import java.io.Serializable;

/**
 * The kind of objects a query returns: devices, events (alerts) or clusters. The ordinal is stored
 * with each query.
 */
public final class QueryType implements Serializable {
    static final long serialVersionUID = -2623706010564934720L;

    public static final QueryType DEVICE = new QueryType("Device", 0);
    public static final QueryType EVENT = new QueryType("Event", 1);
    public static final QueryType CLUSTER = new QueryType("Cluster", 2);

    /**
     * The array order must match the ordinals, since getByOrdinal indexes into it.
     */
    private static final QueryType[] ALL = { DEVICE, EVENT, CLUSTER };

    private final String myLabel;
    private final int myOrdinal;

    private QueryType(String label, int ordinal) {
        myLabel = label;
        myOrdinal = ordinal;
    }

    public int getOrdinal() {
        return myOrdinal;
    }

    public static QueryType getByOrdinal(int ordinal) {
        // Ordinals 0 to 2 give DEVICE, EVENT and CLUSTER; any other stored value throws
        // ArrayIndexOutOfBoundsException.
        return ALL[ordinal];
    }

    public boolean equals(Object o) {
        return (o instanceof QueryType) && ((QueryType) o).myOrdinal == myOrdinal;
    }

    public int hashCode() {
        return myOrdinal;
    }

    public String toString() {
        return myLabel;
    }
}
