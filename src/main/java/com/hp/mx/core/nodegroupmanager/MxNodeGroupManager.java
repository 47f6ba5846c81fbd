/*
 * Caches every node group and its members from the database in a lazily created singleton, and
 * writes each change through to the tables. The constructor loads the group rows and then the
 * member rows. add, initializeBuiltinNodeGroups and removeNodeFromNodeGroups update the tables
 * through execute before they change the cache. Groups are keyed by lower-cased name, so names
 * that differ only in case count as the same group. The public methods that touch the cache are
 * synchronized on the manager.
 */
package com.hp.mx.core.nodegroupmanager;

import com.hp.mx.core.group.MxInvalidGroupNameException;
import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the node groups, cached from the nodeGroups table (GroupName, GUID, Description,
 * CreatedBy, CreatedTime) and their members from nodeGroupMembers (GroupName, NodeGUID).
 */
public class MxNodeGroupManager
{
    private static final String TRACER_NAME = "MxNodeGroupManager";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /** The built-in group holding the central management server itself. */
    public static final String CMS_NODE_GROUP_NAME = "CMS";

    /**
     * Set only on a successful construction; it stays null if the constructor throws, so the next
     * getDefaultManager call tries the load again.
     */
    private static MxNodeGroupManager ourManager = null;

    /** Groups by lower-cased name. */
    private Map myGroups = new LinkedHashMap();

