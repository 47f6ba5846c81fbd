/*
 * Thrown by getNextFile once the target is CANCELLED; the no-argument form has a fixed message.
 */
package com.hp.mx.dtf;

import com.hp.mx.exceptions.MxException;

public class MxTaskCancelledException extends MxException {

    public MxTaskCancelledException() {
        super("The task was cancelled.");
    }

    public MxTaskCancelledException(String msg) {
        super(msg);
    }
}
