package com.hp.mx.dtf.sshClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Copies the lines of a reader to a print stream on a thread of its own until the
 * reader ends or close() is called. finishAll lets the thread that made connectors wait
 * until they have copied everything.
 */
public class MxReaderWriterConnector extends Thread {

    /**
     * Connectors are listed by the thread that made them. Weak keys let lists of ended threads
     * that never called finishAll be collected.
     */
    private static final Map ourByOwner = new WeakHashMap();

    private final BufferedReader myIn;
    private final PrintStream myOut;
    private volatile boolean myClosed = false;

    public MxReaderWriterConnector(BufferedReader in, PrintStream out) {
        super("MxReaderWriterConnector");
        myIn = in;
        myOut = out;
        // Daemon, so an unfinished copy never keeps the JVM running.
        setDaemon(true);
        synchronized (ourByOwner) {
            List mine = (List) ourByOwner.get(Thread.currentThread());
            if (mine == null) {
                mine = new ArrayList();
                ourByOwner.put(Thread.currentThread(), mine);
            }
            mine.add(this);
        }
        // Started only after registration, so finishAll on the creating thread always finds it.
        start();
    }

    /** Waits (at most timeout ms each) for the connectors the calling thread made to end. */
    public static void finishAll(long timeout) {
        List mine;
        synchronized (ourByOwner) {
            mine = (List) ourByOwner.remove(Thread.currentThread());
        }
        // Each join waits up to timeout, so three connectors with 1000 ms may take 3 s. A timeout
        // of 0 waits without limit.
        for (int i = 0; mine != null && i < mine.size(); i++) {
            try {
                ((Thread) mine.get(i)).join(timeout);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the remaining connectors are not waited for.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void run() {
        try {
            String line;
            while (!myClosed && (line = myIn.readLine()) != null) {
                myOut.println(line);
            }
        } catch (IOException e) {
            // the stream was closed, or close() interrupted the wait for a line
        } finally {
            myOut.flush();
            // The connector closes the output stream when the copy ends, however it ends.
            myOut.close();
        }
    }

    /** Ends the copy without waiting: this thread holds the reader's lock while readLine() waits for a line. */
    public void close() {
        myClosed = true;
        interrupt();
    }
}
