/*
 * Forwards each node operation (add, delete, check, modify, read, unlock and list) to the remote
 * node controller, with the session's next transaction as the first argument, and returns the
 * controller's result unchanged. A RemoteException is traced and turned into
 * MxSessionClosedException, which extends MxInvalidTransactionException and so fits every throws
 * clause. Checked exceptions the controller raises, such as duplicate, undefined or lock-state
 * failures, reach the caller as they are. The leaveLocked flags are only passed on, and the
 * controller decides whether a node stays locked after a read or a modify.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxNodeControllerIfc;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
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
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The client of the nodes (managed systems) of the repository: calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxNodeClientImpl extends MxClientImpl implements MxNodeClient {
    private static final String TRACER_NAME = "MxNodeClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This is the same controller the superclass keeps as myControllerIfc, typed for node calls.
     */
    protected MxNodeControllerIfc myController;
    /**
     * Source of the transaction for every call, and each method here draws exactly one.
     */
    protected MxSessionClientImpl mySession;

    public MxNodeClientImpl(MxSessionClientImpl session, MxNodeControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public void addNode(MxNode aNode)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidIPAddressException {
        try {
            // Adds without a second node ID, and unlike the other overload it may raise
            // MxInvalidIPAddressException.
            myController.addNode(mySession.nextTransaction(), aNode);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void addNode(MxNode aNode, MxObjectID authSourceNodeID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeNameException, MxInvalidUserException, MxUndefinedObjectException {
        try {
            // The second ID goes to the controller as is. This overload declares
            // MxInvalidUserException and MxUndefinedObjectException in place of
            // MxInvalidIPAddressException.
            myController.addNode(mySession.nextTransaction(), aNode, authSourceNodeID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void deleteNode(MxObjectID objectID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException, MxUndefinedObjectException, MxNodeIsLockedException, MxNodeDeleteException {
        try {
            // May surface MxNodeIsLockedException or MxNodeDeleteException from the controller,
            // and neither is caught here.
            myController.deleteNode(mySession.nextTransaction(), objectID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public boolean isDefinedNodeName(MxNodeName nodeName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // Only a name is checked and no undefined or duplicate exception is declared, so the
            // answer comes back only as the boolean.
            return myController.isDefinedNodeName(mySession.nextTransaction(), nodeName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public boolean isUniqueNode(MxNode tstNode)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException {
        try {
            // Unlike isDefinedNodeName, this check declares MxUndefinedNodeException and
            // MxDuplicateNodeException, so it can end in an exception rather than a boolean
            // result.
            return myController.isUniqueNode(mySession.nextTransaction(), tstNode);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void modifyNode(MxNode tstNode, boolean leaveLocked)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException, MxInvalidNodeOperationException, MxUndefinedNodeException, MxNodeIsNotLockedException {
        try {
            // leaveLocked goes to the controller unchanged, and an MxNodeIsNotLockedException
            // raised there is passed through to the caller.
            myController.modifyNode(mySession.nextTransaction(), tstNode, leaveLocked);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNode getNode(MxObjectID objectID, boolean leaveLocked)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException {
        try {
            // The reads by ID, host name, key and node-or-host name all take leaveLocked and
            // declare MxNodeIsLockedException. Each names its node differently but forwards the
            // same way.
            return myController.getNode(mySession.nextTransaction(), objectID, leaveLocked);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNode getNodeByHostName(String nodeName, boolean leaveLocked)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException {
        try {
            // Also declares MxDuplicateNodeException, which the reads by ID and by key do not.
            return myController.getNodeByHostName(mySession.nextTransaction(), nodeName, leaveLocked);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNode getNodeByKey(int nodeKey, boolean leaveLocked)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsLockedException {
        try {
            return myController.getNodeByKey(mySession.nextTransaction(), nodeKey, leaveLocked);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNode getNodeByNodeOrHostName(String nodeOrHostName, boolean leaveLocked)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxInvalidNodeNameException, MxUndefinedNodeException, MxDuplicateNodeException, MxNodeIsLockedException {
        try {
            // Adds MxInvalidNodeNameException to the exceptions the host-name read declares, for
            // the string given here.
            return myController.getNodeByNodeOrHostName(mySession.nextTransaction(), nodeOrHostName, leaveLocked);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNode getNodeWithWait(MxObjectID objectID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException {
        try {
            // Unlike getNode, no leaveLocked flag and no MxNodeIsLockedException are declared
            // here, and any waiting happens inside the controller call, not in this method.
            return myController.getNodeWithWait(mySession.nextTransaction(), objectID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void unlockNode(MxObjectID objectID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedNodeException, MxNodeIsNotLockedException {
        try {
            // May surface MxNodeIsNotLockedException from the controller, the same exception
            // modifyNode declares.
            myController.unlockNode(mySession.nextTransaction(), objectID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodeIDs()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // The list methods declare only authentication and transaction failures. Each returns
            // the controller's List as received, with element types set by the controller.
            return myController.getNodeIDs(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodeNames()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getNodeNames(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodes()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getNodes(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodeIDsForSessionUser()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // No user is passed, so the only thing tying this call to a user is the session's
            // transaction.
            return myController.getNodeIDsForSessionUser(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodeNamesForSessionUser()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getNodeNamesForSessionUser(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodesForSessionUser()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getNodesForSessionUser(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getNodeNamesForUser(MxObjectID objectID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // Takes the user as an MxObjectID, whereas the session-user variants take no user
            // argument at all.
            return myController.getNodeNamesForUser(mySession.nextTransaction(), objectID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
