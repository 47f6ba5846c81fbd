package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectID;

/**
 * A tool run by the automation engine: running it fires the automation message it names,
 * with the runnable task as data, to the construction that handles it.
 */
public class MxAutomationTool extends MxTool {

    static final long serialVersionUID = 1L;

    private String myMessageId;

    public MxAutomationTool() {
        // No name or owner yet; validate() refuses the tool until a name is set.
        super(null, null);
    }

    public MxAutomationTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    public String getCategoryName() { return "hpmxAutomationTool"; }
    public int getToolType() { return TOOL_TYPE_AUTOMATION; }
    /**
     * The id of the automation message that running this tool fires.
     */
    public String getMessageId() { return myMessageId; }
    public void setMessageId(String id) { myMessageId = id; }
}
