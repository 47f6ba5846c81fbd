package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * The management server could not be reached over RMI, or the call to it failed (exit code 4).
 */
public class MxRemoteException extends MxException {
    public MxRemoteException(String detail) {
        super("The management server could not be reached: " + detail, "REMOTE_MESSAGE", 4);
        // The detail is both appended to the text and the only parameter.
        setMessageParameterList(new String[] { detail });
    }
}
