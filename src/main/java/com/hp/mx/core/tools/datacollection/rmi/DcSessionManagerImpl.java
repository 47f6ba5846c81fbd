/*
 * Serves one server session in the detached process as an RMI object. Each instance gets a unique
 * session id, owns one DcController, and checks every transaction against that id before passing
 * the call to the controller. endSession marks the session ended and unexports it, so every later
 * call fails its check.
 */
package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The detached process's side of a session, created for an authenticated server request.
 */
public class DcSessionManagerImpl extends UnicastRemoteObject implements DcSessionManagerIfc {
    private static final MxTracer dbg = new MxTracer("DcSessionManagerImpl");
    /**
     * Shared by all sessions in the process and changed only while holding the class lock.
     */
    private static long ourLastId = 0L;
    private final String myUserName;
    private final long mySessionId;
    private final DcController myController;
    private boolean myEnded = false;

    public DcSessionManagerImpl(String userName) throws RemoteException {
        myUserName = userName;
        synchronized (DcSessionManagerImpl.class) {
            // Ids grow even when sessions start in the same millisecond: with a last id of 500 and
            // a clock reading of 500, the new id is 501.
            ourLastId = Math.max(ourLastId + 1, System.currentTimeMillis());
            mySessionId = ourLastId;
        }
        myController = new DcController(mySessionId);
        dbg.log(10, "session " + mySessionId + " for " + userName);
    }

    private void check(DcTransaction t) throws DcInvalidTransactionException {
        // Every remote method except getSession calls this first, so a null transaction, a
        // transaction from another session, or any call after endSession is rejected.
        if (myEnded || t == null || t.getSessionID() != mySessionId)
            throw new DcInvalidTransactionException("invalid transaction " + t + " for session " + mySessionId + " of " + myUserName);
    }

    public DcTransaction getSession() {
        // Sequence number 0 marks the session's first transaction.
        return new DcTransaction(mySessionId, 0);
    }

    public int startDataCollection(DcTransaction t, DcParameters params) throws DcInvalidTransactionException {
        check(t);
        myController.startDataCollection(params);
        // Always 0; a failure can only show up as the exception thrown by check.
        return 0;
    }

    public DcResults[] getResults(DcTransaction t) throws DcInvalidTransactionException {
        check(t);
        return myController.takeResults();
    }

    public void setNodeDeleted(DcTransaction t, String devName) throws DcInvalidTransactionException {
        check(t);
        myController.setNodeDeleted(devName);
    }

    public void endSession(DcTransaction t) throws DcInvalidTransactionException {
        check(t);
        // Set before unexporting, so a call that is already under way still fails check
        // afterwards. Threads that have already started collecting are not stopped.
        myEnded = true;
        try {
            // force is true, so pending calls do not block the unexport; a NoSuchObjectException,
            // thrown when the object is no longer exported, is ignored.
            unexportObject(this, true);
        } catch (NoSuchObjectException e) {
        }
    }
}
