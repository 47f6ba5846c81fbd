package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxObjectPersistenceException;

/**
 * Thrown when the NodeStatus repository fails. Codes: 0 read, 1 add, 2 delete, 3 modify, 4 list, 5 other.
 */
public class NodeStatusPersistenceException extends MxObjectPersistenceException {
    private static final String[] OPERATIONS = { "read", "add", "delete", "modify", "list", "access" };

    public NodeStatusPersistenceException(Throwable cause, int errorCode) {
        // The cause's text ends the default message; only the operation word is a parameter. Codes
        // must be 0 to 5.
        super("Failed to " + OPERATIONS[errorCode] + " NodeStatus data in the repository: " + cause,
              "NODE_STATUS_PERSISTENCE_MESSAGE", cause);
        setMessageParameterList(new String[] { OPERATIONS[errorCode] });
    }
}
