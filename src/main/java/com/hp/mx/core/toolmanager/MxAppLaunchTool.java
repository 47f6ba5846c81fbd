package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectID;

/**
 * A command tool that launches an application for the targets, with its own parameter string.
 */
public class MxAppLaunchTool extends MxCommandTool {

    static final long serialVersionUID = 1L;

    private String myAppParameters;

    public MxAppLaunchTool() {
        super();
    }

    public MxAppLaunchTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    /**
     * getToolType identifies this tool as an application launch, not a plain command tool.
     */
    public int getToolType() { return TOOL_TYPE_APPLAUNCH; }
    public String getAppParameters() { return myAppParameters; }
    public void setAppParameters(String p) { myAppParameters = p; }
    /**
     * Returns this very object, not a copy.
     */
    public MxTool getMxTool() { return this; }
}
