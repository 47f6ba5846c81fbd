/*
 * Creates an MxDebug named TestMxDebug, logs one message, then prints a prompt.
 */
package com.hp.mx.utilities.debug;

public class testMxDebug
{
	public static void main(String [] args)
	{
	    new MxDebug("TestMxDebug");
	    MxDebug.log("A log message.");
	    System.out.println("Press a key to quit.");
    }//main
}// testMxDebug
