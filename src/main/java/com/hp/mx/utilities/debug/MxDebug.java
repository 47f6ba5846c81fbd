package com.hp.mx.utilities.debug;

import java.io.IOException;

//MxDebug names the log file after a user specified NAME.

public class MxDebug
{

	public static final int SYSTEM_LOG_FLAG = 2048;

	private static final String DEBUG_DIR = "/var/opt/mx/logs/";

	private static final String SUFFIX = ".dbg";

//	MxDebug -- sets up a per-thread debug destination, turns tracing on
//             and sets the global trace level.
//
//  NAME -- a debug identifying name
//
//  e.g., if you used "RegionManager" as the NAME, then your debug file
//        would be "RegionManager.dbg"
//
	public MxDebug(String name)
	{
		// Registers a per-thread file destination at level -1 with indent depth 4, so each thread
		// writes its own file under DEBUG_DIR named from NAME and SUFFIX.
		MxTraceBase.addThreadDestination(-1, 4, DEBUG_DIR, name, SUFFIX);
		MxTraceBase.turnOn();
		// The global level is applied to every tracer already registered, and each tracer created
		// later starts at this level.
		MxTraceBase.setLevel(32);
	}// ctor

	/**
	 * Thread.sleep takes milliseconds, so the value is used as milliseconds despite the name;
	 * sleep(5) pauses about 5 ms.
	 */
	public static void sleep(int secs)
	{
		try
        {
            Thread.sleep(secs);
        } catch (InterruptedException ie)
        {
            // An interrupt ends the sleep early, and the interrupt status is not restored.
            return;
        }
	} // sleep

	/**
	 * Created during class initialization, so it registers with MxTraceBase before any MxDebug
	 * constructor runs.
	 */
	private static MxTracer ourTracer	= new MxTracer("MxDebug");

	public static void log(String msg)
	{
		ourTracer.log(msg);

	}//log;

	public static void SystemLog(String msg)
	{
		// Sets bit 2048 together with level bit 1, giving level 2049.
		ourTracer.write(MxDebug.SYSTEM_LOG_FLAG | 1, msg);
	}//SystemLog

	public static void enter(String s)
    {
        ourTracer.enter(s);
    } // enter

    public static void exit(String s)
    {
        ourTracer.exit(s);
    } // exit

	public static void mark(String msg)
	{
		ourTracer.mark(msg);
	}//mark;
		

	public static void storageAllocation(String funcName)
	{
		ourTracer.storageAllocation(funcName);
	}//storageAllocation

	public static void notImplemented(String funcName)
	{
		ourTracer.notImplemented(funcName);
	}//notImplemented

	public static void obsolete(String funcName)
	{
		ourTracer.obsolete(funcName);
	}//obsolete

	public static void deadCode(String funcName)
	{
		ourTracer.deadCode(funcName);
	}//deadCode

	public static void exception(Exception e)
	{
		ourTracer.exception(e);
	}//exception



	public static void main(String [] args)
	{
		new MxDebug("TestMxDebug");
    	MxDebug.log("A log message.");
    	try
    	{
		   System.out.println("Press a key to quit.");
		   System.in.read();
		}
		catch(IOException e)
	   {
		   System.out.println("Oops I/O Exception: " + e.getMessage());
	   }
	}//main
}// class MxDebug
