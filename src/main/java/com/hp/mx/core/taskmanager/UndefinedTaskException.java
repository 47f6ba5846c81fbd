/*
 * Signals a missing task, with a default message or the caller's own.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

public class UndefinedTaskException extends MxException {

    public UndefinedTaskException() {
        super("The task is not defined.");
    }

    public UndefinedTaskException(String msg) {
        super(msg);
    }
}
