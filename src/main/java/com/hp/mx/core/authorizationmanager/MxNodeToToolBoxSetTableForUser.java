/*
 * Builds a per-user table from add calls, mapping each node to the toolbox GUIDs it grants. The
 * queries read the table in both directions: toolboxes of a node, and nodes holding a toolbox.
 * Each query returns a new list, so changing a result leaves the table unchanged.
 */
package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.subjects.usermanager.MxUserName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For one user: the set of toolbox GUIDs the user is authorized for on each node.
 */
public class MxNodeToToolBoxSetTableForUser {
    private MxUserName myUserName;
    /**
     * Maps each MxNodeName to a LinkedHashSet of MxGUID. Both the map and the sets keep insertion
     * order, so every returned list follows the order of the add calls.
     */
    private Map myTable = new LinkedHashMap();

    public MxNodeToToolBoxSetTableForUser(MxUserName userName) {
        myUserName = userName;
    }

    public void add(MxNodeName nodeName, MxGUID toolboxGUID) {
        Set toolboxes = (Set) myTable.get(nodeName);
        if (toolboxes == null) {
            toolboxes = new LinkedHashSet();
            myTable.put(nodeName, toolboxes);
        }
        // Adding the same GUID again for a node changes nothing.
        toolboxes.add(toolboxGUID);
    }

    public List getNodeList() {
        return new ArrayList(myTable.keySet());
    }

    public List listNodesWithToolBox(MxGUID toolboxGUID) {
        List nodes = new ArrayList();
        Iterator iter = myTable.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            if (((Set) e.getValue()).contains(toolboxGUID)) {
                nodes.add(e.getKey());
            }
        }
        return nodes;
    }

    public List getToolBoxList(MxNodeName nodeName) {
        Set toolboxes = (Set) myTable.get(nodeName);
        // A node with no entry gives an empty list, not null.
        return (toolboxes == null) ? new ArrayList() : new ArrayList(toolboxes);
    }

    public List listToolBoxs() {
        // Merges the sets of all nodes, dropping duplicates and keeping the order in which each
        // GUID was first added.
        Set all = new LinkedHashSet();
        Iterator iter = myTable.values().iterator();
        while (iter.hasNext()) {
            all.addAll((Set) iter.next());
        }
        return new ArrayList(all);
    }

    /** True when the user holds one of the toolboxes on the node. */
    public boolean isAuthorized(MxNodeName nodeName, List toolboxGUIDList) {
        Set toolboxes = (Set) myTable.get(nodeName);
        if (toolboxes == null) {
            return false;
        }
        // Intersects the wanted GUIDs with the node's set. For example, a node holding {A, B} and
        // a list [B, C] leave {B}, which gives true. An empty list always gives false.
        Set wanted = new HashSet(toolboxGUIDList);
        wanted.retainAll(toolboxes);
        return !wanted.isEmpty();
    }
}
