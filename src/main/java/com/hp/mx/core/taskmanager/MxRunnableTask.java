package com.hp.mx.core.taskmanager;

import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.core.toolmanager.MxTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One run of a task: the task's data plus the targets (node ids), the alerts it was
 * started for, the job it runs as, the user it executes as and the transaction of the
 * run. Subclasses per tool kind expand the tool's parameterized strings.
 */
public class MxRunnableTask extends TaskObject {

    static final long serialVersionUID = 1L;

    private List myRawTargets = new ArrayList();
    private List myTargets = null;
    private List myAlertList = null;
    private String myJobID;
    private String myExecuteAsUser;
    private String myXDisplay;
    /**
     * Transient: after serialization the source task is null and the raw-target fallback is gone.
     */
    private transient TaskObject mySourceTask;

    public MxRunnableTask(MxTool tool) {
        super();
        setMxTool(tool);
    }

    public String getJobID() { return myJobID; }
    public void setJobID(String id) { myJobID = id; }
    public String getExecuteAsUser() { return myExecuteAsUser != null ? myExecuteAsUser : getTaskOwner(); }
    public void setExecuteAsUser(String user) { myExecuteAsUser = user; }
    public String getXDisplay() { return myXDisplay; }
    public void setXDisplay(String display) { myXDisplay = display; }
    public TaskObject getSourceTask() { return mySourceTask; }
    public void setSourceTask(TaskObject t) { mySourceTask = t; }

    /**
     * The targets as chosen (node ids); a run made from a stored task that has none of its
     * own runs on the stored task's targets.
     */
    public List getRawTargets() {
        // The != this check stops a task that is its own source from recursing.
        if (myRawTargets.isEmpty() && mySourceTask instanceof MxRunnableTask && mySourceTask != this) {
            return ((MxRunnableTask) mySourceTask).getRawTargets();
        }
        return myRawTargets;
    }
    public void addRawTarget(MxObjectID id) {
        // A node id is added once; duplicates are ignored.
        if (!myRawTargets.contains(id)) {
            myRawTargets.add(id);
        }
    }

    /** The node ids the task runs on, or null while none were set (an alert task then uses its alerts). */
    public List getTargets() { return myTargets; }
    /**
     * An empty list differs from null: it counts as set, so validateHasTargets fails even for a
     * query task.
     */
    public void setTargets(List ids) { myTargets = ids; }
    public void clearTargetLists() { myRawTargets = new ArrayList(); myTargets = null; }

    public List getAlertList() { return myAlertList; }
    public void addAlertId(Integer id) {
        if (myAlertList == null) {
            myAlertList = new ArrayList();
        }
        // The list is created on first use and keeps duplicates.
        myAlertList.add(id);
    }
    public void clearAlertList() { myAlertList = null; }

    /** The node objects of the targets (the raw targets when no expanded list was set). */
    public List getTargetObjects() {
        return readNodes(myTargets != null ? myTargets : getRawTargets());
    }

    public List getRawTargetObjects() {
        return readNodes(getRawTargets());
    }

    private static List readNodes(List ids) {
        List nodes = new ArrayList();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            try {
                // Any read failure drops the node, so the result can hold fewer nodes than ids.
                nodes.add(MxNodeManager.getDefaultManager().read((MxObjectID) i.next()));
            } catch (Exception e) {
                // a node deleted since it was chosen is left out
            }
        }
        return nodes;
    }

    /** Number of files the tool copies to each target. */
    public int getNumFiles() { return 0; }

    public void validate(boolean isPreview) throws MxInvalidRunnableTaskException, MxInvalidToolException {
        if (getMxTool() == null) {
            // Code 10: the task has no tool.
            throw new MxInvalidRunnableTaskException(10);
        }
    }

    protected void validateHasTargets() throws MxInvalidRunnableTaskException {
        List t = myTargets != null ? myTargets : getRawTargets();
        // a task on a query gets its targets from the query when it starts
        if (t.isEmpty() && (getQueryId() == 0 || myTargets != null)) {
            throw new MxInvalidRunnableTaskException(2);
        }
        int max = getMxTool().getMaxTargets();
        // A max of 0 or less means no limit. For example, max 5 with 6 targets gives code 3.
        if (max > 0 && t.size() > max) {
            throw new MxInvalidRunnableTaskException(3);
        }
    }

    /** Every required parameter of the tool has a value (or a default). */
    protected void validateRequiredParameters() throws MxInvalidRunnableTaskException {
        MxParameter[] params = getMxTool().getParameters();
        TaskUserParameters given = getToolParameters();
        for (int i = 0; i < params.length; i++) {
            if (!params[i].getRequired()) {
                continue;
            }
            // Parameter i is argument i + 1, matching %1-%9 and %# (10). Other parameter kinds
            // give null, so only a default satisfies them.
            String v = given instanceof CommandToolParameters ? ((CommandToolParameters) given).getArgumentValue(i + 1) : null;
            // An empty string counts as missing, both for the value and for the default.
            if ((v == null || v.length() == 0) && (params[i].getDefaultValue() == null || params[i].getDefaultValue().length() == 0)) {
                throw new MxInvalidRunnableTaskException(5);
            }
        }
    }

    /** Expands the tool's parameterized strings for the run; kinds with strings override it. */
    public void expandStrings(MxParamStringFacade facade) throws MxInvalidRunnableTaskException {
    }

    /** Expands the strings for display only, before the run. */
    public void previewStrings(MxParamStringFacade facade) throws MxInvalidRunnableTaskException {
    }

    public String toString() {
        return "Task:\t" + getNameString() + "\nTool:\t" + (getMxTool() != null ? getMxTool().getNameString() : "<null>")
            + "\nJob:\t" + myJobID + "\nTargets:\t" + (myTargets != null ? myTargets : getRawTargets());
    }
}
