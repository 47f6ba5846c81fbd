// Replacement of the unavailable com.objectspace.jgl collections, on java.util.
package com.objectspace.jgl;

/** A test on two objects, such as a less-than ordering. */
public interface BinaryPredicate extends java.io.Serializable {
    boolean execute(Object first, Object second);
}
