package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectID;

/**
 * A command tool run once, on its manager node, for all targets (multi-system aware).
 */
public class MxMSACommandTool extends MxCommandTool {

    static final long serialVersionUID = 1L;

    /**
     * The node on which the command runs once for all targets.
     */
    private String myMsaManagerNode;

    public MxMSACommandTool() {
        super();
    }

    public MxMSACommandTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    public int getToolType() { return TOOL_TYPE_MSA; }
    public String getMsaManagerNode() { return myMsaManagerNode; }
    public void setMsaManagerNode(String node) { myMsaManagerNode = node; }
}
