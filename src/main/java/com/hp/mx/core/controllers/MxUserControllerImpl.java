package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * The remote object of the controller of the users: forwards each call to the
 * server's MxUserController.
 */
public class MxUserControllerImpl extends UnicastRemoteObject implements MxUserControllerIfc {
    /**
     * This is the server's shared controller; each remote call is handed to it with the
     * transaction as received.
     */
    private MxUserController myController;

    /**
     * RemoteException comes from exporting the object, and MxObjectPersistenceException from
     * reading the default controller.
     */
    public MxUserControllerImpl() throws MxObjectPersistenceException, RemoteException {
        myController = MxUserController.getDefaultController();
    }

    public MxUser getUser(MxTransaction transaction, MxObjectID userID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedUserException {
        return myController.getUser(transaction, userID);
    }

    public List getUsers(MxTransaction transaction, boolean includeHidden)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getUsers(transaction, includeHidden);
    }

    /**
     * Listeners are dropped; this controller sends clients no events.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    /**
     * addListener keeps nothing, so there is nothing to remove.
     */
    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
