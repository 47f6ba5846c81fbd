/*
 * Signals that a target does not suit a task, with a default or given message.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidTargetException extends MxException {

    public MxInvalidTargetException() {
        super("The target is not valid for the task.");
    }

    public MxInvalidTargetException(String msg) {
        super(msg);
    }
}
