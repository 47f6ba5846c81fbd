/*
 * Reports that one node fails one tool's filter, keeping the node's ID so the caller can tell
 * which node was refused.
 */
package com.hp.mx.core.toolmanager.filter;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.exceptions.MxException;

/** A node does not pass the OS filter of a tool. */
public class MxFilterFailureException extends MxException {

    private final MxObjectID myNodeID;

    public MxFilterFailureException(MxObjectID nodeID, String nodeName, String toolName) {
        super("The system " + nodeName + " does not meet the requirements of the tool " + toolName + ".",
            "FILTER_FAILURE_MESSAGE", DEFAULT_EXIT_CODE);
        // The parameter order matches the default text: node name first, then tool name.
        setMessageParameterList(new String[] {nodeName, toolName});
        myNodeID = nodeID;
    }

    public MxObjectID getNodeID() {
        return myNodeID;
    }
}
