/*
 * Exception for a command killed by a signal, with a fixed or given message.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxKilledBySignalException extends MxException {

    public MxKilledBySignalException() {
        super("The command was killed by a signal.");
    }

    public MxKilledBySignalException(String msg) {
        super(msg);
    }
}
