package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxDuplicateObjectException;

/**
 * Thrown when a node name, or the host name another node already owns, is already defined.
 */
public class MxDuplicateNodeException extends MxDuplicateObjectException {
    static final long serialVersionUID = 4630527318816412097L;

    public MxDuplicateNodeException(String nodeName) {
        // The node name serves both as the text and as the object name passed after the object
        // type key.
        super("The node " + nodeName + " already exists.", "NODE_OBJECT_TYPE", nodeName);
    }

    /** The host name is already held by the node named owningNodeName. */
    public MxDuplicateNodeException(String owningNodeName, String hostName) {
        // The owning node, not the host name, is passed as the object name; the host name follows
        // its attribute key.
        super("The host name " + hostName + " already belongs to the node " + owningNodeName + ".",
              "NODE_OBJECT_TYPE", owningNodeName, "NODE_HOSTNAME_ATTRIBUTE", hostName);
    }
}
