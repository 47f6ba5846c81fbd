package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown on a lock operation on a node whose lock state forbids it.
 */
public class MxNodeIsLockedException extends MxException {
    /**
     * The node name is the only parameter of the message key.
     */
    public MxNodeIsLockedException(String nodeName) {
        super("The node is locked: " + nodeName, "NODE_IS_LOCKED_MESSAGE", 251);
        setMessageParameterList(new String[] { nodeName });
    }
}
