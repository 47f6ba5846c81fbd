package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

/**
 * The server's session with a detached data collection process.
 */
public interface DcSessionClient {

    /** Opens a session with the detached process named roName ("-WBEM" or "-DMI"). */
    void startSession(MxUserName userName, String roName) throws DcInvalidTransactionException, MxFailedAuthenticationException;

    /** @return the session's transaction, which carries its id */
    DcTransaction getSession() throws DcInvalidTransactionException, MxFailedAuthenticationException;

    /** @return the client of the session's collections, or null before startSession */
    DcClient getDcClient();

    /**
     * Stops the session's client and ends the session in the process; afterwards getSession throws
     * until the next startSession.
     */
    void endSession() throws DcInvalidTransactionException, MxFailedAuthenticationException;
}
