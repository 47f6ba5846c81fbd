/*
 * Manages tool definitions for the server and works out which tools a user may run. One lazily
 * created instance holds the MxToolManager. Methods that take a transaction verify it through the
 * inherited session manager before reaching the manager; most refresh the session after the work,
 * while getToolsForSessionUserAndNodes refreshes it right after verifying. Manager failures are
 * mapped to the declared exception types through rethrow or local catches, and the list readers
 * return an empty list instead of failing. For a user without full rights, the authorization
 * manager supplies the toolbox ids held on each node, and the tool manager turns them into tools
 * that are intersected or merged across nodes.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The controller of the tools: reads, adds, modifies and deletes tool definitions and answers
 * which tools a user may run.
 */
public class MxToolController extends MxController {
    private static final String TRACER_NAME = "MxToolController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Created on the first getDefaultController call and reused; the getter is synchronized so
     * only one instance is made.
     */
    private static MxToolController ourController = null;
    private MxToolManager myManager;

    private MxToolController() {
        myManager = MxToolManager.getDefaultManager();
    }

    public static synchronized MxToolController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxToolController();
        }
        return ourController;
    }

    /** Rethrows what the tool manager threw, as one of the exceptions the caller declares. */
    private static void rethrow(Exception e) throws MxUndefinedToolException, MxInvalidToolException,
            MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException {
        // Logs first, then always throws, so code placed after a call to rethrow in a catch block
        // runs only when no exception occurred. The type checks run in the order shown.
        DEBUG.exception(e);
        if (e instanceof MxUndefinedToolException) throw (MxUndefinedToolException) e;
        if (e instanceof MxInvalidToolException) throw (MxInvalidToolException) e;
        if (e instanceof MxUndefinedUserException) throw (MxUndefinedUserException) e;
        if (e instanceof MxUndefinedToolBoxException) throw (MxUndefinedToolBoxException) e;
        if (e instanceof MxObjectPersistenceException) throw (MxObjectPersistenceException) e;
        // Anything not matched above, runtime exceptions included, is wrapped as a persistence
        // failure.
        throw new MxObjectPersistenceException(e);
    }

    public MxTool getTool(MxObjectID toolID) throws MxUndefinedToolException {
        try {
            return myManager.read(toolID);
        } catch (MxUndefinedToolException e) {
            throw e;
        } catch (Exception e) {
            DEBUG.exception(e);
            // Any other read failure is logged and reported as an undefined tool named by the id's
            // string form, so callers cannot tell a missing tool from a store error.
            throw new MxUndefinedToolException(String.valueOf(toolID));
        }
    }

    public MxTool getTool(MxTransaction transaction, MxObjectID toolID)
        throws MxInvalidTransactionException, MxUndefinedToolException {
        mySessionManager.verifyTransaction(transaction, null);
        // Reuses the transaction-free getTool, so the same exception mapping applies here.
        MxTool tool = getTool(toolID);
        mySessionManager.updateSession(transaction);
        return tool;
    }

    /** Adds a tool (as the population of a new database does). */
    public void addTool(MxTool tool) throws Exception {
        // No transaction or privilege check happens here, and any exception from the manager
        // propagates unchanged.
        myManager.add(tool);
    }

    /** Every tool; none when the store cannot be read. */
    public List getTools() {
        try {
            return myManager.list();
        } catch (Exception e) {
            // A failure is logged and an empty list is returned, so an empty result may also mean
            // an unreadable store.
            DEBUG.exception(e);
            return new ArrayList();
        }
    }

    public List getTools(MxTransaction transaction) throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        List tools = getTools();
        mySessionManager.updateSession(transaction);
        return tools;
    }

    /**
     * Stores the changed definition of an existing tool; unless ignoreToolBoxes is set, every
     * toolbox the tool names must exist.
     */
    public void modifyTool(MxTransaction transaction, MxTool tool, boolean ignoreToolBoxes)
        throws MxInvalidTransactionException, MxUndefinedToolException, MxInvalidToolException,
               MxUndefinedUserException, MxUndefinedToolBoxException, MxObjectPersistenceException {
        final String METHOD_NAME = "modifyTool(MxTransaction,MxTool,boolean)";
        DEBUG.enter(METHOD_NAME);
        // Requires TOOL_AUTHORIZATION_PRIVILEGE. This check sits before the try, so its exception
        // is not remapped by rethrow.
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TOOL_AUTHORIZATION_PRIVILEGE);
        try {
            // The check runs only when toolboxes are not ignored and the tool names some.
            // MxToolBoxManager.find must locate each name.
            if (!ignoreToolBoxes && null != tool.getToolBoxes()) {
                MxToolBoxManager toolBoxes = MxToolBoxManager.getDefaultManager();
                for (int i = 0; i < tool.getToolBoxes().length; i++) {
                    if (null == toolBoxes.find(tool.getToolBoxes()[i])) {
                        // The first unknown name aborts before modify, so nothing is stored;
                        // rethrow passes this exception on unchanged.
                        throw new MxUndefinedToolBoxException(tool.getToolBoxes()[i]);
                    }
                }
            }
            myManager.modify(tool);
        } catch (Exception e) {
            rethrow(e);
        }
        // Reached only on success, since rethrow always throws.
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
    }

    public void deleteTool(MxTransaction transaction, MxObjectID toolID)
        throws MxInvalidTransactionException, MxUndefinedToolException, MxObjectPersistenceException {
        final String METHOD_NAME = "deleteTool(MxTransaction,MxObjectID)";
        DEBUG.enter(METHOD_NAME);
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TOOL_AUTHORIZATION_PRIVILEGE);
        try {
            // An unknown id passes through as MxUndefinedToolException; every other failure
            // becomes MxObjectPersistenceException.
            myManager.remove(toolID);
        } catch (MxUndefinedToolException e) {
            throw e;
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        }
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
    }

    /** Names (MxToolName) of the tools of the category, that is, of the toolbox of that name. */
    public Collection getToolGroupMemberToolNames(MxTransaction transaction, String category)
        throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        List names = new ArrayList();
        // Reads every tool through getTools, so a read failure yields no names instead of an
        // exception.
        for (Iterator i = getTools().iterator(); i.hasNext(); ) {
            MxTool tool = (MxTool) i.next();
            // A tool qualifies only if category.equals one of its toolbox entries; tools with no
            // toolboxes are skipped.
            if (null != tool.getToolBoxes() && Arrays.asList(tool.getToolBoxes()).contains(category)) {
                names.add(tool.getName());
            }
        }
        mySessionManager.updateSession(transaction);
        return names;
    }

    /** Names (MxToolName) of the tools the session's user may run on some system. */
    public List getToolNamesForSessionUser(MxTransaction transaction)
        throws MxInvalidTransactionException {
        List names = new ArrayList();
        // Passing null selects the merge over every node the user is authorized on; verification
        // and session refresh happen inside that call.
        for (Iterator i = getToolsForSessionUserAndNodes(transaction, null).iterator(); i.hasNext(); ) {
            names.add(((MxTool) i.next()).getName());
        }
        return names;
    }

    /**
     * The tools the session's user may run on every node of the list (on some node the user is
     * authorized on when the list is null): a full-rights user may run every tool, any other
     * user the tools of the toolboxes held on the nodes.
     */
    public List getToolsForSessionUserAndNodes(MxTransaction transaction, List nodeIDs)
        throws MxInvalidTransactionException {
        MxUser user = mySessionManager.verifyTransaction(transaction, null);
        // The session is refreshed right after verification, before any lookup, so it stays
        // refreshed even when the lookups later fail.
        mySessionManager.updateSession(transaction);
        // A full-rights user gets every tool, whatever nodeIDs holds.
        if (user.isFullRights()) {
            return getTools();
        }
        List tools = null;
        try {
            MxAuthorizationManager auths = MxAuthorizationManager.getDefaultManager();
            List nodes = nodeIDs;
            // With no node list, the nodes come from the node names the authorization manager
            // lists for the user. Each name is wrapped as an MxObjectID of an MxNodeName.
            if (null == nodes) {
                nodes = new ArrayList();
                for (Iterator i = auths.listNodeNames(user.getObjectID()).iterator(); i.hasNext(); ) {
                    nodes.add(new MxObjectID(new MxNodeName(String.valueOf(i.next()))));
                }
            }
            for (Iterator i = nodes.iterator(); i.hasNext(); ) {
                // One node's tools are those of the toolbox ids the user holds on that node.
                List onNode = myManager.listToolsWithToolBoxes(
                    auths.listToolBoxIDsForUserByNode(user.getObjectID(), (MxObjectID) i.next()));
                // The first node's tools seed the result. An empty node list leaves tools null,
                // which ends as an empty list.
                if (null == tools) {
                    tools = new ArrayList(onNode);
                    continue;
                }
                // each node's tools are read afresh: they are matched by their ids
                List ids = new ArrayList();
                for (Iterator t = tools.iterator(); t.hasNext(); ) ids.add(((MxTool) t.next()).getObjectID());
                for (Iterator t = onNode.iterator(); t.hasNext(); ) {
                    // With a node list, a tool is dropped unless its id is already in the result,
                    // which gives an intersection. Without a list, a tool is dropped if its id is
                    // already there, so the addAll below adds only new ids. Example: node 1 gives
                    // tools A and B, and node 2 gives B and C; with a list the result is [B],
                    // without one it is [A, B, C].
                    if ((null != nodeIDs) != ids.contains(((MxTool) t.next()).getObjectID())) t.remove();
                }
                if (null != nodeIDs) {
                    // The filtered list of the latest node becomes the result.
                    tools = onNode;
                } else {
                    tools.addAll(onNode);
                }
            }
        } catch (Exception e) {
            // A failure part-way is only logged: the tools gathered up to that point are returned,
            // or an empty list if there were none.
            DEBUG.exception(e);
        }
        return (null == tools) ? new ArrayList() : tools;
    }
}
