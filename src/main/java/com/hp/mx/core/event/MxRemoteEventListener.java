/*
 * Callback that MxSessionManager.dispatchRemoteEvent calls across RMI for each event.
 */
package com.hp.mx.core.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives events across RMI.
 */
public interface MxRemoteEventListener extends Remote
{
    void processEvent(MxEvent event) throws RemoteException;
}
