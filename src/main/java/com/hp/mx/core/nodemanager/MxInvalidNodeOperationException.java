/*
 * Signals a node operation that is not allowed. An int code picks the matching entries from two
 * parallel arrays, one of English default messages and one of message keys, and both are passed to
 * MxInvalidOperationException. The five public constants are the valid codes, 0 through 4, and the
 * no-argument constructor uses INVALID_MODIFY_OPERATION. MxHardwareDevice uses codes 0 and 1 when
 * list access is requested on its fixed attributes.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxInvalidOperationException;

public class MxInvalidNodeOperationException extends MxInvalidOperationException {
    public static final int GET_LIST_FROM_SVA_OPERATION = 0;
    public static final int SET_LIST_TO_SVA_OPERATION = 1;
    public static final int INVALID_MODIFY_OPERATION = 2;
    public static final int INVALID_MODIFY_HW_OPERATION = 3;
    public static final int GET_NODE_WRONG_GUID_CLASS = 4;

    /**
     * Index i of this array and of MESSAGE_KEY_LIST both describe code i, so entries must keep the
     * same order as the constants above.
     */
    private static final String[] DEFAULT_MESSAGE_LIST =
    { "Attempted to get a list from a single valued, fixed attribute. (default)",
      "Attempted to set a list to a single valued, fixed attribute. (default)",
      "Attempted to modify a node which is not found in the database. (default)",
      "Attempted to modify a node with a bad hardware device object. (default)",
      "Attempted to get a node using an invalid GUID class identifier. (default)" };

    private static final String[] MESSAGE_KEY_LIST = { "NODE_INVALID_GET_LIST_FROM_SVA_OPERATION_MESSAGE",
                                                      "NODE_INVALID_SET_LIST_TO_SVA_OPERATION_MESSAGE",
                                                      "NODE_INVALID_OPERATION_MESSAGE",
                                                      "NODE_HW_INVALID_OPERATION_MESSAGE",
                                                      "NODE_GUID_INVALID_OPERATION_MESSAGE" };

    public MxInvalidNodeOperationException() {
        super(MxInvalidNodeOperationException.DEFAULT_MESSAGE_LIST[INVALID_MODIFY_OPERATION],
              MxInvalidNodeOperationException.MESSAGE_KEY_LIST[INVALID_MODIFY_OPERATION]);
    }

    /**
     * The code is used directly as an array index. Code 1 selects
     * "NODE_INVALID_SET_LIST_TO_SVA_OPERATION_MESSAGE", while any code outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException while the arguments are being evaluated.
     */
    public MxInvalidNodeOperationException(int errorCode) {
        super(MxInvalidNodeOperationException.DEFAULT_MESSAGE_LIST[errorCode],
              MxInvalidNodeOperationException.MESSAGE_KEY_LIST[errorCode]);
    }
}
