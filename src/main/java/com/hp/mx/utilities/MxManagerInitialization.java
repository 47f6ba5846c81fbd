package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTraceBase;
import com.hp.mx.utilities.debug.MxTracerFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Initializes MxServer debugging and contains methods in which we are able
 * to build up server URL's (hostname, port, plus servername) 
 *
 */
public class MxManagerInitialization {
	
	
	/**
	 * Initializes Debugging framework
	 */
	public static void initDebug(String theFileName)
	{
		MxServerProperty servProp = new MxServerProperty();
		String isItOn = null;
		File debugDir = null;
		
		// check MxProperty for MX_DEBUG_TRACE flag
		try {
			// If MX_DEBUG_TRACE is present but DEBUG is undefined, isItOn is set, debugDir stays
			// null, and the debug file is created relative to the working directory.
			isItOn = servProp.getProperty("MX_DEBUG_TRACE").toLowerCase();
			debugDir = MxPathProperty.getExpandedPath("DEBUG");
		} catch(MxUndefinedPropertyException ex) {
			// An undefined MX_DEBUG_TRACE leaves tracing off. If getProperty returned null instead
			// of throwing, toLowerCase would throw NullPointerException.
			if (null == isItOn)	{
				return;
			}
		}
		
		
		// Set Up the Tracing
		if (isItOn.equals("on")) {
			try {
				// create a filename
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy-HH-mm-ss");
				Date currentTime = new Date();
				String dateString = formatter.format(currentTime);
				File debugFile = new File(debugDir,theFileName + "-" + dateString + ".dbg");
				FileOutputStream fs = new FileOutputStream(debugFile);		
				PrintWriter pw = new PrintWriter(fs);

				// print helpful information in the file
				pw.println("#");
				pw.println("# " + debugFile.getAbsolutePath() + " created " + dateString);
				pw.println("#");
				pw.println("# Brought to you courtesy of the");
				pw.println("# Systems Insight Manager");
				pw.println("# Development Team");
				pw.println("# ");
				pw.flush();

				// Setup tracing
				MxTraceBase.turnOn();
				// Level -1 with a shared destination at -1 sends every trace level to the file.
				MxTraceBase.setLevel(-1);
				MxTracerFormat t = MxTraceBase.addSharedDestination(-1, pw);
				t.setTime(true);
				t.setIndentDepth(3);
			} catch (IOException ex) { 
				System.err.println("I/O Exception when initializing debug: " + ex.getMessage());
			}
		}
	} // end initDebug(String)
	
	/**
	 * Initializes server side debugging.
	 * [For windows, we also distinguish between standard error vs. standard output streams]
	 * 
	 */
	public static void initDebugServer(String theFileName)
	{
		
		//initialize the output/error stream for windows
		if(MxCMS.isWindows()) {
			PrintStream ps = null;
			try {	     	
				// unless the system property FOREGROUND is set, redirect
				// out and err to log files
				String st = System.getProperty("FOREGROUND");
				// When FOREGROUND is set, output stays on the console. Otherwise both streams go
				// to autoflushing files in the LOG directory.
				if( st == null ) {
					File logfile;		
					// Set up logging of standard out and standard err streams 
					// to files in the LOG directory 
				
					// if the system property PROCESSID is set, then append it to the logfile names 
					String pid = System.getProperty("PROCESSID");
					if( pid == null ) {
						pid = "";
					} else {
						// A set PROCESSID gives names such as name.42.out.log, so concurrent
						// processes write separate files.
						pid = "." + pid;
					}
					//for standard output
					logfile = MxPathProperty.getExpandedFilePath("LOG", theFileName + pid + ".out.log");
					ps = new PrintStream(new FileOutputStream(logfile), true);
					System.setOut(ps);
				
					//for standard error
					logfile = MxPathProperty.getExpandedFilePath("LOG", theFileName + pid + ".err.log");
					ps = new PrintStream(new FileOutputStream(logfile), true);
					System.setErr(ps);
				}
			} catch (FileNotFoundException fnfe) {}
			
		}
		
		// initialize serverside debugging
		DebugOutput.initializeServerSideDebugs(theFileName);
		
		// initialize debugging framework
		MxManagerInitialization.initDebug(theFileName);
		
	} // end initDebugServer(String)
	
	
	/**
	 * Constructs the server URL
	 */
	public static String constructServerURL(String hostName, String portNumber, String serverName) {

		String retServerURL = new String("rmi://" + hostName + ":" + portNumber + "/" + serverName );
		return retServerURL;
	} // end constructServerURL(String, String, String)
	
	
	/**
	 * Constructs the server URL
	 */
	public static String constructServerURL(String serverName) 
	{	
		// The URL always points at the local host, on the port set in the MX_PORT server property.
		String hostName = "localhost";
		
		String portNumber = null;
		MxServerProperty props = new MxServerProperty();
		portNumber = props.getProperty("MX_PORT");
		String retServerURL = constructServerURL( hostName, portNumber, serverName );
		return retServerURL;
	} // end constructServerURL(String)
	
}
