package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.ArrayList;
import java.util.List;

/**
 * A command tool run on each target (single-system aware), with the files copied to the
 * target before the command.
 */
public class MxSSACommandTool extends MxCommandTool {

    static final long serialVersionUID = 1L;

    /**
     * Never null: setFileCopyPairs replaces null with an empty list, so callers can iterate
     * without a check.
     */
    private List myFileCopyPairs = new ArrayList();
    private String myRunAsUser;

    public MxSSACommandTool() {
        super();
    }

    public MxSSACommandTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    public int getToolType() { return TOOL_TYPE_SSA; }
    /**
     * The live list; changes to it change the tool.
     */
    public List getFileCopyPairs() { return myFileCopyPairs; }
    public void setFileCopyPairs(List pairs) { myFileCopyPairs = pairs != null ? pairs : new ArrayList(); }
    public String getRunAsUser() { return myRunAsUser; }
    public void setRunAsUser(String user) { myRunAsUser = user; }
}
