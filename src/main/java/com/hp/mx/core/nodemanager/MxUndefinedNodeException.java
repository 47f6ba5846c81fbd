package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxUndefinedObjectException;

/**
 * Thrown when a node is not found in the repository.
 */
public class MxUndefinedNodeException extends MxUndefinedObjectException {
    static final long serialVersionUID = -1467213096615738209L;

    public MxUndefinedNodeException(String nodeName) {
        // The node name is given both in the text and after the object type key.
        super("The node " + nodeName + " does not exist.", "NODE_UNDEFINED_MESSAGE", "NODE_OBJECT_TYPE", nodeName);
    }
}
