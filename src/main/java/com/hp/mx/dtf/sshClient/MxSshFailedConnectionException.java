package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

/**
 * The MxSshFailedConnectionException is thrown when the SSH server on a node cannot be contacted.
 */
public class MxSshFailedConnectionException extends MxException {

    /**
     * sshServer must not be null, because toString on it throws NullPointerException, although the
     * default message would just show "null".
     */
    public MxSshFailedConnectionException(String sshServer) {
        super(getDefaultMessage(sshServer), "SSH_FAILED_CONNECTION_MESSAGE", 77);
        setMessageParameterList(new String[] { sshServer.toString() });

    }

    /**
     * Example: for node "a" the result is: Unable to contact the SSH server on node "a". (default)
     */
    public static String getDefaultMessage(String sshServer) {
        return new StringBuffer().append("Unable to contact the SSH server on node \"").append(sshServer).append("\". (default)").toString();
    }
}
