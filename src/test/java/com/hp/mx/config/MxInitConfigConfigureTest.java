/*
 * Runs a full configure and then unconfigure cycle through the dispatcher on a fresh base
 * directory and database, checking both logs for the completion message. Configure has to come
 * first: the unconfigure checks depend on the server it started answering an RMI ping and on the
 * setup.props file it wrote. The same trimmed task file drives both runs, and each run writes its
 * own -O log.
 */
package com.hp.mx.config;

import static com.hp.mx.core.taskmanager.MxTestRepository.freePort;
import static com.hp.mx.core.taskmanager.MxTestRepository.makeBase;
import static com.hp.mx.core.taskmanager.MxTestRepository.pgPort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.cli.MxAuxillaryDispatcher;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configuring and unconfiguring through "mxinitconfig -a" and "-r" on a fresh base directory and database: the tasks
 * write the properties and keys, create the schema, copy the setup files, start the agent and the
 * server and wait for the population; unconfiguring stops the server and removes what they made.
 * The agent registration task needs an sshd on the SSH port, so the test's task file leaves it out.
 */
class MxInitConfigConfigureTest {

    @TempDir
    Path myBase;

    /**
     * The command redirects standard output and standard error, so both are restored after each
     * run, whether it returns or throws.
     */
    private int run(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    void configureStartsTheServerAndUnconfigureUndoesIt() throws Exception {
        makeBase(myBase, "mxconfiguretest", pgPort(), "MX_PORT=" + freePort() + "\nMX_WEB_PORT=" + freePort() + "\nMX_MIB_COMPILE=false\n",
            "SnmpTrapPort=" + freePort() + "\nWBEM_Indications_Listener_Port=" + freePort() + "\n");
        Path tasks = myBase.resolve("tasks");
        // Drops the agent configuration task from the shipped list. The replace has to match the
        // line exactly, trailing newline included, or nothing is removed.
        Files.write(tasks, new String(Files.readAllBytes(myBase.resolve("config/initconfig.tasks")))
            .replace("4 MxConfigTask_AgentConfig\n", "").getBytes());
        // Set after makeBase so that the command works inside this temporary base.
        System.setProperty("mx.base.dir", myBase.toString());

        Path log = myBase.resolve("configure.log");
        assertEquals(0, run("mxinitconfig", "-a", "-f" + tasks, "-O", log.toString()));
        String text = new String(Files.readAllBytes(log));
        assertTrue(text.contains("Completed all tasks successfully."), text);
        // A reply from secureRMI shows that the server started by the tasks is up.
        assertTrue(MxRMIUtil.ping("secureRMI"), text);
        // MxInitStatus is read in this same JVM, so it shows the progress the configure run just
        // recorded.
        assertEquals(100, MxInitStatus.getInstance().getPercentComplete());

        Path log2 = myBase.resolve("unconfigure.log");
        assertEquals(0, run("mxinitconfig", "-r", "-f" + tasks, "-O", log2.toString()));
        text = new String(Files.readAllBytes(log2));
        assertTrue(text.contains("Completed all tasks successfully."), text);
        // Unconfigure stops the server, so the ping now fails, and it deletes the setup.props that
        // the configure run wrote.
        assertFalse(MxRMIUtil.ping("secureRMI"), text);
        assertFalse(Files.exists(myBase.resolve("config/setup.props")), text);
    }
}