    private MxNodeGroupManager() throws MxObjectPersistenceException
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxNodeGroupManager()");
            Statement stmt = con.createStatement();
            // RTRIM strips trailing padding from the stored names and GUIDs, so the cache keys and
            // GUID strings match values given without padding.
            ResultSet rs = stmt.executeQuery(
                "select RTRIM(GroupName), RTRIM(GUID), Description, RTRIM(CreatedBy), CreatedTime from nodeGroups");
            while (rs.next()) {
                MxNodeGroup group = new MxNodeGroup(new MxNodeGroupName(rs.getString(1)));
                group.setGUID(new MxGUID(rs.getString(2)));
                group.setPersistedDescription(rs.getString(3));
                group.setCreatedBy(rs.getString(4));
                group.setCreatedTime(rs.getLong(5));
                // The lower-cased key matches the lookups in add and initializeBuiltinNodeGroups.
                myGroups.put(rs.getString(1).toLowerCase(), group);
            }
            rs.close();
            // Groups are loaded first so each member row can find its group; a row whose group is
            // not in the cache is skipped.
            rs = stmt.executeQuery("select RTRIM(GroupName), RTRIM(NodeGUID) from nodeGroupMembers");
            while (rs.next()) {
                MxNodeGroup group = (MxNodeGroup) myGroups.get(rs.getString(1).toLowerCase());
                if (group != null) {
                    group.addMemberObject(new MxObjectID(new MxGUID(rs.getString(2))));
                }
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException e) {
            throw persistenceException("The node groups could not be read", e);
        }
        catch (MxInvalidGroupNameException e) {
            throw persistenceException("A stored node group name is invalid", e);
        }
        finally {
            // Runs on success and on failure, so the connection is returned even when a read or a
            // name check throws.
            release(con);
        }
    }

    public static synchronized MxNodeGroupManager getDefaultManager() throws MxObjectPersistenceException
    {
        if (null == ourManager) {
            ourManager = new MxNodeGroupManager();
        }
        return ourManager;
    }

    /**
     * Makes sure the built-in CMS node group exists and holds the CMS node.
     */
    public synchronized void initializeBuiltinNodeGroups(MxObjectID cmsNodeID) throws MxObjectPersistenceException
    {
        MxNodeGroup group = (MxNodeGroup) myGroups.get(CMS_NODE_GROUP_NAME.toLowerCase());
        try {
            // Both branches make sure the CMS node is a member. A new group is stored by add
            // together with the node. An existing group gets a row only when the node is not yet
            // in its list, so repeated calls add no duplicate.
            if (group == null) {
                group = new MxNodeGroup(new MxNodeGroupName(CMS_NODE_GROUP_NAME));
                group.setDescription("The central management server");
                if (cmsNodeID != null) {
                    group.addMemberObject(cmsNodeID);
                }
                add(group);
            }
            else if (cmsNodeID != null && !group.getMemberObjectList().contains(cmsNodeID)) {
                group.addMemberObject(cmsNodeID);
                storeMember(group, cmsNodeID);
            }
        }
        catch (MxInvalidGroupNameException e) {
            throw persistenceException("Built-in node group", e);
        }
        catch (MxDuplicateObjectException e) {
            // created meanwhile
        }
    }

    /**
     * Stores a new node group with its members.
     *
     * @throws MxDuplicateObjectException when a group of that name exists
     */
    public synchronized void add(MxNodeGroup group) throws MxDuplicateObjectException, MxObjectPersistenceException
    {
        // Lower-casing makes "CMS" and "cms" the same key, so adding the second one throws
        // MxDuplicateObjectException.
        String key = group.getNameString().toLowerCase();
        if (myGroups.containsKey(key)) {
            throw new MxDuplicateObjectException();
        }
        if (group.getGUID() == null) {
            // A group without a GUID gets a new one here, because the GUID column is written from
            // it.
            group.setGUID(MxGUID.getNewInstance(group));
        }
        // The group row is written before its member rows, and the cache is updated only after all
        // of these inserts return without throwing.
        execute("insert into nodeGroups (GroupName, GUID, Description, CreatedBy, CreatedTime) values (?, ?, ?, ?, ?)",
                new Object[] { group.getNameString(), group.getGUID().toString(), group.getPersistedDescription(),
                               group.getCreatedBy(), new Long(group.getCreatedTime()) });
        Iterator iter = group.getMemberObjectList().iterator();
        while (iter.hasNext()) {
            storeMember(group, (MxObjectID) iter.next());
        }
        myGroups.put(key, group);
        DEBUG.log("Added node group " + group.getNameString());
    }

    /**
     * Returns the node group with that object ID (name or GUID).
     *
     * @throws MxUndefinedObjectException when there is none
     */
    public synchronized Object read(MxObjectID groupID) throws MxUndefinedObjectException
    {
        // Scans the groups in insertion order and returns the first one whose name matches
        // case-insensitively or whose GUID equals the ID's GUID; a null name or null GUID in the
        // ID is not used as a criterion.
        Iterator iter = myGroups.values().iterator();
        while (iter.hasNext()) {
            MxNodeGroup group = (MxNodeGroup) iter.next();
            if ((groupID.getObjectName() != null && group.getNameString().equalsIgnoreCase(groupID.getObjectName().toString()))
                || (groupID.getGUID() != null && groupID.getGUID().equals(group.getGUID()))) {
                return group;
            }
        }
        // Reached when no group matches, including for an ID with neither a name nor a GUID.
        throw new MxUndefinedObjectException(groupID.logString());
    }

    /** Removes the node from every group, as when the node is deleted. */
    public synchronized void removeNodeFromNodeGroups(MxObjectID nodeID) throws MxObjectPersistenceException
    {
        // Member rows are keyed by NodeGUID, so an ID without a GUID is left alone, both in the
        // table and in the cache.
        if (nodeID.getGUID() == null) {
            return;
        }
        // One delete clears the node from all groups in the table before the cached groups are
        // updated.
        execute("delete from nodeGroupMembers where NodeGUID = ?", new Object[] { nodeID.getGUID().toString() });
        Iterator iter = myGroups.values().iterator();
        while (iter.hasNext()) {
            ((MxNodeGroup) iter.next()).removeMemberObject(nodeID);
        }
    }

    private void storeMember(MxNodeGroup group, MxObjectID nodeID) throws MxObjectPersistenceException
    {
        // A member without a GUID is kept in the cached group only, and no row is written for it.
        if (nodeID.getGUID() != null) {
            execute("insert into nodeGroupMembers (GroupName, NodeGUID) values (?, ?)",
                    new Object[] { group.getNameString(), nodeID.getGUID().toString() });
        }
    }

    private static void execute(String sql, Object[] params) throws MxObjectPersistenceException
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxNodeGroupManager.execute()");
            PreparedStatement ps = con.prepareStatement(sql);
            // JDBC parameters are 1-based, so params[0] binds to the first ?; the array must match
            // the placeholders in count and order.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            throw persistenceException("Node group update failed", e);
        }
        finally {
            release(con);
        }
    }

    /**
     * Logs the cause and returns the wrapped exception, so each caller writes its own throw.
     */
    private static MxObjectPersistenceException persistenceException(String message, Exception e)
    {
        DEBUG.exception(e);
        return new MxObjectPersistenceException(message + ": " + e.getMessage(), "NODE_GROUP_PERSISTENCE_MESSAGE", e);
    }

    private static void release(Connection con)
    {
        // A release failure is ignored so it does not replace the operation's result or its
        // exception.
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException e) {
        }
    }
}
