/*
 * Loads the authorizations rows into memory as MxNodeAuthorization objects, expanding each node
 * group row into one object per member node, and passes them to the observing
 * MxAuthInfoQueryEngine. The write methods change only the table, so updateAuthorizationInfo must
 * run afterwards to rebuild the list and notify the engine. The query methods answer from the
 * engine, except that a full-rights user gets every node and every toolbox. Lookup failures are
 * logged and give empty or shorter results rather than exceptions.
 */
package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupManager;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the authorizations of users for toolboxes on nodes and node groups, stored in the
 * authorizations table (UserName, ToolBoxGUID, NodeGUID, NodeGroupName: one of the last two set,
 * the other empty).
 * Group authorizations are expanded to their member nodes for the query engine. A full-rights
 * user is authorized on every node.
 */
public class MxAuthorizationManager extends MxNodeAuthorizationProvider
{
    private static final String TRACER_NAME = "MxAuthorizationManager";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The single instance, created on the first getDefaultManager call under the class lock.
     */
    private static MxAuthorizationManager ourManager = null;

    private MxAuthInfoQueryEngine myQueryEngine = new MxAuthInfoQueryEngine();
    /**
     * Each update replaces this Vector with a new one and never changes it in place, so a Vector
     * handed out earlier keeps its old contents.
     */
    private Vector myNodeAuthorizations = new Vector();

    private MxAuthorizationManager()
    {
        // The engine is registered before the first load so that the notification at the end of
        // updateAuthorizationInfo reaches it.
        addObserver(myQueryEngine);
        updateAuthorizationInfo();
    }

    public static synchronized MxAuthorizationManager getDefaultManager() throws MxObjectPersistenceException
    {
        if (null == ourManager) {
            ourManager = new MxAuthorizationManager();
        }
        return ourManager;
    }

    /** Stores an authorization whose user, toolbox and node or node group IDs are resolved. */
    public void add(MxAuthorization auth) throws MxObjectPersistenceException
    {
        // The column an authorization does not use is left empty. updateAuthorizationInfo treats a
        // NodeGUID of length 0 as a group row.
        String nodeGUID = "";
        String groupName = "";
        // Any authorization that is not a node authorization is cast to MxNodeGroupAuthorization,
        // so any other subtype fails here with a ClassCastException.
        if (auth instanceof MxNodeAuthorization) {
            nodeGUID = ((MxNodeAuthorization) auth).getNodeID().getGUID().toString();
        } else {
            groupName = ((MxNodeGroupAuthorization) auth).getNodeGroupName().toString();
        }
        execute("insert into authorizations (UserName, ToolBoxGUID, NodeGUID, NodeGroupName) values (?, ?, ?, ?)",
                new String[] { auth.getUserName().toString(), auth.getToolBoxID().getGUID().toString(), nodeGUID, groupName });
    }

    /** Gives the new node the node authorizations the existing node has. */
    public void copyAuthorizationsForNode(MxObjectID newNodeID, MxObjectID existingNodeID) throws MxObjectPersistenceException
    {
        // Only rows keyed by the existing node's GUID are copied. Group rows have an empty
        // NodeGUID, so they are not copied.
        execute("insert into authorizations (UserName, ToolBoxGUID, NodeGUID, NodeGroupName) "
                + "select UserName, ToolBoxGUID, ?, NodeGroupName from authorizations where NodeGUID = ?",
                new String[] { newNodeID.getGUID().toString(), existingNodeID.getGUID().toString() });
    }

    public void deleteAuthorizationsForNode(MxObjectID nodeID) throws MxObjectPersistenceException
    {
        execute("delete from authorizations where NodeGUID = ?", new String[] { nodeID.getGUID().toString() });
    }

