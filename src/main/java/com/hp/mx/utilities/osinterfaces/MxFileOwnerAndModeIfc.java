package com.hp.mx.utilities.osinterfaces;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * This file contains the basic common definitions for the "files"
 * abstraction (ish) for the various OS interfaces.
 * It's odd in that it is more than just an interface, it's something
 * that is to be used as a constant.
 * It addresses:
 *   owner,mode combos
 */
public class MxFileOwnerAndModeIfc extends MxBasicEnum
{
    static public final String TRACER_NAME
    						   = "MxFileOwnerAndModeIfc";
    static private final MxTracer DEBUG
    						   = new MxTracer( TRACER_NAME );
    
    private MxFileModeIfc myMode;
    private MxFileOwnerIfc myOwner;
    private MxFileOwnerIfc myGroup;
    /**
     * Mode, owner and group are fixed at construction; only the constants below exist.
     */
    private MxFileOwnerAndModeIfc( String label,
							   	   MxFileModeIfc mode,
    							   MxFileOwnerIfc owner,
    							   MxFileOwnerIfc group )
    {
    	super( label );
    	
    	myMode = mode;
    	myOwner = owner;
    	myGroup = group;
    }
    
    public MxFileModeIfc getMode( )
    {
    	return( myMode );
    }
    
    public MxFileOwnerIfc getOwner( )
    {
    	return( myOwner );
    }
    
    public MxFileOwnerIfc getGroup( )
    {
    	return( myGroup );
    }
    
	/**
     * File permissions-
     * rootOnly --> 0700     or rwx------, owner/group root
     * common --> 0755       or rwxr-xr-x, owner/group root
     * ownerCommon --> 0755  or rwxr-xr-x, owner/group unchanged
     * ssh --> 0644          or rw-r--r--, owner/group root
     * ownerOnly --> 0700    or rwx------, owner/group unchanged
     */
	public static final MxFileOwnerAndModeIfc ROOTONLY
		= new MxFileOwnerAndModeIfc( "rootOnly", MxFileModeIfc.ROOTONLY, MxFileOwnerIfc.ROOT, MxFileOwnerIfc.ROOT );
	public static final MxFileOwnerAndModeIfc COMMON
		= new MxFileOwnerAndModeIfc( "common", MxFileModeIfc.COMMON, MxFileOwnerIfc.ROOT, MxFileOwnerIfc.ROOT );
	/**
	 * NOCHANGE owner and group carry uid -1 and a null SID, meaning ownership is left as it is.
	 */
	public static final MxFileOwnerAndModeIfc OWNERCOMMON
		= new MxFileOwnerAndModeIfc( "ownerCommon", MxFileModeIfc.COMMON, MxFileOwnerIfc.NOCHANGE, MxFileOwnerIfc.NOCHANGE );
	public static final MxFileOwnerAndModeIfc SSH
		= new MxFileOwnerAndModeIfc( "ssh", MxFileModeIfc.UrwGOr, MxFileOwnerIfc.ROOT, MxFileOwnerIfc.ROOT );
	/**
	 * Reuses the 0700 mode of ROOTONLY but leaves ownership unchanged.
	 */
	public static final MxFileOwnerAndModeIfc OWNERONLY
		= new MxFileOwnerAndModeIfc( "ownerOnly", MxFileModeIfc.ROOTONLY, MxFileOwnerIfc.NOCHANGE, MxFileOwnerIfc.NOCHANGE );

}
