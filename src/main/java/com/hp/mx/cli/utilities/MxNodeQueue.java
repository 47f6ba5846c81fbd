package com.hp.mx.cli.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes a command acts on, in the order they were given.
 */
public class MxNodeQueue {
    /**
     * Entries are MxQueueNode instances, in insertion order; duplicates are kept.
     */
    private final List myNodes = new ArrayList();

    public void add(MxQueueNode node) {
        myNodes.add(node);
    }

    public boolean remove(MxQueueNode node) {
        // MxQueueNode does not override equals, so only the same instance is removed, and only its
        // first occurrence.
        return myNodes.remove(node);
    }

    public boolean isEmpty() {
        return myNodes.isEmpty();
    }

    public int size() {
        return myNodes.size();
    }

    public MxNodeQueueIterator iterator() {
        return new MxNodeQueueIterator(myNodes.iterator());
    }
}
