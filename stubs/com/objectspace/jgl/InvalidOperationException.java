// Replacement of the unavailable com.objectspace.jgl collections, on java.util.
package com.objectspace.jgl;

/** Thrown when an element is taken from an empty container. */
public class InvalidOperationException extends RuntimeException {
    public InvalidOperationException(String message) { super(message); }
}
