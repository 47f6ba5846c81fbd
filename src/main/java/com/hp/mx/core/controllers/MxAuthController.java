/*
 * A server-side singleton over the default MxAuthorizationManager, built on the first call to
 * getDefaultController. Adding authorizations checks the transaction for the security-modification
 * privilege and stores each one in array order. It then has the manager refresh its authorization
 * info and finally updates the session. Copying and deleting a node's authorizations end with the
 * same refresh. The node-name lookups read straight from the manager; the tool variant first reads
 * the tool through the tool manager to confirm that it exists.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.authorizationmanager.MxAuthorization;
import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.List;

/**
 * The controller of the authorizations (user, toolbox, node or node group): adds them, copies and
 * deletes a node's authorizations, and answers which nodes a user may act on.
 */
public class MxAuthController extends MxController {
    private static final String TRACER_NAME = "MxAuthController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Filled in lazily by getDefaultController; because that method is static synchronized, two
     * threads cannot build separate instances.
     */
    private static MxAuthController ourController = null;
    private MxAuthorizationManager myManager;

    /**
     * Private, so getDefaultController is the only way to get an instance; if the manager lookup
     * throws, ourController stays null and the next call tries again.
     */
    private MxAuthController() throws MxObjectPersistenceException {
        myManager = MxAuthorizationManager.getDefaultManager();
    }

    public static synchronized MxAuthController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxAuthController();
        }
        return ourController;
    }

    public void addAuthorizations(MxTransaction transaction, MxAuthorization[] authorizations)
        throws MxInvalidTransactionException, MxObjectPersistenceException {
        final String METHOD_NAME = "addAuthorizations(MxTransaction,MxAuthorization[])";
        DEBUG.enter(METHOD_NAME);
        // The privilege check comes before any authorization is added, and updateSession runs only
        // after the manager has been refreshed.
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.SECURITY_MODIFICATION_PRIVILEGE);
        // An empty array adds nothing but still refreshes the manager and the session; if an add
        // throws partway, the earlier entries stay added and the refresh is not reached.
        for (int i = 0; i < authorizations.length; i++) {
            myManager.add(authorizations[i]);
        }
        myManager.updateAuthorizationInfo();
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
    }

    /** Gives the new node the authorizations of the existing one. */
    public void copyAuthorizationsForNode(MxNode newNode, MxNode existingNode)
        throws MxObjectPersistenceException, MxInvalidUserException, MxUndefinedObjectException {
        // Only the object IDs of the two nodes go to the manager, followed by the same refresh as
        // the other changes.
        myManager.copyAuthorizationsForNode(newNode.getObjectID(), existingNode.getObjectID());
        myManager.updateAuthorizationInfo();
    }

    public void deleteAuthorizationsForNode(MxTransaction transaction, MxObjectID nodeID)
        throws MxObjectPersistenceException {
        myManager.deleteAuthorizationsForNode(nodeID);
        myManager.updateAuthorizationInfo();
    }

    /** Names of the nodes the user holds any authorization on. */
    public List getNodeNamesForUser(MxObjectID userID) {
        return myManager.listNodeNames(userID);
    }

    /** Names of the nodes on which the user may run the tool. */
    public List getNodeNamesForUserAndTool(MxObjectID userID, MxObjectID toolID)
        throws MxUndefinedToolException {
        // The tool is read only to check that it exists: MxUndefinedToolException is rethrown,
        // while any other failure of the read is traced and the lookup still goes ahead.
        try {
            MxToolManager.getDefaultManager().read(toolID);
        } catch (MxUndefinedToolException e) {
            throw e;
        } catch (Exception e) {
            DEBUG.exception(e);
        }
        return myManager.listNodeNamesForTool(userID, toolID);
    }
}
