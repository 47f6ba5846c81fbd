package com.hp.mx.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * B3, the command side: "mxinitconfig -l" lists each configuration task of the shipped task list
 * with its status into the log file given with -O.
 */
class MxInitConfigCommandTest {

    @TempDir
    Path myBase;

    @Test
    void listWritesEachTasksStatusToTheLog() throws Exception {
        // Only a base directory is built. Listing reads the task list and writes the log.
        MxTestRepository.makeBase(myBase, null, null, null, null);
        // This property stays set for the rest of the JVM.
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
            // Without this, later output in this JVM would still go into the log file.
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        String text = new String(Files.readAllBytes(log));
        assertEquals(0, exit, text);
        assertTrue(text.contains("Operation = List"), text);
        assertTrue(text.contains("Database Configuration"), text);
        assertTrue(text.contains("Status    : "), text);
    }
}
