/*
 * Exception for a killed task; MxTargetLiaisonImpl.reportFailure maps it to the KILLED state.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxAgentTaskKilledException extends MxException {

    public MxAgentTaskKilledException() {
        super("The task was killed.");
    }

    public MxAgentTaskKilledException(String msg) {
        super(msg);
    }
}
