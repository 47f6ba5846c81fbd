/*
 * Exception for an agent too busy to start a job, with a fixed or given message.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxAgentBusyException extends MxException {

    public MxAgentBusyException() {
        super("The agent is too busy to start the job.");
    }

    public MxAgentBusyException(String msg) {
        super(msg);
    }
}
