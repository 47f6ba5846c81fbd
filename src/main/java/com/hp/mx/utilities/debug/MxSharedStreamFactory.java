package com.hp.mx.utilities.debug;

import java.io.PrintWriter;

/**
 * Every thread writes to the one stream given.
 */
public class MxSharedStreamFactory extends MxStreamFactory
{
    private MxTracerStream myStream;

    public MxSharedStreamFactory(PrintWriter pw)
    {
        // Wrapped so that lines from different threads do not interleave.
        myStream = new MxSyncPrintStream(pw);
    } // MxSharedStreamFactory

    public MxSharedStreamFactory(MxTracerStream stream)
    {
        myStream = stream;
    } // MxSharedStreamFactory

    public MxTracerStream create(Thread thread)
    {
        // The thread is ignored.
        return (myStream);
    } // create
}// class MxSharedStreamFactory
