package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a node may not be deleted. Codes: 0 failed, 1 the CMS itself,
 * 2 vetoed by a delete handler, 3 already being deleted.
 */
public class MxNodeDeleteException extends MxException {
    static final long serialVersionUID = 8176504927153720981L;

    private static final String[] DEFAULT_MESSAGE_LIST = {
        "The node could not be deleted.",
        "The central management server cannot be deleted.",
        "The node delete was refused.",
        "The node is already being deleted." };

    private static final String[] MESSAGE_KEY_LIST = {
        "NODE_DELETE_FAILED_MESSAGE", "NODE_DELETE_CMS_MESSAGE",
        "NODE_DELETE_VETOED_MESSAGE", "NODE_DELETE_IN_PROGRESS_MESSAGE" };

    private int myErrorCode;

    /**
     * errorCode indexes both lists, so only 0 to 3 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public MxNodeDeleteException(int errorCode) {
        super(DEFAULT_MESSAGE_LIST[errorCode], MESSAGE_KEY_LIST[errorCode], 250);
        myErrorCode = errorCode;
    }

    /**
     * The code given to the constructor, kept apart from the exit code passed to the base.
     */
    public int getLocalErrorCode() {
        return myErrorCode;
    }
}
