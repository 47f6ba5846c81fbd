package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.List;

/**
 * The remote object of the controller of the tools (the commands, web pages and automation a user can run on systems): forwards each call to the
 * server's MxToolController.
 */
public class MxToolControllerImpl extends UnicastRemoteObject implements MxToolControllerIfc {
    /**
     * This is the server's shared controller. Every remote call goes straight to it, so this
     * object keeps no state of its own.
     */
    private MxToolController myController;

    /**
     * Exporting through UnicastRemoteObject can throw RemoteException, and reading the default
     * controller can throw MxObjectPersistenceException. If either throws, no remote object is
     * made.
     */
    public MxToolControllerImpl() throws MxObjectPersistenceException, RemoteException {
        myController = MxToolController.getDefaultController();
    }

    /**
     * Nothing is checked here; the transaction and arguments go to the controller as received.
     */
    public MxTool getTool(MxTransaction transaction, MxObjectID toolID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException {
        return myController.getTool(transaction, toolID);
    }

    public void modifyTool(MxTransaction transaction, MxTool tool, boolean ignoreToolBoxes)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException, MxInvalidToolException, MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException {
        myController.modifyTool(transaction, tool, ignoreToolBoxes);
    }

    public void deleteTool(MxTransaction transaction, MxObjectID toolID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException, MxObjectPersistenceException {
        myController.deleteTool(transaction, toolID);
    }

    public Collection getToolGroupMemberToolNames(MxTransaction transaction, String category)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getToolGroupMemberToolNames(transaction, category);
    }

    public List getToolNamesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getToolNamesForSessionUser(transaction);
    }

    public List getTools(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getTools(transaction);
    }

    public List getToolsForSessionUserAndNodes(MxTransaction transaction, List nodeIDs)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getToolsForSessionUserAndNodes(transaction, nodeIDs);
    }

    /**
     * A listener is accepted and dropped, so a client that registers one never hears from this
     * controller.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    /**
     * addListener kept nothing, so there is nothing to remove.
     */
    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
