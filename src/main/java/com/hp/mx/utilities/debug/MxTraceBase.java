/*
 * Keeps the process-wide trace state: an on/off flag, a global level, a registry of tracers and a
 * list of output destinations. Each MxTracer registers itself through enter, which copies the
 * current global level into it. Each tracer also keeps the list returned by getDestinations, so
 * destinations added later still reach tracers built earlier. setLevel, setThread and resetIndent
 * push changes to the registered tracers or destinations, and turnOn and turnOff flip the flag
 * MxTracer checks before writing.
 */
package com.hp.mx.utilities.debug;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class MxTraceBase
{

    public static final String DEBUG_DIR = "/var/opt/mx/logs/";

    public static final String SUFFIX = ".dbg";
    /**
     * Public and read directly by MxTracer before it formats anything; false until turnOn is
     * called, so nothing is written by default.
     */
    public static boolean ourTraceOn = false;

    /**
     * Only the initial capacity of the tracer vector; the Vector grows past it.
     */
    private static final int MAX_TRACERS = 200;
    private static Vector ourDestinations = new Vector(5);
    private static Vector ourTracerVector = new Vector(MAX_TRACERS);
    /**
     * Copied into each tracer as it registers; starts at 0.
     */
    private static int ourGlobalLevel = 0;
    private static MxTracerStream ourTracerStream = new MxTracerPrintStream(new PrintWriter(
            (java.io.OutputStream) System.err));

    static boolean isTracingOn()
    {
        return (MxTraceBase.ourTraceOn);
    } // isTracingOn

    /**
     * Appends under a lock on the registry and returns the new size, so the first tracer gets 1
     * and the second 2.
     */
    static int enter(MxTracer tracer)
    {
        int retID;

        synchronized (ourTracerVector)
        {
            ourTracerVector.addElement(tracer);
            retID = ourTracerVector.size();
        } // synchronized

        tracer.setLevel(ourGlobalLevel);
        return (retID);
    } // enterTracer

    /**
     * Scans the registry without locking and returns the first tracer whose name matches exactly,
     * or null if none does; with duplicate names the earliest registered wins.
     */
    static public MxTracer findTracer(String p_tracerName)
    {

        int tINT;
        int tracerVectorSize;
        String tracerName;
        MxTracer tmpTracerObject;
        MxTracer retTracerObject;

        tracerVectorSize = ourTracerVector.size();
        tINT = 0;

        retTracerObject = null;

        while (tINT < tracerVectorSize)
        {

            tmpTracerObject = (MxTracer) ourTracerVector.elementAt(tINT);

            if (tmpTracerObject != null)
            {
                tracerName = tmpTracerObject.getName();
                if (tracerName.compareTo(p_tracerName) == 0)
                {
                    retTracerObject = tmpTracerObject;
                    break;
                } // if name found
            } // if tmpTracerObject != null

            tINT = tINT + 1;

        } // while loop

        return (retTracerObject);

    } // findTracer

    /**
     * Add a new MxMultiStreamFactory Destination
     */

    public static void addThreadDestination(int level, int indent_depth, String dirName,
            String fileName, String extName)
    {

        // The level passed in is kept with the destination and checked per message by MxTracer.put
        // through tDest.test; MxDebug passes -1 here.
        MxStreamFactory mStreamFactory = null;
        mStreamFactory = (MxStreamFactory) new MxMultiStreamFactory(dirName, fileName, extName);
        MxTracerFormat tFormat = new MxTracerFormat(mStreamFactory, true);

        tFormat.setTime(true);
        tFormat.setTracer(true);
        tFormat.setThread(false);
        tFormat.setIndentDepth(indent_depth);

        MxTraceDestination tDest = new MxTraceDestination(level, tFormat);
        ourDestinations.addElement(tDest);

    } // addThreadDestination

    /**
     * Add a new MxSharedStreamFactory with a PrintWriter Stream
     */

    public static MxTracerFormat addSharedDestination(int level, PrintWriter pw)
    {

        // A null writer falls back to standard error.
        if (null == pw)
            pw = new PrintWriter((java.io.OutputStream) System.err);

        MxStreamFactory tFactory = new MxSharedStreamFactory(pw);
        MxTracerFormat tFormat = new MxTracerFormat(tFactory, false);

        // These defaults differ from the MxTracerStream overload (time on, thread off, indent 2);
        // the returned format lets callers change them after the destination is live.
        tFormat.setTime(true);
        tFormat.setTracer(true);
        tFormat.setThread(false);
        tFormat.setIndentDepth(2);

        MxTraceDestination tDest = new MxTraceDestination(level, tFormat);
        ourDestinations.addElement(tDest);

        return tFormat;

    } // addSharedDestination

    /**
     * Add a new MxSharedStreamFactory with a MxTracerStream
     */

    public static MxTracerFormat addSharedDestination(int level, MxTracerStream pw)
    {

        // A null stream falls back to an MxSyncPrintStream over standard error.
        if (null == pw)
            pw = new MxSyncPrintStream(new PrintWriter((java.io.OutputStream) System.err));

        MxStreamFactory tFactory = new MxSharedStreamFactory(pw);
        MxTracerFormat tFormat = new MxTracerFormat(tFactory, false);

        // Shows thread and tracer label but no time, with no indentation.
        tFormat.setTime(false);
        tFormat.setTracer(true);
        tFormat.setThread(true);
        tFormat.setIndentDepth(0);

        MxTraceDestination tDest = new MxTraceDestination(level, tFormat);
        ourDestinations.addElement(tDest);

        return tFormat;

    } // addSharedDestination

    /**
     * Hands out the live Vector itself, so anything added to it is seen by every tracer holding
     * it.
     */
    static Vector getDestinations()
    {
        return (ourDestinations);
    }//getDestinations

    public static String[] getTracerNames()
    {

        int nTracers;
        String[] retTracerNames;

        // Names come back in registration order in a fresh array on each call.
        nTracers = ourTracerVector.size();
        retTracerNames = new String[nTracers];

        for (int k = 0; k < nTracers; k++)
        {

            retTracerNames[k] = ((MxTracer) ourTracerVector.elementAt(k)).getName();

        } // foreach element

        return (retTracerNames);

    } // getTracerNames

    public static void resetIndent()
    {

        boolean tDestFlag = true;
        Enumeration elts = ourDestinations.elements();

        // tDestFlag is always true, so this is a plain hasMoreElements loop over all destinations.
        while(tDestFlag == elts.hasMoreElements())
        {
            MxTraceDestination tDest = (MxTraceDestination)elts.nextElement();
            MxTracerFormat tFormat =
                tDest.getTracerFormat();
                tFormat.setCurrentIndentDepth(0);
        }
    }

    public static void turnOn()
    {
        ourTraceOn = true;
    } // turnOn

    public static void turnOff()
    {
        ourTraceOn = false;
    } // turnOff

    public static void setThread(boolean p_setFlag)
    {

        boolean tDestFlag;

        tDestFlag = true;
        Enumeration elts = ourDestinations.elements();

        while (tDestFlag == elts.hasMoreElements())
        {

            MxTraceDestination tDest = (MxTraceDestination) elts.nextElement();
            MxTracerFormat tFormat = tDest.getTracerFormat();
            tFormat.setThread(p_setFlag);

        } // foreach element

    } // setThread

    public static void setLevel(int level)
    {

        int i;
        int lim;
        MxTracer t;

        // Stored first so tracers registered later start at this level; existing ones are updated
        // in the loop, skipping null entries.
        ourGlobalLevel = level;

        lim = ourTracerVector.size();

        for (i = 0; i < lim; ++i)
        {
            t = (MxTracer) ourTracerVector.elementAt(i);
            if (t != null)
                t.setLevel(level);
        }

    } // setLevel

    /**
     * Changes only the first tracer with that name and leaves the global level alone, so a later
     * setLevel(int) overrides it; an unknown name just prints a notice to standard error.
     */
    public static void setLevel(String tracerName, int level)
    {

        MxTracer t;

        t = MxTraceBase.findTracer(tracerName);

        if (t != null)
        {
            t.setLevel(level);
        } // if
        else
        {

            System.err.println(">>>> Couldn't find tracer " + tracerName);

        } // else
    } // setLevel

    /**
     * Returns the global level, which can differ from a tracer changed by setLevel(String, int).
     */
    public static int getLevel()
    {
        return (ourGlobalLevel);
    } // getLevel

    // TESTING METHOD
    private static MxTracer t1; // for trace
    private static MxTracer t2; // for trace

    /**
     * Uses t1 and t2, so it must run after main has assigned them; before that they are null.
     */
    private static void testProc()
    {
        t2.enter("testProc");

        t2.log("This is a log message.");
        t2.mark("This is a mark message");
        t1.storageAllocation("This logs a memory allocation.");
        t1.obsolete("This is an obsolete message.");
        t2.notImplemented("This is a not implemented message.");
        t1.deadCode("This is a dead code message.");

        t2.exit("testProc");

    } // testProc

    public static void main(String[] args)
    {

        int SystemLogFlag = 1;

        MxMultiStreamFactory mxMSFact = new MxMultiStreamFactory(
                "\\tmp\\debugfiles", "ManagerDaemon", ".dbg");

        Thread currThread = Thread.currentThread();
        currThread.setName("hasiiThread");
        MxTracerStream mxTStr = mxMSFact.create(currThread);
        MxTracerFormat mxTfmt = MxTraceBase.addSharedDestination(-1, mxTStr);
        // Overrides the no-time default of this addSharedDestination overload.
        mxTfmt.setTime(true);
        mxTfmt.setIndentDepth(4);

        MxTraceBase.enter(new MxTracer("FirstTracer"));
        MxTraceBase.enter(new MxTracer("SecondTracer"));

        MxTraceBase.turnOn();

        t1 = MxTraceBase.findTracer("FirstTracer");
        t2 = MxTraceBase.findTracer("SecondTracer");

        // The second call replaces the first, leaving t1 at level 2.
        t1.setLevel(1);
        t1.setLevel(2);
        t2.setLevel(1);

        t1.write(1, "This is the first trace message");
        t1.write(2, "This is the second trace message");
        t2.write(1, "A message to the second trace buffer");

        MxTraceBase.testProc();

        // Two bytes from standard input are summed and logged: "a" then a newline byte gives 97 +
        // 10 = 107, and an ended stream gives -1 + -1 = -2. Any exception is ignored and i keeps
        // what it had reached.
        int i = -5;; // Just to prevent main from exiting immediately.
        try
        {
            i = System.in.read();
            i += System.in.read();
        } catch (Exception e)
        {
        }
        ;

        t1.write("Ending " + i);
    } // main
}// class MxTraceBase
