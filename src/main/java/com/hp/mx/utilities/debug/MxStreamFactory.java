package com.hp.mx.utilities.debug;

/**
 * Hands a trace format the stream to write to for a given thread.
 */
public abstract class MxStreamFactory
{
    /**
     * Called for every trace line, with the thread that writes it.
     */
    public abstract MxTracerStream create(Thread thread);
}// class MxStreamFactory
