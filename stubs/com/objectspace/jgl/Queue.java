// Replacement of the unavailable com.objectspace.jgl collections, on java.util.
package com.objectspace.jgl;

import java.util.LinkedList;

/** First-in first-out queue: add and push append at the back, pop takes from the front. */
public class Queue implements java.io.Serializable {
    private final LinkedList list = new LinkedList();

    public synchronized Object add(Object o) { list.addLast(o); return null; }
    public synchronized void push(Object o) { list.addLast(o); }
    public synchronized Object pop() {
        if (list.isEmpty()) throw new InvalidOperationException("Queue is empty");
        return list.removeFirst();
    }
    public synchronized int size() { return list.size(); }
    public synchronized boolean isEmpty() { return list.isEmpty(); }
}
