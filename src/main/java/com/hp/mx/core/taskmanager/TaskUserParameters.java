package com.hp.mx.core.taskmanager;

import java.io.Serializable;

/**
 * The values a user gives a task for its tool; the base holds none, kinds of tools
 * extend it (CommandToolParameters).
 */
public class TaskUserParameters implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    /**
     * Shallow copy: a subclass holding mutable fields shares them with the clone unless it
     * overrides this.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }
}
