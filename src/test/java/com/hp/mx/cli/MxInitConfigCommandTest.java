package com.hp.mx.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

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
        Path dist = Paths.get("src/main/dist");
        try (Stream<Path> files = Files.walk(dist)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = myBase.resolve(dist.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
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
