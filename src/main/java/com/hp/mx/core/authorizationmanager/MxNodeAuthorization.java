/*
 * Adds a node name to the user and toolbox of MxAuthorization. The node ID is a separate field
 * that is set later.
 */
package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;

/**
 * An authorization of a user for a toolbox on one node.
 */
public class MxNodeAuthorization extends MxAuthorization {
    static final long serialVersionUID = -8406711420880916604L;

    private MxNodeName myNodeName;
    /**
     * Null until setNodeID is called; the constructor takes only the name.
     */
    private MxObjectID myNodeID;

    public MxNodeAuthorization(MxUserName userName, MxToolBoxName toolBoxName, MxNodeName nodeName) {
        super(userName, toolBoxName);
        myNodeName = nodeName;
    }

    public MxNodeName getNodeName() { return myNodeName; }
    public MxObjectID getNodeID() { return myNodeID; }
    public void setNodeID(MxObjectID id) { myNodeID = id; }
}
