/*
 * A fixed set of ten modes, each an id and an English label. The ids run 0 to 9 and double as
 * indexes into ALL, so getByID is a plain array lookup and getComparisonOperationMap lists every
 * mode from index 2 on. Equality and hashing go by id only.
 */
package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * How a criteria value is applied. List criteria include (0) or exclude (1) the listed values;
 * comparison values use the even ids to include and the odd ids to exclude: 2/3 contains,
 * 4/5 starts with, 6/7 ends with, 8/9 equals.
 */
public final class OperationMode implements Serializable {
    static final long serialVersionUID = -1393466546300313180L;

    public static final OperationMode INCLUDE = new OperationMode(0, "is");
    public static final OperationMode EXCLUDE = new OperationMode(1, "is not");
    public static final OperationMode CONTAINS = new OperationMode(2, "contains");
    public static final OperationMode NOT_CONTAINS = new OperationMode(3, "does not contain");
    public static final OperationMode STARTS_WITH = new OperationMode(4, "starts with");
    public static final OperationMode NOT_STARTS_WITH = new OperationMode(5, "does not start with");
    public static final OperationMode ENDS_WITH = new OperationMode(6, "ends with");
    public static final OperationMode NOT_ENDS_WITH = new OperationMode(7, "does not end with");
    public static final OperationMode EQUALS = new OperationMode(8, "is equal to");
    public static final OperationMode NOT_EQUALS = new OperationMode(9, "is not equal to");

    /**
     * Must stay in id order: getByID(id) returns ALL[id], so swapping two entries would map an id
     * to the wrong mode.
     */
    private static final OperationMode[] ALL = { INCLUDE, EXCLUDE, CONTAINS, NOT_CONTAINS, STARTS_WITH,
        NOT_STARTS_WITH, ENDS_WITH, NOT_ENDS_WITH, EQUALS, NOT_EQUALS };

    private final int myId;
    private final String myLabel;

    private OperationMode(int id, String label) {
        myId = id;
        myLabel = label;
    }

    public int getID() {
        return myId;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an id below 0 or above 9.
     */
    public static OperationMode getByID(int id) {
        return ALL[id];
    }

    /** The comparison modes, id to label. */
    public static Map getComparisonOperationMap(Locale locale) {
        // Insertion order is kept, so the map runs from 2 "contains", 3 "does not contain" through
        // to 9 "is not equal to".
        Map map = new LinkedHashMap();
        for (int i = 2; i < ALL.length; i++) {
            map.put(new Integer(ALL[i].myId), ALL[i].myLabel);
        }
        return map;
    }

    /**
     * Compares ids rather than identity, because deserializing creates a new instance that ==
     * would not match to the constant.
     */
    public boolean equals(Object o) {
        return (o instanceof OperationMode) && ((OperationMode) o).myId == myId;
    }

    public int hashCode() {
        return myId;
    }

    public String toString() {
        return myLabel;
    }
}
