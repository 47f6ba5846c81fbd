package com.hp.mx.dtf.sshClient;

import java.io.Serializable;
import java.util.Map;

/**
 * What the agent needs to run one tool on its targets: the expanded command line, the
 * user to run it as, the shell, the number of files to copy and the variables set
 * around the command (MX_TARGETS, MX_TASKID, MX_TOOL, MX_USER, DISPLAY).
 */
public class MxTaskDefinition implements Serializable {

    /**
     * Sent to the agent over RMI through startJob. The fixed id keeps serialized forms readable
     * across compatible changes to this class.
     */
    static final long serialVersionUID = 1L;

    private final String myTaskID;
    private final String myToolName;
    private final String myUserName;
    private final String myRunAsUser;
    private final String myCmdLine;
    private final String myShell;
    private final String myTargets;
    private final int myNumFiles;
    private final boolean mySaveOutputToLog;
    private final boolean myLaunchOnly;
    /**
     * Never null, because setXDisplayVar turns null into "".
     */
    private String myXDisplayVar = "";
    private boolean myAppLaunchTool = false;
    /**
     * Null unless set. A non-null map marks an application launch tool.
     */
    private Map myEnvironmentalVariableMap;

    public MxTaskDefinition(String taskID, String toolName, String userName, String runAsUser, String cmdLine,
                            String shell, String targets, int numFiles, boolean saveOutputToLog, boolean launchOnly) {
        myTaskID = taskID;
        myToolName = toolName;
        myUserName = userName;
        myRunAsUser = runAsUser;
        myCmdLine = cmdLine;
        myShell = shell;
        myTargets = targets;
        myNumFiles = numFiles;
        mySaveOutputToLog = saveOutputToLog;
        myLaunchOnly = launchOnly;
    }

    public String getTaskID() { return myTaskID; }
    public String getToolName() { return myToolName; }
    public String getUserName() { return myUserName; }
    public String getRunAsUser() { return myRunAsUser; }
    public String getCmdLine() { return myCmdLine; }
    public String getShell() { return myShell; }
    public String getTargets() { return myTargets; }
    public int getNumFiles() { return myNumFiles; }
    public boolean getSaveOutputToLog() { return mySaveOutputToLog; }
    public boolean isLaunchOnly() { return myLaunchOnly; }
    public String getXDisplayVar() { return myXDisplayVar; }
    public void setXDisplayVar(String display) { myXDisplayVar = display != null ? display : ""; }
    public boolean isAppLaunchTool() { return myAppLaunchTool; }

    /** For an application launch tool: per target, the map of variables to set for it. */
    public void setEnvironmentalVariableMap(Map perTargetVariables) {
        myEnvironmentalVariableMap = perTargetVariables;
        // The flag follows the map: null clears both, so the two never disagree.
        myAppLaunchTool = perTargetVariables != null;
    }

    public Map getEnvironmentalVariableMap() { return myEnvironmentalVariableMap; }
}
