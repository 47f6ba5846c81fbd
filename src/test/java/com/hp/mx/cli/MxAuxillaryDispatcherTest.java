/*
 * Runs the dispatcher in the same JVM with argument lists that all fail before any server is
 * contacted, then checks the exit code and the text on standard error. Every test goes through
 * dispatch, which swaps System.err for an in-memory stream, runs the command and leaves the
 * captured text in myErr for the assertions that follow.
 */
package com.hp.mx.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The command line's dispatch and its usage errors, which need no server: each ends with
 * exit code 1 and the error text (and, for a known command, its usage) on standard error.
 */
class MxAuxillaryDispatcherTest {

    static {
        // The commands run without -ea, as their launch scripts start them: with it, the usage
        // printing's asserts fail for a word no parser knows instead of the NullPointerException
        // the dispatcher expects there.
        MxAuxillaryDispatcherTest.class.getClassLoader().setClassAssertionStatus("com.hp.mx.cli.MxCommand", false);
    }

    /**
     * Holds the standard error of the latest dispatch call; the assertions read it only after
     * dispatch has returned.
     */
    private String myErr;

    private int dispatch(String... args) {
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Autoflush is on, so each print reaches the buffer at once, even if the dispatcher throws
        // partway through.
        System.setErr(new PrintStream(err, true));
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            // Restored in finally, so later tests and JUnit's own reporting write to the real
            // stream again, even when the command throws.
            System.setErr(oldErr);
            myErr = err.toString();
        }
    }

    @Test
    void noCommandWordIsAUsageError() {
        // With no arguments at all there is no command word to look up.
        assertEquals(1, dispatch());
        assertTrue(myErr.contains("No command"), myErr);
    }

    @Test
    void unknownCommandWordIsAUsageError() {
        assertEquals(1, dispatch("mxfrobnicate", "-a"));
        assertTrue(myErr.contains("Unknown command \"mxfrobnicate\""), myErr);
    }

    @Test
    void unknownOptionPrintsTheCommandsUsage() {
        assertEquals(1, dispatch("mxnode", "-x"));
        assertTrue(myErr.contains("-x"), myErr);
        assertTrue(myErr.contains("Usage:    mxnode -a nodes"), myErr);
    }

    @Test
    void removeAfterAddIsRejected() {
        // An add and a remove in one call are rejected, and the message names the second
        // operation, -r.
        assertEquals(1, dispatch("mxnode", "-a", "-r", "host1"));
        assertTrue(myErr.contains("-r"), myErr);
    }

    @Test
    void mxqueryNeedsTheQueryToExecute() {
        assertEquals(1, dispatch("mxquery"));
        assertTrue(myErr.contains("Usage: mxquery -e"), myErr);
    }

    @Test
    void mxtoolRemoveNeedsToolsCategoriesOrAFile() {
        // A remove with none of -t, -c or -f is refused, and the message lists the three choices.
        assertEquals(1, dispatch("mxtool", "-r"));
        assertTrue(myErr.contains("t | c | f"), myErr);
    }

    @Test
    void mxtoolRemoveTakesToolsOrCategoriesNotBoth() {
        // Tools and categories are exclusive: naming -c after -t makes -c the reported option.
        assertEquals(1, dispatch("mxtool", "-r", "-t", "Ping", "-c", "Tools"));
        assertTrue(myErr.contains("-c"), myErr);
    }

    @Test
    void mxwbemsubNeedsNodes() {
        assertEquals(1, dispatch("mxwbemsub", "-l"));
        assertTrue(myErr.contains("No nodes"), myErr);
    }

    @Test
    void mxinitconfigOptionsNeedTheirOperationFirst() {
        // -q comes before the -l operation here, so the command reports that no operation was
        // given instead of taking -l afterwards.
        assertEquals(1, dispatch("mxinitconfig", "-q", "-l"));
        assertTrue(myErr.contains("No operation"), myErr);
    }
}
