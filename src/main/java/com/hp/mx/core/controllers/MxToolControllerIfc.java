package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * The remote interface of the controller of the tools (the commands, web pages and automation a user can run on systems), as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxToolControllerIfc extends MxControllerIfc {
    /**
     * Each method is a remote call: RemoteException reports a failure of the RMI transport, and
     * the other exceptions come from the server.
     */
    public MxTool getTool(MxTransaction transaction, MxObjectID toolID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException;

    public void modifyTool(MxTransaction transaction, MxTool tool, boolean ignoreToolBoxes)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException, MxInvalidToolException, MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException;

    public void deleteTool(MxTransaction transaction, MxObjectID toolID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedToolException, MxObjectPersistenceException;

    public Collection getToolGroupMemberToolNames(MxTransaction transaction, String category)
        throws RemoteException, MxInvalidTransactionException;

    /**
     * There is no user argument; the list is for the user of the session the transaction belongs
     * to.
     */
    public List getToolNamesForSessionUser(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getTools(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    /**
     * nodeIDs picks the systems, and the user is the one of the transaction's session.
     */
    public List getToolsForSessionUserAndNodes(MxTransaction transaction, List nodeIDs)
        throws RemoteException, MxInvalidTransactionException;
}
