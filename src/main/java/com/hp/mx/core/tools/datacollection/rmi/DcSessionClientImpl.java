/*
 * Opens and closes a server session with a detached collector process. startSession finds the
 * process, optionally signs the user and time, asks the process over RMI for a session manager,
 * reads the first transaction from it, and wraps both in a DcClient. getSession and endSession
 * require that startSession succeeded first. endSession stops the client, ends the session
 * remotely and clears the stored state.
 */
package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.tools.datacollection.detached.DetachedDataCollectionProcessIfc;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;

/**
 * Opens a session with a detached collector process (started by DcUtility when it is not running)
 * with a request signed by the CMS key.
 */
public class DcSessionClientImpl implements DcSessionClient {
    private static final MxTracer dbg = new MxTracer("DcSessionClientImpl");
    private DcSessionManagerIfc myManager = null;
    private DcTransaction mySession = null;
    private DcClient myDcClient = null;

    public void startSession(MxUserName userName, String roName) throws DcInvalidTransactionException, MxFailedAuthenticationException {
        DetachedDataCollectionProcessIfc process = DcUtility.getDcProcess(roName);
        if (process == null)
            throw new DcInvalidTransactionException("no detached collector process" + roName);
        String user = userName.toString();
        long now = System.currentTimeMillis();
        byte[] sig = null;
        // Without the authentication flag, sig stays null and is sent as null. When signed, user
        // "admin" at time 12345 gives the text "admin12345", and the same user and time are passed
        // with it.
        if (DcUtility.getAuthenticationFlag())
            sig = MxAuthenticate.toSignCMS(user + now);
        try {
            // Order matters: the manager comes first, the session is read from it, and the client
            // wraps both. A RemoteException after the first step leaves myManager set while
            // mySession stays null.
            myManager = process.getSessionMgrIfcRMI(user, now, sig);
            mySession = myManager.getSession();
            myDcClient = new DcClient(myManager, mySession);
            dbg.log(10, "session " + mySession + " with" + roName);
        } catch (RemoteException e) {
            dbg.exception(e);
            throw new DcInvalidTransactionException("cannot open session with" + roName + ": " + e);
        }
    }

    public DcTransaction getSession() throws DcInvalidTransactionException {
        // Calling endSession before startSession, or twice, fails here.
        if (mySession == null)
            throw new DcInvalidTransactionException("no session");
        return mySession;
    }

    public DcClient getDcClient() {
        return myDcClient;
    }

    public void endSession() throws DcInvalidTransactionException {
        DcTransaction t = getSession();
        // The client is stopped before the remote session is ended.
        if (myDcClient != null)
            myDcClient.stop();
        try {
            // A RemoteException is only logged, so the fields are still cleared; a
            // DcInvalidTransactionException passes to the caller and skips the clearing.
            myManager.endSession(t);
        } catch (RemoteException e) {
            dbg.exception(e);
        }
        mySession = null;
        myDcClient = null;
    }
}
