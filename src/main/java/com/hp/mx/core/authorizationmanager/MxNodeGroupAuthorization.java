/*
 * Adds a node group name to the user and toolbox of MxAuthorization. The group ID is a separate
 * field that is set later.
 */
package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;

/**
 * An authorization of a user for a toolbox on every node of a node group.
 */
public class MxNodeGroupAuthorization extends MxAuthorization {
    static final long serialVersionUID = 4771908318211735713L;

    private MxNodeGroupName myNodeGroupName;
    /**
     * Null until setNodeGroupID is called; the constructor sets only the group name.
     */
    private MxObjectID myNodeGroupID;

    public MxNodeGroupAuthorization(MxUserName userName, MxToolBoxName toolBoxName, MxNodeGroupName groupName) {
        super(userName, toolBoxName);
        myNodeGroupName = groupName;
    }

    public MxNodeGroupName getNodeGroupName() { return myNodeGroupName; }
    public MxObjectID getNodeGroupID() { return myNodeGroupID; }
    public void setNodeGroupID(MxObjectID id) { myNodeGroupID = id; }
}
