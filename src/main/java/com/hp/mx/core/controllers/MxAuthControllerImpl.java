package com.hp.mx.core.controllers;

import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The remote object of the controller of the authorizations: forwards each call to the
 * server's MxAuthController.
 */
public class MxAuthControllerImpl extends UnicastRemoteObject implements MxAuthControllerIfc {
    private MxAuthController myController;

    public MxAuthControllerImpl() throws MxObjectPersistenceException, RemoteException {
        // Shares the server's single MxAuthController.
        myController = MxAuthController.getDefaultController();
    }

    /**
     * Listener registration is accepted and ignored, here and in removeListener.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
