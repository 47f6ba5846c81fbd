/*
 * Serves node operations to remote RMI clients by delegating each one to the server-side
 * MxNodeController. The constructor exports the object through UnicastRemoteObject and fetches the
 * controller once from MxNodeController.getDefaultController(). Every interface method then
 * forwards its arguments in the same order and returns the controller's result, so transaction
 * verification, locking and persistence all happen in the controller. The throws clauses match the
 * interface, so an exception the controller raises travels to the client unchanged. The listener
 * methods keep no state.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeDeleteException;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * The remote object of the controller of the nodes (managed systems) of the repository: forwards each call to the
 * server's MxNodeController.
 */
public class MxNodeControllerImpl extends UnicastRemoteObject implements MxNodeControllerIfc {
    /**
     * Shared by all remote calls on this object and assigned only in the constructor.
     */
    private MxNodeController myController;

    /**
     * Declares MxObjectPersistenceException beside the RemoteException of the superclass
     * constructor, so whoever creates this object must handle both.
     */
    public MxNodeControllerImpl() throws MxObjectPersistenceException, RemoteException {
        myController = MxNodeController.getDefaultController();
    }

    /**
     * Both addNode overloads forward to the matching overload, and Java picks it by argument
     * count. Supplying authSourceNodeID therefore switches both the controller method and the
     * exception set.
     */
    public void addNode(MxTransaction transaction, MxNode aNode)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidIPAddressException {
        myController.addNode(transaction, aNode);
    }

    public void addNode(MxTransaction transaction, MxNode aNode, MxObjectID authSourceNodeID)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidUserException, MxUndefinedObjectException {
        myController.addNode(transaction, aNode, authSourceNodeID);
    }

    public void deleteNode(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxUndefinedObjectException, MxNodeIsLockedException, MxNodeDeleteException {
        myController.deleteNode(transaction, objectID);
    }

    public boolean isDefinedNodeName(MxTransaction transaction, MxNodeName nodeName)
        throws RemoteException, MxInvalidTransactionException {
        return myController.isDefinedNodeName(transaction, nodeName);
    }

    public boolean isUniqueNode(MxTransaction transaction, MxNode tstNode)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException {
        return myController.isUniqueNode(transaction, tstNode);
    }

    /**
     * leaveLocked is forwarded untouched; this object adds no locking of its own.
     */
    public void modifyNode(MxTransaction transaction, MxNode tstNode, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeOperationException, MxUndefinedNodeException, MxNodeIsNotLockedException {
        myController.modifyNode(transaction, tstNode, leaveLocked);
    }

    /**
     * This object keeps no lock bookkeeping. For every lookup below, leaveLocked and any lock
     * effect are handled entirely by the controller.
     */
    public MxNode getNode(MxTransaction transaction, MxObjectID objectID, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException {
        return myController.getNode(transaction, objectID, leaveLocked);
    }

    public MxNode getNodeByHostName(MxTransaction transaction, String nodeName, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException {
        return myController.getNodeByHostName(transaction, nodeName, leaveLocked);
    }

    /**
     * nodeKey is an int forwarded as is; no range check happens here.
     */
    public MxNode getNodeByKey(MxTransaction transaction, int nodeKey, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException {
        return myController.getNodeByKey(transaction, nodeKey, leaveLocked);
    }

    public MxNode getNodeByNodeOrHostName(MxTransaction transaction, String nodeOrHostName, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxInvalidNodeNameException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException {
        return myController.getNodeByNodeOrHostName(transaction, nodeOrHostName, leaveLocked);
    }

    /**
     * Any waiting happens inside the controller call, so the remote client's call stays blocked
     * until that call returns.
     */
    public MxNode getNodeWithWait(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException {
        return myController.getNodeWithWait(transaction, objectID);
    }

    public void unlockNode(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsNotLockedException {
        myController.unlockNode(transaction, objectID);
    }

    /**
     * The list methods return the controller's List as is. RMI serializes it to the client, so the
     * client works on its own copy.
     */
    public List getNodeIDs(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodeIDs(transaction);
    }

    public List getNodeNames(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodeNames(transaction);
    }

    public List getNodes(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodes(transaction);
    }

    public List getNodeIDsForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodeIDsForSessionUser(transaction);
    }

    public List getNodeNamesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodeNamesForSessionUser(transaction);
    }

    public List getNodesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodesForSessionUser(transaction);
    }

    /**
     * Unlike the ForSessionUser methods, this one takes an explicit object id and forwards it
     * unchanged.
     */
    public List getNodeNamesForUser(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getNodeNamesForUser(transaction, objectID);
    }

    /**
     * Accepts the listener and drops it, so a client that registers one never receives anything
     * through it.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    /**
     * Nothing to remove, because addListener stores nothing.
     */
    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
