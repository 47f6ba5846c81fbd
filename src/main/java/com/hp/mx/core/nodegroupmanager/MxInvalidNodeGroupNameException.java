/*
 * Signals an unusable node group name and carries that name into the message.
 */
package com.hp.mx.core.nodegroupmanager;

import com.hp.mx.core.group.MxInvalidGroupNameException;

/**
 * Thrown when a node group name is invalid.
 */
public class MxInvalidNodeGroupNameException extends MxInvalidGroupNameException {
    static final long serialVersionUID = -8842650212360451921L;

    public MxInvalidNodeGroupNameException(String groupName) {
        // Passes the default text, the message key and the group name to the group-name exception.
        super("The node group name is invalid: " + groupName, "NODE_GROUP_NAME_INVALID_MESSAGE", groupName);
    }
}
