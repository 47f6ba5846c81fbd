package com.hp.mx.utilities.debug;

import java.io.PrintWriter;

/**
 * Trace stream on a PrintWriter that several threads share; lines are written whole, one at a time.
 */
public class MxSyncPrintStream extends MxTracerPrintStream
{
    public MxSyncPrintStream(PrintWriter pw)
    {
        super(pw);
    } // MxSyncPrintStream

    public void println(String line)
    {
        // Locks the writer itself, so all streams on one writer (as in MxMultiStreamFactory) write
        // their lines one after another.
        synchronized (myWriter)
        {
            super.println(line);
        }
    } // println
}// class MxSyncPrintStream
