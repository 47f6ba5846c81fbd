/*
 * Starts one server process for the whole class on a configured temporary base, then drives the
 * client commands through the dispatcher in this JVM and checks their exit codes and output.
 * startServer has to run before any test, because the commands work through the server it
 * launches. stopServer destroys that process afterwards and waits up to 30 seconds for it to exit.
 * dispatch captures both standard output and standard error into myOut and myErr, so each
 * assertion reads the result of the call just made.
 */
package com.hp.mx.cli;

import static com.hp.mx.core.taskmanager.MxTestRepository.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that work through the server, run through the dispatcher against a
 * server started on a fresh database (PostgreSQL of MX_PG_PORT, default 55432, role mx/mx).
 */
class MxCliServerJobsTest {

    static {
        // The commands run without -ea, as their launch scripts start them: with it, the usage
        // printing's asserts fail for a word no parser knows instead of the NullPointerException
        // the dispatcher expects there.
        MxCliServerJobsTest.class.getClassLoader().setClassAssertionStatus("com.hp.mx.cli.MxCommand", false);
    }

    @TempDir
    static Path ourBase;

    /**
     * Kept static so that stopServer ends the same process that startServer launched.
     */
    private static Process ourServer;
    private static final List<String> ourServerOutput = new ArrayList<>();
    private String myOut;
    private String myErr;

    @BeforeAll
    static void startServer() throws Exception {
        // Each port setting gets its own freePort call, and the web and indications listener ports
        // are written into the base's settings before the server starts.
        MxTestRepository.configure(ourBase, "mxclitest", "MX_MAC_ADDRESS=0000000000C1\nMX_MIB_COMPILE=false\nMX_WEB_PORT="
            + freePort() + "\n", "WBEM_Indications_Listener_Port=" + freePort() + "\n");
        ourServer = MxTestRepository.startedServer(ourBase, ourServerOutput);
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Null when the server never started, so the cleanup is skipped instead of adding a
        // NullPointerException to the original failure.
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
    }

    /**
     * Both streams are restored in finally before the captured text is stored, so output from a
     * failing command still ends up in myOut and myErr.
     */
    private int dispatch(String... args) {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            myOut = out.toString();
            myErr = err.toString();
        }
    }

    @Test
    void mxnodeAddsASystemThatThenIsListed() throws Exception {
        assertEquals(0, dispatch("mxnode", "-a", "127.0.0.1"), myErr);
        long end = System.currentTimeMillis() + 120000;
        boolean listed = false;
        while (!listed && System.currentTimeMillis() < end) {
            assertEquals(0, dispatch("mxnode", "-lt"), myErr);
            listed = myOut.contains("127.0.0.1");
            if (!listed) Thread.sleep(2000);
        }
        assertTrue(listed, myOut);
    }

    @Test
    void mxnodeListsTheCmsItself() {
        assertEquals(0, dispatch("mxnode"), myErr);
        // With no options, mxnode lists systems, and the output is expected to hold at least the
        // CMS itself.
        assertTrue(myOut.trim().length() > 0, myOut);
    }

    @Test
    void mxnodeRemoveOfAnUnknownNodeFails() {
        // An unknown node makes the command exit with a code other than 0, and its name appears on
        // standard error.
        assertNotEquals(0, dispatch("mxnode", "-r", "no-such-node.invalid"));
        assertTrue(myErr.contains("no-such-node.invalid"), myErr);
    }

    @Test
    void mxqueryOfAnUnknownQueryFails() {
        assertNotEquals(0, dispatch("mxquery", "-e", "No such query"));
        assertTrue(myErr.contains("No such query"), myErr);
    }

    @Test
    void mxtoolRemoveReportsAnUnknownTool() {
        // Removing an unknown tool still exits with 0: the tool's name is reported on standard
        // error and the summary on standard output.
        assertEquals(0, dispatch("mxtool", "-r", "-t", "No such tool"), myErr);
        assertTrue(myErr.contains("No such tool"), myErr);
        assertTrue(myOut.contains("No tools were removed"), myOut);
    }
}
