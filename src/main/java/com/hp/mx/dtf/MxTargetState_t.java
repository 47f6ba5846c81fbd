/*
 * Typesafe enumeration of seven target states made of private instances indexed by their value.
 * Each constructor call also stores its instance in the all table, which fromValue reads and
 * readResolve uses so a deserialized state becomes the shared constant. Equality and hash go by
 * the value alone.
 */
package com.hp.mx.dtf;

import java.io.Serializable;

/**
 * State of one target of a job. COMPLETE, FAILED, KILLED and CANCELLED are terminal.
 */
public final class MxTargetState_t implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Declared before the constants so it exists when their constructors store into it; its size
     * must cover the highest value, 6.
     */
    private static final MxTargetState_t[] all = new MxTargetState_t[7];

    public static final MxTargetState_t PENDING = new MxTargetState_t(0, "PENDING", false);
    public static final MxTargetState_t COPYING = new MxTargetState_t(1, "COPYING", false);
    public static final MxTargetState_t RUNNING = new MxTargetState_t(2, "RUNNING", false);
    public static final MxTargetState_t COMPLETE = new MxTargetState_t(3, "COMPLETE", true);
    public static final MxTargetState_t FAILED = new MxTargetState_t(4, "FAILED", true);
    public static final MxTargetState_t KILLED = new MxTargetState_t(5, "KILLED", true);
    public static final MxTargetState_t CANCELLED = new MxTargetState_t(6, "CANCELLED", true);

    private final int value;
    private final String name;
    private final boolean terminal;

    private MxTargetState_t(int value, String name, boolean terminal) {
        this.value = value;
        this.name = name;
        this.terminal = terminal;
        // A duplicate value would overwrite the earlier constant in the table.
        all[value] = this;
    }

    public static MxTargetState_t fromValue(int value) {
        // Only 0 to 6 are accepted; e.g. 7 throws IllegalArgumentException.
        if (value < 0 || value >= all.length) {
            throw new IllegalArgumentException("no target state " + value);
        }
        return all[value];
    }

    public int getValue() {
        return value;
    }

    public boolean isTerminal() {
        return terminal;
    }

    public boolean equals(Object o) {
        return o instanceof MxTargetState_t && ((MxTargetState_t) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return name;
    }

    /**
     * Replaces a deserialized copy with the constant of the same value, so identity comparison
     * still holds after crossing RMI.
     */
    private Object readResolve() {
        return fromValue(value);
    }
}
