package com.hp.mx.core.nodegroupmanager;

import com.hp.mx.core.group.MxGroup;
import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A group of nodes, listed by their object IDs. A group read from a node group file first holds
 * its members by name (MxMemberNode) until they are resolved.
 */
public class MxNodeGroup extends MxGroup {
    static final long serialVersionUID = 3404216695096262097L;

    /**
     * Gives "Node" appended to the MxGroup category name.
     */
    protected static final String NODE_GROUP_CATEGORY_NAME = CATEGORY_NAME + "Node";

    /**
     * Names from a node group file, kept apart from the member object IDs. setMemberObjects does
     * not touch this list.
     */
    private List myMemberNodes = new ArrayList();

    public MxNodeGroup(MxNodeGroupName groupName) {
        super(groupName, NODE_GROUP_CATEGORY_NAME);
        setObjectType(OBJECT_TYPE_NODE);
        setSpecificationManner(SPECIFICATION_MANNER_ENUMERATION);
    }

    public void addMemberNode(MxMemberNode node) {
        myMemberNodes.add(node);
    }

    public MxMemberNode[] getMemberNodes() {
        // A copy; changing the array does not change the group.
        return (MxMemberNode[]) myMemberNodes.toArray(new MxMemberNode[myMemberNodes.size()]);
    }

    /** Replaces the members by the given node object IDs. */
    public void setMemberObjects(Collection objectIDs) {
        // Cleared first, so the old members are gone even if the iteration then fails. A null
        // collection or a non-MxObjectID element throws, leaving the list empty or partly filled.
        getMemberObjectList().clear();
        Iterator iter = objectIDs.iterator();
        while (iter.hasNext()) {
            addMemberObject((MxObjectID) iter.next());
        }
    }

    public String getCategoryName() {
        return NODE_GROUP_CATEGORY_NAME;
    }
}
