/*
 * Holds the settings of a web launch tool: four URL strings, a target format and whether the tool
 * takes targets. The values are stored and returned unchanged; nothing here validates or expands
 * them.
 */
package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectID;

/**
 * A tool that opens URLs (main, current, small and status) built from parameterized strings.
 */
public class MxWebLaunchTool extends MxTool {

    static final long serialVersionUID = 1L;

    private String myMainURL;
    private String myCurrentURL;
    private String mySmallURL;
    private String myStatusURL;
    private String myTargetFormat;
    /**
     * True unless setAcceptsTargets(false) is called.
     */
    private boolean myAcceptsTargets = true;

    /**
     * Builds a tool with no name or owner; all URL fields and the target format start null.
     */
    public MxWebLaunchTool() {
        super(null, null);
    }

    public MxWebLaunchTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    /**
     * Every web launch tool reports the same category and type, whatever its name.
     */
    public String getCategoryName() { return "hpmxWebLaunchTool"; }
    public int getToolType() { return TOOL_TYPE_WEBLAUNCH; }
    public String getMainURL() { return myMainURL; }
    public void setMainURL(String u) { myMainURL = u; }
    public String getCurrentURL() { return myCurrentURL; }
    public void setCurrentURL(String u) { myCurrentURL = u; }
    public String getSmallURL() { return mySmallURL; }
    public void setSmallURL(String u) { mySmallURL = u; }
    public String getStatusURL() { return myStatusURL; }
    public void setStatusURL(String u) { myStatusURL = u; }
    public String getTargetFormat() { return myTargetFormat; }
    public void setTargetFormat(String f) { myTargetFormat = f; }
    public boolean getAcceptsTargets() { return myAcceptsTargets; }
    public void setAcceptsTargets(boolean b) { myAcceptsTargets = b; }
}
