package com.hp.mx.core.controllers;

import com.hp.mx.core.event.MxRemoteEventListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of a controller, as clients reach it through the session manager.
 */
public interface MxControllerIfc extends Remote {
    /**
     * Implementations may ignore remote listeners, as MxAuthControllerImpl does.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException;

    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException;
}
