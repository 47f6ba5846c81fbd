package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;

/**
 * How the values of a criteria are entered: picked from a list, or typed as comparison text.
 */
public final class CriteriaInputType implements Serializable {
    static final long serialVersionUID = 8030829283413946047L;

    public static final CriteriaInputType LIST = new CriteriaInputType(0);
    public static final CriteriaInputType TEXT = new CriteriaInputType(1);

    private final int myId;

    /**
     * Only LIST and TEXT are built here; equality goes by id, so compare with equals, since a
     * deserialized copy is a different object.
     */
    private CriteriaInputType(int id) {
        myId = id;
    }

    public boolean equals(Object o) {
        return (o instanceof CriteriaInputType) && ((CriteriaInputType) o).myId == myId;
    }

    public int hashCode() {
        return myId;
    }
}
