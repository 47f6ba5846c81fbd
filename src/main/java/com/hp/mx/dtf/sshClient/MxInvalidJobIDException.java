/*
 * Exception for an unknown job ID; MxDTF.stopJob throws it for jobs not running and ignores it
 * from the agent.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

public class MxInvalidJobIDException extends MxException {

    public MxInvalidJobIDException() {
        super("The job ID is not defined.");
    }

    public MxInvalidJobIDException(String msg) {
        super(msg);
    }
}
