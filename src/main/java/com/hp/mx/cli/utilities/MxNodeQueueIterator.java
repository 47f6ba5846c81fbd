/*
 * Wraps the queue's list iterator, so iteration follows insertion order and remove() deletes the
 * current entry from the queue itself.
 */
package com.hp.mx.cli.utilities;

import java.util.Iterator;

/**
 * Iterates the MxQueueNode entries of an MxNodeQueue in order.
 */
public class MxNodeQueueIterator implements Iterator {
    private final Iterator myIterator;

    MxNodeQueueIterator(Iterator iterator) {
        myIterator = iterator;
    }

    public boolean hasNext() {
        return myIterator.hasNext();
    }

    public Object next() {
        return myIterator.next();
    }

    public void remove() {
        myIterator.remove();
    }
}
