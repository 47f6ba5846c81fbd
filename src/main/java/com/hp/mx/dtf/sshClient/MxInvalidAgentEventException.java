/*
 * Exception for an agent event that is not defined, with a fixed or given message.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxInvalidAgentEventException extends MxException {

    public MxInvalidAgentEventException() {
        super("The agent event is not defined.");
    }

    public MxInvalidAgentEventException(String msg) {
        super(msg);
    }
}
