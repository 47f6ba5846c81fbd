/*
 * Reports a failed node repository operation, naming the operation by its code and naming the
 * node.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxObjectPersistenceException;

/**
 * Thrown when the node repository fails. Codes: 0 initialize, 1 read, 2 list, 3 add, 4 modify, 5 delete.
 */
public class MxNodePersistenceException extends MxObjectPersistenceException {
    static final long serialVersionUID = -3307445153916002785L;

    private static final String[] OPERATIONS = { "initialize", "read", "list", "add", "modify", "delete" };

    public MxNodePersistenceException(Throwable cause, int errorCode) {
        // With the empty name, the text has two spaces where the name would go.
        this(cause, errorCode, "");
    }

    public MxNodePersistenceException(Throwable cause, int errorCode, String nodeName) {
        // Code 3 with "web1" gives "Failed to add the node web1 in the repository."
        super("Failed to " + OPERATIONS[errorCode] + " the node " + nodeName + " in the repository.",
              "NODE_PERSISTENCE_MESSAGE", cause);
        setMessageParameterList(new String[] { OPERATIONS[errorCode], nodeName });
    }
}
