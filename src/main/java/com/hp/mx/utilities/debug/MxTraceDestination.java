package com.hp.mx.utilities.debug;

/**
 * A place trace lines go to, with the level it accepts and the format that writes them.
 * A line of level L passes a level N when N is ALL_LEVELS (-1) or L <= N.
 */
public class MxTraceDestination
{
    private int myLevel;
    private MxTracerFormat myFormat;

    public MxTraceDestination(int level, MxTracerFormat format)
    {
        myLevel = level;
        myFormat = format;
    } // MxTraceDestination

    public static boolean test(int traceLevel, int level)
    {
        // Negative line levels pass only an ALL_LEVELS destination; a line of level 2 passes level
        // 3 but not level 1.
        return (level == MxTracer.ALL_LEVELS || (traceLevel >= 0 && traceLevel <= level));
    } // test

    public boolean test(int traceLevel)
    {
        return test(traceLevel, myLevel);
    } // test

    public MxTracerFormat getTracerFormat()
    {
        return (myFormat);
    } // getTracerFormat

    public void write(long time, int addIndent, String label, String message)
    {
        myFormat.write(time, addIndent, label, message);
    } // write
}// class MxTraceDestination
