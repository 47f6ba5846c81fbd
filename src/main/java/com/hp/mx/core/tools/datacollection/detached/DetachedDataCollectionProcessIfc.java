package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.rmi.DcSessionManagerIfc;
import com.hp.mx.core.tools.datacollection.rmi.DcTransaction;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A detached data collection process, bound in the RMI registry as "DetachedRO" + name + start
 * time. The server gets a session manager from it with a request signed by the CMS key.
 */
public interface DetachedDataCollectionProcessIfc extends Remote {

    /**
     * Throws MxFailedAuthenticationException when the signed request is refused.
     */
    DcSessionManagerIfc getSessionMgrIfcRMI(String userName, long dateTime, byte[] sig)
        throws RemoteException, MxFailedAuthenticationException;

    void startRMI(String roName, String roNameExt) throws RemoteException;

    /**
     * Every method here is remote and may fail with RemoteException.
     */
    void renewLease(DcTransaction transaction) throws RemoteException;

    String ping() throws RemoteException;
}
