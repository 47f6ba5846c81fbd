package com.hp.mx.core.nodegroupmanager;

import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxObjectName;

import java.io.Serializable;

/**
 * A member of a node group as a node group file names it, before it is resolved to the node.
 */
public class MxMemberNode implements Serializable {
    static final long serialVersionUID = -7722563213302990415L;

    private MxNodeName myNodeName;

    public MxMemberNode(MxNodeName nodeName) {
        myNodeName = nodeName;
    }

    /**
     * Declared as the general MxObjectName. The stored name is not checked and may be null.
     */
    public MxObjectName getNodeName() {
        return myNodeName;
    }
}
