/*
 * Manages node groups on the server through one MxNodeGroupManager held by a lazily created
 * singleton. The transaction-taking methods first verify the caller's transaction through the
 * inherited session manager, then call the manager. They refresh the session only after the
 * manager call succeeds. removeNodeFromNodeGroups takes no transaction and does no session check.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupManager;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * The controller of the node groups: adds and reads them and takes a deleted node out of them.
 */
public class MxNodeGroupController extends MxController {
    private static final String TRACER_NAME = "MxNodeGroupController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Created on the first getDefaultController call and reused afterwards; the synchronized
     * getter keeps two threads from creating two instances.
     */
    private static MxNodeGroupController ourController = null;
    private MxNodeGroupManager myManager;

    private MxNodeGroupController() throws MxObjectPersistenceException {
        myManager = MxNodeGroupManager.getDefaultManager();
    }

    public static synchronized MxNodeGroupController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxNodeGroupController();
        }
        return ourController;
    }

    public void addNodeGroup(MxTransaction transaction, MxNodeGroup group)
        throws MxInvalidTransactionException, MxDuplicateObjectException, MxObjectPersistenceException {
        final String METHOD_NAME = "addNodeGroup(MxTransaction,MxNodeGroup)";
        DEBUG.enter(METHOD_NAME);
        // Adding requires NODE_MODIFICATION_PRIVILEGE. If verification or the add throws, the
        // session is not updated and DEBUG.exit is skipped.
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE);
        myManager.add(group);
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
    }

    public MxNodeGroup getNodeGroup(MxTransaction transaction, MxObjectID groupID)
        throws MxInvalidTransactionException, MxUndefinedObjectException {
        // Passes no privilege, unlike addNodeGroup, which demands NODE_MODIFICATION_PRIVILEGE.
        mySessionManager.verifyTransaction(transaction, null);
        MxNodeGroup group = (MxNodeGroup) myManager.read(groupID);
        mySessionManager.updateSession(transaction);
        return group;
    }

    /** Takes the node out of every group that lists it. */
    public void removeNodeFromNodeGroups(MxNode node) throws MxObjectPersistenceException {
        // Only the node's object id reaches the manager; a null node fails here with a
        // NullPointerException.
        myManager.removeNodeFromNodeGroups(node.getObjectID());
    }
}
