/*
 * Signals that a task name is already in use, with a default or given message.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

public class DuplicateTaskException extends MxException {

    public DuplicateTaskException() {
        super("A task with that name already exists.");
    }

    public DuplicateTaskException(String msg) {
        super(msg);
    }
}
