/*
 * Builds a scheduled task around an echo tool and stores it through TaskController. It then makes
 * a job from that task with one target, web1, that completed with exit code 3 and has stdout and
 * stderr, and records the ended job with jobEnded. The job is formatted three ways: getHTML for
 * the job page, a second formatter given only the job ID for the targets page, and
 * getFormattedText for the command line.
 */
package com.hp.mx.core.jobmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.MxTargetOutput;
import com.hp.mx.dtf.MxTargetStatus;

import java.io.StringWriter;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.jupiter.api.Test;

/**
 * Job results through the formatter the tasks and jobs pages and the command line use: an
 * ended job of a stored task, with one target's exit code and output, as the job page's HTML
 * (the link to its targets page, and the selected target's output) and as CLI text.
 */
class MxDefaultJobFormatterTest {

    @Test
    void jobResultsAsHtmlAndCliText() throws Exception {
        // The repository is created first so the task can be stored through the controller.
        MxTestRepository.create();
        MxSSACommandTool tool = new MxSSACommandTool(new MxToolName("Echo"), null);
        tool.setCommandLine("echo hello %n");
        TaskObject task = new TaskObject();
        task.setName("Echo on web1");
        task.setMxTool(tool);
        task.setSchedule(new ScheduleObject());
        // The task is added under a core transaction of mxadmin.
        TaskController.getDefaultController().addScheduledTask(new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin"))), task);
        MxJob job = new MxJob(MxRunnableTaskFactory.getInstance(task));
        // The short ID "7" becomes the full job ID that appears in the targets-page link and that
        // the second formatter is initialised with.
        job.setJobID(MxJobIDUtil.getFullJobID("7"));
        MxTargetStatus target = new MxTargetStatus(job.getJobID(), "web1", new MxObjectID(new MxNode(new MxNodeName("web1")), 5));
        MxTargetOutput output = new MxTargetOutput(job.getJobID(), target.getNodeID());
        // The angle brackets check escaping: the HTML output must show &lt;web1&gt;, while the CLI
        // text keeps <web1> as is.
        output.setStdOut(new String[] {"hello <web1>"});
        output.setStdErr(new String[] {"a warning"});
        target.setOutput(output);
        // Exit code 3 appears as "3" from getSelectedTargetExitCode and as "exit code : 3" in the
        // CLI text, while the target's status still reads Complete.
        target.complete(3);
        job.addTargetStatus(target);
        // The job's state is computed from its target statuses before the job is handed to
        // jobEnded.
        job.setState(job.computeFinalState());
        MxJobManager.jobEnded(job);
        MxUser user = new MxUser(new MxUserName("mxadmin"));
        TimeZone utc = TimeZone.getTimeZone("UTC");

        StringWriter html = new StringWriter();
        // The final argument 1 comes back in the link as msgType=1.
        new MxDefaultJobFormatter().getHTML(job, html, Locale.US, utc, user, 1);
        assertTrue(html.toString().contains("src='/mxportal/taskandjob/jobTargetsTable.jsp?jobID=" + job.getJobID() + "&msgType=1'"), html.toString());
        MxDefaultJobFormatter targets = new MxDefaultJobFormatter();
        // Receives the job ID and the message type as the string "1", and must return true.
        assertTrue(targets.initialize(job.getJobID(), Locale.US, utc, user, "1"));
        targets.selectTarget("web1");
        targets.selectTab("STDOUT");
        // With a null enclosing writer, Jasper's BodyContentImpl buffers what is written, so
        // getString can read the output back.
        BodyContentImpl page = new BodyContentImpl(null);
        targets.dumpSelectedOutput(page);
        assertTrue(page.getString().contains("hello &lt;web1&gt;"), page.getString());
        assertEquals("3", targets.getSelectedTargetExitCode());

        StringWriter text = new StringWriter();
        new MxDefaultJobFormatter().getFormattedText(job, text, Locale.US, utc, user);
        String cli = text.toString();
        // (?s) lets .* cross line breaks, and " *" allows any padding before each colon.
        assertTrue(cli.matches("(?s)Task Name *: Echo on web1\n.*Status *: Complete\n.*"
            + "System Name *: web1\nStatus *: Complete\nexit code *: 3\nStandard Output *: \n\nhello <web1>\n"
            + "Standard Error *: \n\na warning\n"), cli);
    }
}
