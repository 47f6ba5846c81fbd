package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown on a lock operation on a node whose lock state forbids it.
 */
public class MxNodeIsNotLockedException extends MxException {
    /**
     * Shares exit code 251 with MxNodeIsLockedException; the message key tells them apart.
     */
    public MxNodeIsNotLockedException(String nodeName) {
        super("The node is not locked: " + nodeName, "NODE_IS_NOT_LOCKED_MESSAGE", 251);
        setMessageParameterList(new String[] { nodeName });
    }
}
