/*
 * Runs mxinitconfig -l in this JVM against a base directory built by makeBase and named by the
 * mx.base.dir property, then reads the log given with -O. The tests cover the default task list, a
 * task file given with -f, and a kernel-check script that prints 100000 lines, whose listing must
 * still finish within 60 seconds. The command redirects standard output and standard error, so
 * every call saves System.out and System.err first and puts them back afterwards.
 */
package com.hp.mx.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command side: "mxinitconfig -l" lists each configuration task of the shipped task list
 * with its status into the log file given with -O.
 */
class MxInitConfigCommandTest {

    @TempDir
    Path myBase;

    @Test
    void listWritesEachTasksStatusToTheLog() throws Exception {
        MxTestRepository.makeBase(myBase, null, null, null, null);
        // Set before dispatching so that the command resolves its base to this directory; the
        // property stays set for the rest of the JVM.
        System.setProperty("mx.base.dir", myBase.toString());
        Path log = myBase.resolve("list.log");
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        int exit;
        try {
            // the list appends standard output and error to its log for the rest of the process
            exit = MxAuxillaryDispatcher.getInstance().dispatchCommand(
                new String[] {"mxinitconfig", "-l", "-O", log.toString()});
        } finally {
            // Putting the original streams back keeps the rest of the test run's output out of
            // list.log.
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        String text = new String(Files.readAllBytes(log));
        // The log text is the failure message, so a bad exit shows what the command wrote.
        assertEquals(0, exit, text);
        assertTrue(text.contains("Operation = List"), text);
        assertTrue(text.contains("Database Configuration"), text);
        assertTrue(text.contains("Status    : "), text);
    }

    /**
     * Uses the same save-and-restore as above but captures nothing, because the command's output
     * goes to the -O log.
     */
    private static int dispatch(String... args) {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
    }

    @Test
    void listTakesTheTaskFileAsTheUsageShowsIt() throws Exception {
        MxTestRepository.makeBase(myBase, null, null, null, null);
        System.setProperty("mx.base.dir", myBase.toString());
        Path tasks = myBase.resolve("tasks");
        // The file holds a single task line, a number followed by a class name, so only that task
        // should be listed.
        Files.writeString(tasks, "4 MxConfigTask_ServerPropertyFile\n");
        Path log = myBase.resolve("list.log");
        assertEquals(0, dispatch("mxinitconfig", "-l", "-f", tasks.toString(), "-O", log.toString()));
        String text = Files.readString(log);
        assertTrue(text.contains("Server Property File"), text);
        assertFalse(text.contains("Database Configuration"), text);
    }

    @Test
    void listEndsWhenTheKernelCheckWritesMuchOutput() throws Exception {
        MxTestRepository.makeBase(myBase, null, null, null, null);
        System.setProperty("mx.base.dir", myBase.toString());
        Path script = myBase.resolve("lbin/checkkernelparams");
        Files.createDirectories(script.getParent());
        // seq prints the numbers 1 to 100000, far more than a pipe buffer holds, so the script
        // cannot finish unless its output is read while it runs.
        Files.writeString(script, "#!/bin/sh\nseq 1 100000\nexit 0\n");
        // Made executable so that it can be run directly; the shebang line names /bin/sh.
        script.toFile().setExecutable(true);
        Path tasks = myBase.resolve("tasks");
        Files.writeString(tasks, "4 MxConfigTask_CheckKernelParams\n");
        Path log = myBase.resolve("list.log");
        // The 60-second preemptive timeout turns a hang into a test failure. Here -f is joined to
        // its value, the other spelling the parser has to accept.
        int exit = assertTimeoutPreemptively(Duration.ofSeconds(60),
            () -> dispatch("mxinitconfig", "-l", "-f" + tasks, "-O", log.toString()));
        String text = Files.readString(log);
        assertEquals(0, exit, text);
        // Only the first 2000 characters go into the failure message, because the log can hold all
        // 100000 lines.
        assertTrue(text.contains("100000"), text.substring(0, Math.min(text.length(), 2000)));
    }
}
