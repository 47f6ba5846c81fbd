package com.hp.mx.core.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Something listeners can register with for its events.
 */
public interface MxEventNotifier extends Remote
{
    /**
     * The interface is Remote, so each call may fail with RemoteException.
     */
    void addListener(MxEventListener listener) throws RemoteException;

    void removeListener(MxEventListener listener) throws RemoteException;
}
