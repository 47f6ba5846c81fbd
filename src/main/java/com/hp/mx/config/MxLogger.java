package com.hp.mx.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The configuration log. Every line goes to the log file; titles, task lines,
 * events and errors also go to the console unless quiet, and info and warning
 * lines only when verbose. The console is the standard output at creation,
 * since MxInitConfig later redirects System.out into the log file.
 */
public class MxLogger {

    private final File myFile;
    private final PrintStream myConsole = System.out;
    private final boolean myQuiet;
    private final boolean myVerbose;

    public MxLogger(File file, boolean quiet, boolean verbose) {
        myFile = file;
        myQuiet = quiet;
        myVerbose = verbose;
        // Creates the parent directory so the first append can open the file. A bare file name has
        // no parent and lands in the working directory.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public File getFile() {
        return myFile;
    }

    public void title(String text) {
        write(text, !myQuiet);
    }

    public void task(String description, int position) {
        write("", !myQuiet);
        write("Task " + position + " : " + description, !myQuiet);
    }

    public void event(String text) {
        write("    " + text, !myQuiet);
    }

    /**
     * Errors reach the console even when quiet.
     */
    public void error(String text) {
        write("    ERROR: " + text, true);
    }

    public void warn(String text) {
        write("    " + text, myVerbose);
    }

    public void info(String text) {
        write(text, myVerbose);
    }

    /**
     * Synchronized so lines from several threads do not interleave. The file is reopened in append
     * mode for each line, so no handle stays open between lines.
     */
    private synchronized void write(String line, boolean console) {
        if (console) {
            myConsole.println(line);
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(myFile, true))) {
            out.println(line);
        } catch (IOException e) {
            myConsole.println(line);
        }
    }

    public String toString() {
        return myFile.getAbsolutePath();
    }
}
