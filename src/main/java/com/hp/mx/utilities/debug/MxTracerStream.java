package com.hp.mx.utilities.debug;

/**
 * A stream that formatted trace lines are written to.
 */
public interface MxTracerStream
{
    /**
     * Takes a finished line; the formats add no line end of their own.
     */
    public void println(String line);

    public void flush();
}// interface MxTracerStream
