/*
 * Declares the node operations a remote client can call. Every method takes the caller's
 * MxTransaction first and can fail with RemoteException or MxInvalidTransactionException. The
 * methods cover adding, deleting and modifying nodes, name and uniqueness checks, and single-node
 * lookups by object id, host name, integer key or either name. They also cover explicit unlocking
 * and list queries for all nodes, for the session user or for a given user's object id. Several
 * signatures take a leaveLocked flag or declare lock exceptions, so lock state is part of these
 * contracts.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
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
import java.util.List;

/**
 * The remote interface of the controller of the nodes (managed systems) of the repository, as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxNodeControllerIfc extends MxControllerIfc {
    public void addNode(MxTransaction transaction, MxNode aNode)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidIPAddressException;

    /**
     * Unlike the two-argument addNode, this form takes the id of an authentication source node. It
     * declares MxInvalidUserException and MxUndefinedObjectException instead of
     * MxInvalidIPAddressException, so callers must handle a different exception set.
     */
    public void addNode(MxTransaction transaction, MxNode aNode, MxObjectID authSourceNodeID)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidUserException, MxUndefinedObjectException;

    /**
     * Declares both MxNodeIsLockedException and MxNodeDeleteException besides
     * MxUndefinedObjectException, so a deletion can fail even when the id exists.
     */
    public void deleteNode(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxUndefinedObjectException, MxNodeIsLockedException, MxNodeDeleteException;

    public boolean isDefinedNodeName(MxTransaction transaction, MxNodeName nodeName)
        throws RemoteException, MxInvalidTransactionException;

    /**
     * The outcome can come back through the boolean or through MxUndefinedNodeException or
     * MxDuplicateNodeException, so callers have to handle all three.
     */
    public boolean isUniqueNode(MxTransaction transaction, MxNode tstNode)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException;

    /**
     * Declares MxNodeIsNotLockedException and takes its own leaveLocked flag, so the node's lock
     * state both before and after the call is part of this contract.
     */
    public void modifyNode(MxTransaction transaction, MxNode tstNode, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeOperationException, MxUndefinedNodeException, MxNodeIsNotLockedException;

    public MxNode getNode(MxTransaction transaction, MxObjectID objectID, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException;

    /**
     * Declares MxDuplicateNodeException, which getNode by object id and getNodeByKey do not
     * declare.
     */
    public MxNode getNodeByHostName(MxTransaction transaction, String nodeName, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException;

    public MxNode getNodeByKey(MxTransaction transaction, int nodeKey, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException;

    /**
     * The only lookup that also declares MxInvalidNodeNameException, for a string that cannot be
     * taken as a node name.
     */
    public MxNode getNodeByNodeOrHostName(MxTransaction transaction, String nodeOrHostName, boolean leaveLocked)
        throws RemoteException, MxInvalidTransactionException, MxInvalidNodeNameException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException;

    /**
     * Takes no leaveLocked flag and, unlike getNode, does not declare MxNodeIsLockedException.
     */
    public MxNode getNodeWithWait(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException;

    public void unlockNode(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsNotLockedException;

    /**
     * The list methods return raw Lists; the element type is set by the implementing controller,
     * not by this interface.
     */
    public List getNodeIDs(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getNodeNames(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getNodes(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    /**
     * The ForSessionUser variants have no user argument, so the user can only come from the
     * transaction; getNodeNamesForUser instead takes an explicit object id.
     */
    public List getNodeIDsForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getNodeNamesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getNodesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getNodeNamesForUser(MxTransaction transaction, MxObjectID objectID)
        throws RemoteException, MxInvalidTransactionException;
}
