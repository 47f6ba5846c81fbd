/*
 * Forwards each tool operation to the remote tool controller, with the session's next transaction
 * as the first argument, and returns the controller's result unchanged. A RemoteException is
 * traced and replaced by MxSessionClosedException, which extends MxInvalidTransactionException and
 * so fits each declared throws clause. Checked exceptions raised by the controller, such as
 * MxUndefinedToolException or MxObjectPersistenceException, pass through to the caller.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxToolControllerIfc;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * The client of the tools (the commands, web pages and automation a user can run on systems): calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxToolClientImpl extends MxClientImpl implements MxToolClient {
    private static final String TRACER_NAME = "MxToolClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This is the same object as the superclass's myControllerIfc, typed as the tool controller.
     */
    protected MxToolControllerIfc myController;
    /**
     * Every call here takes its transaction from this session, which the session's other clients
     * share.
     */
    protected MxSessionClientImpl mySession;

    public MxToolClientImpl(MxSessionClientImpl session, MxToolControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public MxTool getTool(MxObjectID toolID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException {
        try {
            // The transaction is drawn while the arguments are evaluated, before the remote call,
            // so a failed call still uses one.
            return myController.getTool(mySession.nextTransaction(), toolID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void modifyTool(MxTool tool, boolean ignoreToolBoxes)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException, MxInvalidToolException, MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException {
        try {
            // ignoreToolBoxes goes to the controller unchanged, and what it skips is decided
            // there.
            myController.modifyTool(mySession.nextTransaction(), tool, ignoreToolBoxes);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            // No cause is kept on the new exception, so the RemoteException survives only in the
            // trace.
            throw new MxSessionClosedException();
        }
    }

    public void deleteTool(MxObjectID toolID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException, MxObjectPersistenceException {
        try {
            myController.deleteTool(mySession.nextTransaction(), toolID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public Collection getToolGroupMemberToolNames(String category)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // category is passed as given, with no null or empty check on this side.
            return myController.getToolGroupMemberToolNames(mySession.nextTransaction(), category);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getToolNamesForSessionUser()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getToolNamesForSessionUser(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getTools()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getTools(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getToolsForSessionUserAndNodes(List nodeIDs)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // nodeIDs is forwarded with no check or copy on this side.
            return myController.getToolsForSessionUserAndNodes(mySession.nextTransaction(), nodeIDs);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
