/*
 * Exercises MxTracer with three named tracers writing to a timestamped log file. The static block
 * opens the file, writes a header, sets the global level to ALL_LEVELS and adds the file as a
 * shared destination. main then issues nested enter, log and exit calls across the tracers and
 * waits for a key.
 */
package com.hp.mx.utilities.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class testMxTracer
{

    /**
     * Static initializers run in textual order, so these tracers register before the static block;
     * its setLevel(ALL_LEVELS) still reaches them because it updates every registered tracer.
     */
    private static MxTracer DBGNodeMgr = new MxTracer("NodeManager");

    private static MxTracer DBGToolMgr = new MxTracer("ToolManager");

    private static MxTracer DBGUserMgr = new MxTracer("UserManager");

    private static String ourDebugPath = new String(
            "/var/opt/muxplex/logs/DomainManager.dbg");

    private static FileOutputStream outStr;

    private static PrintWriter pw;

    static
    {

        try
        {

            DateFormat df = DateFormat.getDateTimeInstance();
            String timestamp = df.format(new Date());

            // If the file cannot be opened, the catch prints the message and no destination is
            // added.
            outStr = new FileOutputStream(ourDebugPath);
            pw = new PrintWriter(outStr);

            pw.println(ourDebugPath + " created " + timestamp);

            MxTraceBase.setLevel(MxTracer.ALL_LEVELS);

            // Added after the tracers exist, yet they still write to it because each holds the
            // shared destination list.
            MxTracerFormat tracerFormat = MxTraceBase.addSharedDestination(
                    MxTracer.ALL_LEVELS, pw);

            tracerFormat.setTime(true);
            tracerFormat.setIndentDepth(4);

        } // try
        catch (IOException e)
        {
            System.err.println("Oops I/O Exception: " + e.getMessage());
        } // catch
        
    } // static block

    public static void main(String[] args)
    {

        try
        {

            DBGNodeMgr.enter("proc1");
            DBGNodeMgr.log("A Log trace");
            DBGNodeMgr.exit("proc1");

            DBGNodeMgr.enter("proc1");
            DBGToolMgr.log("A Log trace");
            DBGNodeMgr.exit("proc1");

            DBGNodeMgr.enter("proc1");
            DBGUserMgr.log("A Log trace");
            DBGUserMgr.write(21, "A level 21 trace");
            DBGNodeMgr.exit("proc1");

            System.out.println("Press a key to quit.");
            System.in.read();

        } // try
        catch (IOException e)
        {
            System.out.println("Oops I/O Exception: " + e.getMessage());
        } // catch

    } // main

}// testMxTracer
