package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * One session of the server with a detached data collection process.
 */
public interface DcSessionManagerIfc extends Remote {

    /** @return the first transaction of the session, which carries its id */
    DcTransaction getSession() throws RemoteException;

    /** Starts collecting one node; the result comes back through getResults. @return 0 */
    int startDataCollection(DcTransaction t, DcParameters params) throws RemoteException, DcInvalidTransactionException;

    /** @return the results finished since the last call (possibly none) */
    DcResults[] getResults(DcTransaction t) throws RemoteException, DcInvalidTransactionException;

    /**
     * The name is recorded for the session until the process marks it handled.
     */
    void setNodeDeleted(DcTransaction t, String devName) throws RemoteException, DcInvalidTransactionException;

    /**
     * Afterwards every call with a transaction of this session throws
     * DcInvalidTransactionException.
     */
    void endSession(DcTransaction t) throws RemoteException, DcInvalidTransactionException;
}
