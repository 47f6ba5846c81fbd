// Replacement of the unavailable com.objectspace.jgl collections, on java.util.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.LinkedList;

/** Double-ended queue; elements() runs from front to back. */
public class Deque implements java.io.Serializable {
    private final LinkedList list = new LinkedList();

    public synchronized void pushFront(Object o) { list.addFirst(o); }
    public synchronized Object popBack() {
        if (list.isEmpty()) throw new InvalidOperationException("Deque is empty");
        return list.removeLast();
    }
    public synchronized int size() { return list.size(); }
    public synchronized Enumeration elements() { return java.util.Collections.enumeration(new LinkedList(list)); }
}
