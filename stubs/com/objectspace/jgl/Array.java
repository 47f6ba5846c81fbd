// Replacement of the unavailable com.objectspace.jgl collections, on java.util.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/** Growable array; Array(n) holds n null elements. */
public class Array implements java.io.Serializable {
    private final ArrayList list;

    public Array(int size) {
        list = new ArrayList(size);
        for (int i = 0; i < size; i++) list.add(null);
    }
    public synchronized Enumeration elements() { return java.util.Collections.enumeration(new ArrayList(list)); }
}
