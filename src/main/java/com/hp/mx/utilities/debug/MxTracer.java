package com.hp.mx.utilities.debug;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MxTracer
{

    public static final int ALL_LEVELS = -1;

    /**
     * Compile-time switch guarding trace calls ("if (DEBUG.ON)"); whether a trace line is written
     * is still decided by MxTraceBase.turnOn/turnOff and the levels.
     */
    public static final boolean ON = true;

    /**
     * interned so the prefix constants are shared String instances.
     */
    private static final String ENTERING = "ENTERING: ".intern();

    static private final String LEAVING = "LEAVING: ".intern();

    static private final String COLON_SPACE = ": ";

    private int myTraceLevel; // local trace buffer local level

    private String myTraceName; // tracer name

    private String myTraceLabel; // tracer label (tracer name + ': ')

    private Vector myTraceList; // list of buffers being sent to


    // Debug subsystems that also receive tracer exceptions and log messages.
    private static DebugSubsystem ourIm7DebugEx =
        DebugOutput.getDebugSubsystem("MxExceptions",
                                      "This is for getting the MxObject tracer exceptions");
    private static DebugSubsystem ourIm7DebugLog =
        DebugOutput.getDebugSubsystem("MxLogging",
                                      "This is for getting the MxObject tracer logging (not enter/exit)");

    /**
     * Create a local trace buffer
     */

    public MxTracer(String name)
    {

        myTraceName = name;

        // A null name is stored as the empty string, which gets no label.
        if ((null == name))
            myTraceName = "";

        if (true != myTraceName.equals(""))
        {
            myTraceLabel = name + COLON_SPACE;
        } // if
        else
        {
            myTraceLabel = "";
        } // else

        // The result is discarded, so myTraceName itself stays as it was.
        myTraceName.intern();

        // Registration happens inside the constructor, so this escapes before the constructor
        // finishes and gets the global level right away.
        MxTraceBase.enter(this);

        // Holds the shared list, not a snapshot of it.
        myTraceList = MxTraceBase.getDestinations();

    } // MxTracer

    public MxTracer(Class p_class)
    {
        // Uses the simple class name; "a.b.Foo" becomes "Foo", and a class with no package keeps
        // its full name because lastIndexOf returns -1 and substring starts at 0.
        this(p_class.getName().substring(
                             p_class.getName().lastIndexOf('.') + 1));
    }

    public String getName()
    {
        return (myTraceName);
    } // getName

    /**
     * Sets the local trace level.
     */

    public void setLevel(int level)
    {
        myTraceLevel = level;
    } // setLevel

    public int getLevel()
    {
        return (myTraceLevel);
    } // getLevel

    /**
     * Returns true if level is currently being traced
     */
    public boolean level(int traceLevel)
    {
        // Requires both the global switch and a passing local level test.
        return MxTraceBase.isTracingOn()
                && MxTraceDestination.test(traceLevel, myTraceLevel);
    } // level

    /**
     * writes a message to the destinations if tracing is on and the level passes
     */

    public void write(int traceLevel, String message)
    {

        if (MxTraceBase.isTracingOn())
            put(traceLevel, 0, message);

    } // write

    /**
     * Writes at level 1 with no indent change.
     */
    public void write(String message)
    {
        if (MxTraceBase.ourTraceOn == true)
            put(1, 0, message);

    } // write

    public void enter(String message)
    {
        if (MxTraceBase.ourTraceOn == true)
        {
            StringBuffer sb = new StringBuffer(100);
            sb.append(ENTERING);
            sb.append(message);
            // Indent +1 on entering and -1 on leaving, so enter and exit calls must be paired or
            // the indentation drifts.
            put(1, 1, sb.toString());
        } // if trace on
    } // enter

    public void exit(String message)
    {
        if (MxTraceBase.ourTraceOn == true)
        {
            StringBuffer sb = new StringBuffer(100);
            sb.append(LEAVING);
            sb.append(message);
            put(1, -1, sb.toString());
        } // if trace on
    } // exit

    /**
     * The traceLevel argument is ignored, so this always logs at level 1.
     */
    public void log(int traceLevel, String message)
    {
        log(message);
    } // log

    /**
     * Ignores traceLevel and reports only whether tracing is globally on.
     */
    public boolean check(int traceLevel)
    {

        if (MxTraceBase.ourTraceOn == true)
        {
            return (true);
        } // if
        else
        {
            return (false);
        } // else

    } // check

    public void log(String message)
    {
        if (MxTraceBase.ourTraceOn == true)
            put(1, 0, message);
        // The debug subsystem receives the message even when tracing is off.
        if(ourIm7DebugLog.getEnabled())
        {
            ourIm7DebugLog.log(1,
                               message);
        }
    } // log

    /**
     * Distinguishes special messages, marking general sections of the process.
     * 
     * @param message
     *            text you want to mark.
     */
    public void mark(String message)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0, "========== "
                    + message + " ==========");
        }// if
    }// mark

    public void storageAllocation(String message)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0, "NEW: "
                    + message);
        }
    }// storageAllocation

    public void notImplemented(String message)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0,
                    "NOT IMPLEMENTED: " + message);
        }
    } // notImplemented

    public void obsolete(String message)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0, "OBSOLETE:  "
                    + message);
        }
    } // obsolete

    public void deadCode(String message)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0, "DEAD CODE: "
                    + message);
        }
    } // deadCode

    public void exception(Throwable e)
    {
        if (MxTraceBase.ourTraceOn)
        {
            put(1, 0, "EXCEPTION: "
                    + e.toString());
            StringWriter err = new StringWriter();
            PrintWriter pw = new PrintWriter(err);
            e.printStackTrace(pw);
            put(1, 0, "EXCEPTION: "
                    + err.toString());
        }
        // Forwarded to the exception subsystem whether or not tracing is on.
        ourIm7DebugEx.exception(e);
    } // exception

    private void put(int traceLevel, int addIndent, String message)
    {

        MxTraceDestination tDest;
        long tTime;

        // The per-tracer filter runs first, and each destination then applies its own level test.
        if (!MxTraceDestination.test(traceLevel, myTraceLevel))
            return;

        // A single timestamp is shared by every destination for this message.
        tTime = new Date().getTime();

        boolean hasTraceDests = true;
        Enumeration destinations = myTraceList.elements();

        while (hasTraceDests == destinations.hasMoreElements())
        {

            tDest = (MxTraceDestination) destinations.nextElement();

            if (tDest.test(traceLevel))
            {
                tDest.write(tTime, addIndent, myTraceLabel, message);
            } // if tDest test succeeds
        } // while hasMoreElements
    } // put

}// class MxTracer
