/*
 * Sets file modes through NIO's POSIX permission view and falls back to java.io.File's owner-only
 * flags where that view is missing. Numeric owner and group are set through the "unix" attribute
 * view where it exists. System log lines go through the external logger command, with standard
 * error as the fallback, and updateStatus reports start-up progress through syslog, skipping
 * repeats.
 */
package com.hp.mx.utilities.osinterfaces;

import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * Operating system services: file mode and ownership, the system log, and the start-up status.
 * POSIX systems get the real mode and owner; elsewhere the file is only made readable, writable
 * and executable by its owner where the mode asks for it.
 */
public final class MxOS
{
    static public final String TRACER_NAME = "MxOS";
    static private final MxTracer DEBUG = new MxTracer( TRACER_NAME );

    /** errno values reported in MxFileIOException */
    private static final int EPERM = 1;
    /**
     * Failures become MxFileIOException with these codes: ENOENT for a missing file, EPERM for an
     * I/O error.
     */
    private static final int ENOENT = 2;

    /** the tag of the product's system log lines */
    public static final String SYSLOG_IDENT = "mx";

    /**
     * Holds the last percentage reported; it starts at 0, so an updateStatus(0) is never logged.
     */
    private static int ourStatus = 0;

    private MxOS( )
    {
    }

    /**
     * Sets the permission bits of a file.
     */
    public static void chmod( File file, MxFileModeIfc mode ) throws MxFileIOException
    {
        // A missing file is reported before any change is tried.
        if( !file.exists( ) ) throw new MxFileIOException( ENOENT, 0, file.getPath( ) );
        Path path = file.toPath( );
        try {
            Files.setPosixFilePermissions( path, toPermissions( mode.getMode( ) ) );
        }
        catch( UnsupportedOperationException e ) {
            int m = mode.getMode( );
            // Each flag is on when any of its three bits is set, and owner-only when its group and
            // other bits are clear: 0644 gives read for all, write for the owner only and no
            // execute, while 0700 gives all three to the owner only.
            file.setReadable( ( m & 0444 ) != 0, ( m & 0044 ) == 0 );
            file.setWritable( ( m & 0222 ) != 0, ( m & 0022 ) == 0 );
            file.setExecutable( ( m & 0111 ) != 0, ( m & 0011 ) == 0 );
        }
        catch( IOException e ) {
            DEBUG.exception( e );
            throw new MxFileIOException( EPERM, 0, file.getPath( ) );
        }
    }

    /**
     * Sets the owner, group and mode of a file; an owner of NOCHANGE leaves ownership as it is.
     * The inheritable flag concerns access lists that pass to new files, which POSIX has not.
     */
    public static void chmog( File file, MxFileOwnerAndModeIfc level, boolean inheritable ) throws MxFileIOException
    {
        if( null == file ) return;
        // The mode is set first, so a missing file ends the call with ENOENT before ownership is
        // touched; a null file does nothing at all.
        chmod( file, level.getMode( ) );
        try {
            Path path = file.toPath( );
            // A file system without the unix view throws UnsupportedOperationException or
            // IllegalArgumentException, and ownership is then left as it is while the new mode
            // stays.
            setId( path, "unix:uid", level.getOwner( ).getUxOwner( ) );
            setId( path, "unix:gid", level.getGroup( ).getUxOwner( ) );
        }
        catch( UnsupportedOperationException e ) {
            // no numeric owners on this file system
        }
        catch( IllegalArgumentException e ) {
            // no numeric owners on this file system
        }
        catch( IOException e ) {
            DEBUG.exception( e );
            throw new MxFileIOException( EPERM, 0, file.getPath( ) );
        }
    }

    private static void setId( Path path, String attribute, int id ) throws IOException
    {
        // A negative id leaves the attribute as it is, and an id equal to the current one is not
        // written again.
        if( id < 0 ) return;
        Object current = Files.getAttribute( path, attribute );
        if( current instanceof Integer && ( ( Integer )current ).intValue( ) == id ) return;
        Files.setAttribute( path, attribute, Integer.valueOf( id ) );
    }

    private static Set toPermissions( int mode )
    {
        // Relies on the enum's declared order of owner read, write and execute, then group, then
        // others, which matches bit 0400 shifted right by the index.
        PosixFilePermission[] all = PosixFilePermission.values( ); // OWNER_READ .. OTHERS_EXECUTE
        Set perms = new HashSet( );
        for( int i = 0; i < all.length; i++ ) {
            // Index i tests 0400 >> i, from 0400 at i = 0 down to 01 at i = 8: 0750 gives all
            // three owner permissions plus group read and execute. Bits above 0777 are ignored.
            if( ( mode & ( 0400 >> i ) ) != 0 ) perms.add( all[i] );
        }
        return( perms );
    }

    /**
     * Writes a line to the system log through the logger program; where that fails the line goes
     * to standard error.
     */
    public static void syslog( MxSyslog_t priority, String message )
    {
        DEBUG.log( "syslog " + priority + ": " + message );
        boolean logged = false;
        try {
            // "--" ends logger's options, so a message that starts with "-" is logged as text; the
            // priority is sent under the user facility with the level's label.
            Process p = new ProcessBuilder( new String[] { "logger", "-t", SYSLOG_IDENT,
                    "-p", "user." + priority.getLabel( ), "--", message } ).redirectErrorStream( true ).start( );
            // Output is drained before waitFor so logger cannot block on a full pipe, and only
            // exit code 0 counts as logged.
            p.getInputStream( ).readAllBytes( );
            logged = ( 0 == p.waitFor( ) );
        }
        catch( IOException e ) {
            DEBUG.exception( e );
        }
        catch( InterruptedException e ) {
            // Keeps the interrupt for the caller; the line then goes to standard error.
            Thread.currentThread( ).interrupt( );
        }
        if( !logged ) {
            System.err.println( SYSLOG_IDENT + "[" + priority + "]: " + message );
        }
    }

    /**
     * Reports how far the start-up has come (percent), to the system log at debug level.
     */
    public static synchronized void updateStatus( int percentComplete )
    {
        // Repeats of the last percentage are dropped; synchronized keeps the compare and the
        // update of ourStatus together.
        if( percentComplete == ourStatus ) return;
        ourStatus = percentComplete;
        syslog( MxSyslog_t.LOG_DEBUG, "initialization " + percentComplete + "% complete" );
    }
}
