package com.hp.mx.core.taskmanager;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.toolmanager.MxAutomationTool;

/**
 * A task of an automation tool: running it fires the tool's automation message with this
 * task as data; the construction listening for it (a NodeIteratorForAutomationTasks
 * feeding a DefaultDeviceAutomationTask) does the work and keeps the job state.
 */
public class MxRunnableAutomationTask extends MxRunnableTask {

    static final long serialVersionUID = 1L;

    public MxRunnableAutomationTask(MxAutomationTool tool) {
        super(tool);
    }

    public void fire() {
        // Source and data are both this task. The cast relies on the automation tool given to the
        // constructor.
        InterconnectEngine.maEngine.fireEvent(new GenericEvent(this, ((MxAutomationTool) getMxTool()).getMessageId(), this));
    }
}
