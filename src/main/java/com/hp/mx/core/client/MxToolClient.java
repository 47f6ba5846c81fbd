/*
 * Declares the tool operations a presentation reaches through its session. They read, modify and
 * delete one tool by ID, list the member tool names of a category, and list all tools, the session
 * user's tool names, or the session user's tools for a given list of nodes. MxToolClientImpl
 * carries each call to the server under a fresh transaction.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import java.util.Collection;
import java.util.List;

/**
 * What the presentations (portal, command line) reach of the tools (the commands, web pages and automation a user can run on systems).
 *
 * @see MxClient
 */
public interface MxToolClient extends MxClient {
    public MxTool getTool(MxObjectID toolID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException;

    /**
     * Carries an ignoreToolBoxes flag and declares the most exceptions of the group, with toolbox
     * and user lookups among them.
     */
    public void modifyTool(MxTool tool, boolean ignoreToolBoxes)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException, MxInvalidToolException, MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException;

    public void deleteTool(MxObjectID toolID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedToolException, MxObjectPersistenceException;

    /**
     * Returns a Collection rather than a List, so callers should not rely on its order.
     */
    public Collection getToolGroupMemberToolNames(String category)
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public List getToolNamesForSessionUser()
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public List getTools()
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public List getToolsForSessionUserAndNodes(List nodeIDs)
        throws MxFailedAuthenticationException, MxInvalidTransactionException;
}
