/*
 * Signals that a task's query returned nothing, with a default or given message.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

public class EmptyQueryResultsException extends MxException {

    public EmptyQueryResultsException() {
        super("The query of the task has no results.");
    }

    public EmptyQueryResultsException(String msg) {
        super(msg);
    }
}
