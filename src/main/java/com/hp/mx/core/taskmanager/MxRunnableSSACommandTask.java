package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.core.toolmanager.MxSSACommandTool;

import java.util.List;

/**
 * A command tool task run on each target through the SSH agent; the tool's files are
 * copied to every target first.
 */
public class MxRunnableSSACommandTask extends MxRunnableCommandTask {

    static final long serialVersionUID = 1L;

    public MxRunnableSSACommandTask(MxSSACommandTool tool) {
        super(tool);
    }

    public int getNumFiles() {
        return ((MxSSACommandTool) getMxTool()).getFileCopyPairs().size();
    }

    /** The file copy pairs of the tool, source first. */
    public MxFileCopyPair[] getExpandedFiles() {
        // The array follows the order of the tool's file copy pairs.
        List pairs = ((MxSSACommandTool) getMxTool()).getFileCopyPairs();
        return (MxFileCopyPair[]) pairs.toArray(new MxFileCopyPair[pairs.size()]);
    }

    public String getExecuteAsUser() {
        String u = ((MxSSACommandTool) getMxTool()).getRunAsUser();
        // The tool's run-as user wins when it is non-empty. Otherwise the task's user is used,
        // which falls back to the owner.
        return u != null && u.length() > 0 ? u : super.getExecuteAsUser();
    }
}
