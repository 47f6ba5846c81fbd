/*
 * Builds node-name validation errors whose default text and message key are both chosen by the
 * error code, used as an index into two parallel arrays.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a node name fails validation. Codes: 0 null, 1 empty, 2 too long,
 * 3 duplicate in a list, 4 invalid characters.
 */
public class MxInvalidNodeNameException extends MxException {
    static final long serialVersionUID = -2049125730958314411L;

    /**
     * Indexed by error code 0 to 4; any other code throws ArrayIndexOutOfBoundsException while the
     * exception is being built.
     */
    private static final String[] DEFAULT_MESSAGE_LIST = {
        "The node name is null.",
        "The node name is empty.",
        "The node name is longer than the maximum length: ",
        "The node name is specified more than once: ",
        "The node name contains invalid characters: " };

    private static final String[] MESSAGE_KEY_LIST = {
        "NODE_NAME_NULL_MESSAGE", "NODE_NAME_EMPTY_MESSAGE", "NODE_NAME_TOO_LONG_MESSAGE",
        "NODE_NAME_DUPLICATE_MESSAGE", "NODE_NAME_INVALID_CHARACTER_MESSAGE" };

    public MxInvalidNodeNameException(int errorCode, String nodeName) {
        // The name is appended only for codes 2 and up, because the null and empty texts have no
        // name to show.
        super(DEFAULT_MESSAGE_LIST[errorCode] + (errorCode > 1 ? nodeName : ""),
              MESSAGE_KEY_LIST[errorCode], 252);
        setMessageParameterList(new String[] { nodeName });
    }

    public MxInvalidNodeNameException(int errorCode, String nodeName, int maxLength) {
        // Code 2 with maximum 64 and name "abc" gives "The node name is longer than the maximum
        // length: 64: abc".
        super(DEFAULT_MESSAGE_LIST[errorCode] + maxLength + ": " + nodeName, MESSAGE_KEY_LIST[errorCode], 252);
        setMessageParameterList(new String[] { nodeName, Integer.toString(maxLength) });
    }
}