    /**
     * Rereads the authorizations, expands the node group ones, and tells the query engine.
     */
    public synchronized void updateAuthorizationInfo()
    {
        Vector auths = new Vector();
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxAuthorizationManager.updateAuthorizationInfo()");
            PreparedStatement ps = con.prepareStatement(
                "select RTRIM(UserName), RTRIM(ToolBoxGUID), RTRIM(NodeGUID), RTRIM(NodeGroupName) from authorizations");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                MxUserName userName = new MxUserName(rs.getString(1));
                MxObjectID toolboxID = new MxObjectID(new MxGUID(rs.getString(2)));
                List nodeIDs = new ArrayList();
                // A row with a node GUID names one node. Otherwise it is a group row, and column 4
                // gives the group name. For example, a group row for a group with three members
                // yields three node authorizations.
                if (rs.getString(3) != null && rs.getString(3).length() > 0) {
                    nodeIDs.add(new MxObjectID(new MxGUID(rs.getString(3))));
                } else {
                    try {
                        MxNodeGroup group = (MxNodeGroup) MxNodeGroupManager.getDefaultManager().read(
                            new MxObjectID(new com.hp.mx.core.nodegroupmanager.MxNodeGroupName(rs.getString(4))));
                        nodeIDs.addAll(group.getMemberObjectList());
                    } catch (Exception e) {
                        DEBUG.log("Authorization for a missing node group skipped: " + e);
                    }
                }
                for (int i = 0; i < nodeIDs.size(); i++) {
                    try {
                        MxNode node = MxNodeManager.getDefaultManager().read((MxObjectID) nodeIDs.get(i));
                        // The constructor receives a null toolbox. The toolbox and the node ID
                        // read from the node itself are set just after.
                        MxNodeAuthorization auth = new MxNodeAuthorization(userName, null, node.getName());
                        auth.setNodeID(node.getObjectID());
                        auth.setToolBoxID(toolboxID);
                        auths.add(auth);
                    } catch (Exception e) {
                        DEBUG.log("Authorization for a missing node skipped: " + e);
                    }
                }
            }
            rs.close();
            ps.close();
        }
        catch (Exception e) {
            DEBUG.exception(e);
        }
        finally {
            release(con);
        }
        myNodeAuthorizations = auths;
        // setChanged must come before notifyObservers, or Observable sends nothing.
        setChanged();
        notifyObservers();
    }

    public Vector getNodeAuthorizations()
    {
        return myNodeAuthorizations;
    }

    /** The names of the nodes the user is authorized on. */
    public List listNodeNames(MxObjectID userID)
    {
        MxUser user = readUser(userID);
        if (user == null) {
            return new ArrayList();
        }
        // A user who cannot be read gets an empty list. A full-rights user gets every node without
        // the engine being asked.
        return user.isFullRights() ? allNodeNames() : myQueryEngine.listNodeNames(user.getName());
    }

    /** The names of the nodes the user may run the tool on, through a toolbox holding it. */
    public List listNodeNamesForTool(MxObjectID userID, MxObjectID toolID)
    {
        MxUser user = readUser(userID);
        if (user == null) {
            return new ArrayList();
        }
        if (user.isFullRights()) {
            return allNodeNames();
        }
        // Collects the union of node names over every toolbox the user holds that contains the
        // tool, with no duplicates. Example: toolbox A on n1 and n2 and toolbox B on n2 and n3,
        // both holding the tool, give n1, n2, n3.
        List nodes = new ArrayList();
        Iterator iter = myQueryEngine.listToolBoxGUIDs(user.getName()).iterator();
        while (iter.hasNext()) {
            MxGUID toolboxGUID = (MxGUID) iter.next();
            try {
                // Tools are listed one toolbox at a time so that a match can be tied to the
                // toolbox whose nodes are then added.
                List tools = MxToolManager.getDefaultManager().listToolsWithToolBoxes(
                    Collections.singletonList(new MxObjectID(toolboxGUID)));
                for (int i = 0; i < tools.size(); i++) {
                    if (((MxTool) tools.get(i)).getObjectID().equals(toolID)) {
                        List withBox = myQueryEngine.listNodeNamesForToolBox(user.getName(), toolboxGUID);
                        for (int j = 0; j < withBox.size(); j++) {
                            if (!nodes.contains(withBox.get(j))) {
                                nodes.add(withBox.get(j));
                            }
                        }
                        // One match is enough for a toolbox, so its remaining tools are not
                        // checked.
                        break;
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
        return nodes;
    }

    /** The object IDs of the nodes the user may run the tool on. */
    public List listNodeIDsForTool(MxUserName userName, MxObjectID toolID)
    {
        List ids = new ArrayList();
        // The user name is wrapped as an object ID so the ID-based lookup can be reused. A node
        // name that cannot be read back to a node is left out of the result.
        Iterator iter = listNodeNamesForTool(new MxObjectID(userName), toolID).iterator();
        while (iter.hasNext()) {
            try {
                ids.add(MxNodeManager.getDefaultManager().read(new MxObjectID((MxNodeName) iter.next())).getObjectID());
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
        return ids;
    }

    /**
     * True when the user may run the tool on every node of the list; with a null list, on at
     * least one node.
     */
    public boolean isToolAuthorized(MxObjectID userID, MxObjectID toolID, List nodeIDs)
    {
        List names = listNodeNamesForTool(userID, toolID);
        // A null list means any node, so the answer is true when at least one node is allowed. An
        // empty list passes the loop below and gives true.
        if (nodeIDs == null) {
            return !names.isEmpty();
        }
        try {
            for (int i = 0; i < nodeIDs.size(); i++) {
                // Each ID is read to its node and the node's name is compared, because
                // listNodeNamesForTool works in names. One node that cannot be read makes the
                // whole answer false.
                if (!names.contains(MxNodeManager.getDefaultManager().read((MxObjectID) nodeIDs.get(i)).getName())) {
                    return false;
                }
            }
        } catch (Exception e) {
            DEBUG.exception(e);
            return false;
        }
        return true;
    }

    /** The object IDs of the toolboxes the user holds on the node. */
    public List listToolBoxIDsForUserByNode(MxObjectID userID, MxObjectID nodeID)
    {
        ArrayList ids = new ArrayList();
        MxUser user = readUser(userID);
        try {
            // The node is read first, so an unreadable node gives an empty list even for a
            // full-rights user.
            MxNodeName nodeName = MxNodeManager.getDefaultManager().read(nodeID).getName();
            if (user != null && user.isFullRights()) {
                // full rights hold every toolbox on every node, as listNodeNamesForTool gives every node
                Iterator iter = com.hp.mx.core.toolboxmanager.MxToolBoxManager.getDefaultManager().list().iterator();
                while (iter.hasNext()) {
                    ids.add(((com.hp.mx.core.toolboxmanager.MxToolBox) iter.next()).getObjectID());
                }
            } else if (user != null) {
                Iterator iter = myQueryEngine.listToolBoxGUIDsByNode(user.getName(), nodeName).iterator();
                while (iter.hasNext()) {
                    ids.add(new MxObjectID((MxGUID) iter.next()));
                }
            }
        } catch (Exception e) {
            DEBUG.exception(e);
        }
        return ids;
    }

    /**
     * Returns null instead of throwing. Callers treat null as a user with no authorizations.
     */
    private static MxUser readUser(MxObjectID userID)
    {
        try {
            return MxUserManager.getDefaultManager().read(userID);
        } catch (Exception e) {
            DEBUG.exception(e);
            return null;
        }
    }

    /**
     * Lists every node the node manager holds. On a failure it returns the names gathered up to
     * that point.
     */
    private static List allNodeNames()
    {
        List names = new ArrayList();
        try {
            Iterator iter = MxNodeManager.getDefaultManager().listObjects().iterator();
            while (iter.hasNext()) {
                names.add(((MxNode) iter.next()).getName());
            }
        } catch (Exception e) {
            DEBUG.exception(e);
        }
        return names;
    }

    /**
     * Binds params[i] to placeholder i+1 as a string and runs the update. An SQLException is
     * logged and rethrown as MxObjectPersistenceException, and the connection is released either
     * way.
     */
    private static void execute(String sql, String[] params) throws MxObjectPersistenceException
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxAuthorizationManager.execute()");
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException("Authorization update failed: " + e.getMessage(),
                                                   "AUTHORIZATION_PERSISTENCE_MESSAGE", e);
        }
        finally {
            release(con);
        }
    }

    /**
     * Errors from releasing the connection are dropped so they cannot replace the caller's own
     * result or exception.
     */
    private static void release(Connection con)
    {
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException e) {
        }
    }
}
