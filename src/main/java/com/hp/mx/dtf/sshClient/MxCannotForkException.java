/*
 * Exception for a command that could not be started, with a fixed or given message.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxCannotForkException extends MxException {

    public MxCannotForkException() {
        super("The command could not be started.");
    }

    public MxCannotForkException(String msg) {
        super(msg);
    }
}
