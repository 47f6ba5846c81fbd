package com.hp.mx.utilities.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A service bound in the RMI registry that answers a ping.
 */
public interface MxRemotableServiceIfc extends Remote {

    /**
     * Throws RemoteException when the service cannot be reached.
     */
    String ping() throws RemoteException;
}
