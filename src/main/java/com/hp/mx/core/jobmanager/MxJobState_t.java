/*
 * Typesafe set of seven job states, each with a number, a name and a terminal flag. Equality and
 * hashing go by the number, and deserialization maps each copy back to its shared constant.
 */
package com.hp.mx.core.jobmanager;

import java.io.Serializable;

/**
 * State of a job. COMPLETE, FAILED, CANCELLED and LAUNCHED are terminal; SOME_FAILURES means
 * part of the targets failed.
 */
public final class MxJobState_t implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * The numbers 0 to 6 equal the constants' positions in the all array, which fromValue relies
     * on.
     */
    public interface Values {
        MxJobState_t PENDING = new MxJobState_t(0, "PENDING", false);
        MxJobState_t RUNNING = new MxJobState_t(1, "RUNNING", false);
        MxJobState_t COMPLETE = new MxJobState_t(2, "COMPLETE", true);
        MxJobState_t FAILED = new MxJobState_t(3, "FAILED", true);
        MxJobState_t CANCELLED = new MxJobState_t(4, "CANCELLED", true);
        MxJobState_t LAUNCHED = new MxJobState_t(5, "LAUNCHED", true);
        MxJobState_t SOME_FAILURES = new MxJobState_t(6, "SOME_FAILURES", true);
    }

    private static final MxJobState_t[] all = {Values.PENDING, Values.RUNNING, Values.COMPLETE, Values.FAILED,
        Values.CANCELLED, Values.LAUNCHED, Values.SOME_FAILURES};

    private final int myValue;
    private final String myName;
    private final boolean myTerminal;

    private MxJobState_t(int value, String name, boolean terminal) {
        myValue = value;
        myName = name;
        myTerminal = terminal;
    }

    /**
     * Indexes the array directly, so a value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public static MxJobState_t fromValue(int value) {
        return all[value];
    }

    public int getValue() {
        return myValue;
    }

    public boolean isTerminal() {
        return myTerminal;
    }

    public boolean equals(Object o) {
        return o instanceof MxJobState_t && ((MxJobState_t) o).myValue == myValue;
    }

    public int hashCode() {
        return myValue;
    }

    public String toString() {
        return myName;
    }

    /**
     * Replaces a deserialized copy with the shared constant of its number, so == comparisons keep
     * working after a job is read back.
     */
    private Object readResolve() {
        return fromValue(myValue);
    }
}
