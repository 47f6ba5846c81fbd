package com.hp.mx.utilities.debug;

import java.io.PrintWriter;

/**
 * Trace stream on a PrintWriter; each line is flushed as it is written.
 */
public class MxTracerPrintStream implements MxTracerStream
{
    protected PrintWriter myWriter;

    public MxTracerPrintStream(PrintWriter pw)
    {
        myWriter = pw;
    } // MxTracerPrintStream

    public void println(String line)
    {
        myWriter.println(line);
        // Flushing each line keeps the trace current even when the process ends abruptly.
        myWriter.flush();
    } // println

    public void flush()
    {
        myWriter.flush();
    } // flush
}// class MxTracerPrintStream
