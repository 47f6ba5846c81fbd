package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * A host name that does not resolve; commands report it per node as a non-fatal error (exit code 3).
 */
public class MxUnknownHostException extends MxException {
    public MxUnknownHostException(String hostName) {
        // Exit code 3 sets this apart from usage errors (1) and server errors (4).
        super("The host name \"" + hostName + "\" could not be resolved.", "UNKNOWN_HOST_MESSAGE", 3);
        setMessageParameterList(new String[] { hostName });
    }
}
