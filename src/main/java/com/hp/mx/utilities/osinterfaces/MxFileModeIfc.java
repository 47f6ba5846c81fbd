package com.hp.mx.utilities.osinterfaces;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * This file contains the basic common definitions for the "files"
 * abstraction (ish) for the various OS interfaces.
 * It's odd in that it is more than just an interface, it's something
 * that is to be used as a constant.
 * It addresses:
 *      file permissions
 */
public class MxFileModeIfc extends MxBasicEnum
{
    static public final String TRACER_NAME
    						   = "MxFileModeIfc";
    static private final MxTracer DEBUG
    						   = new MxTracer( TRACER_NAME );
    
    private int myMode = -1;
    /**
     * The label is the octal text and mode the same value in decimal; they must be kept in step.
     */
    private MxFileModeIfc( String label, int mode )
    {
    	super( label );
    	
    	myMode = mode;
    }
    
    public int getMode( )
    {
    	return( myMode );
    }
    
	/**
     * File permissions-
     * COMMON --> 755    or rwxr-xr-x
     * ROOTONLY --> 700  or rwx------
     * UrwGOr --> 644    or rw-r--r--
     */
	public static final MxFileModeIfc COMMON = new MxFileModeIfc( "755", 493 );
	/**
	 * 448 decimal is 0700 octal, i.e. rwx------.
	 */
	public static final MxFileModeIfc ROOTONLY = new MxFileModeIfc( "700", 448 );
	/**
	 * 420 decimal is 0644 octal, i.e. rw-r--r--; 493 above is 0755.
	 */
	public static final MxFileModeIfc UrwGOr = new MxFileModeIfc( "644", 420 );

}
