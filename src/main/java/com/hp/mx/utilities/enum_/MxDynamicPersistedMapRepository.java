/*
 * Reads and writes the label/ordinal rows of one table through connections of the default
 * database. loadExisting turns each row into an MxEnum keyed by its trimmed label. setEnumMap
 * updates the row of an ordinal and inserts one only when no row matched. Each method hands its
 * connection back in finally through release. SQL failures are logged to the tracer, not thrown,
 * so a caller sees a partial or empty map, or a pair that was not stored.
 */
package com.hp.mx.utilities.enum_;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Persists the label/ordinal pairs of an MxDynamicPersistedMap in the table of the map's name,
 * with the columns ordinal (int, primary key) and label (varchar).
 */
public class MxDynamicPersistedMapRepository
{
    private static final MxTracer DEBUG = new MxTracer( "MxDynamicPersistedMapRepository" );

    private final String myTableName;

    public MxDynamicPersistedMapRepository( String tableName )
    {
        myTableName = tableName;
    }

    /**
     * Reads every stored pair: label to MxEnum. A table that cannot be read gives an empty map.
     */
    public HashMap loadExisting( )
    {
        HashMap map = new HashMap( );
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase( ).getConnection( "MxDynamicPersistedMapRepository.loadExisting" );
            Statement stmt = c.createStatement( );
            ResultSet rs = stmt.executeQuery( "select ordinal, label from " + myTableName );
            while( rs.next( ) ) {
                // Trimmed, so trailing blanks stored with the label do not become part of the map
                // key. When two rows trim to the same label, the row read later replaces the
                // earlier one.
                String label = rs.getString( 2 ).trim( );
                map.put( label, new MxEnum( label, rs.getInt( 1 ) ) );
            }
            rs.close( );
            stmt.close( );
        }
        catch( SQLException e ) {
            // The map is still returned, holding whatever rows were read before the failure.
            DEBUG.exception( e );
        }
        finally {
            release( c );
        }
        return( map );
    }

    /**
     * Stores the label of an ordinal, replacing any label it had.
     */
    public void setEnumMap( int ordinal, String label )
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase( ).getConnection( "MxDynamicPersistedMapRepository.setEnumMap" );
            PreparedStatement upd = c.prepareStatement( "update " + myTableName + " set label = ? where ordinal = ?" );
            upd.setString( 1, label );
            upd.setInt( 2, ordinal );
            int n = upd.executeUpdate( );
            upd.close( );
            // No row had this ordinal, so one is added. An existing ordinal keeps its row and only
            // its label changes.
            if( 0 == n ) {
                PreparedStatement ins = c.prepareStatement( "insert into " + myTableName + " (ordinal, label) values (?, ?)" );
                ins.setInt( 1, ordinal );
                ins.setString( 2, label );
                ins.executeUpdate( );
                ins.close( );
            }
        }
        catch( SQLException e ) {
            DEBUG.exception( e );
        }
        finally {
            release( c );
        }
    }

    /**
     * A failure to release is only logged, so it never replaces the caller's result.
     */
    private static void release( Connection c )
    {
        try {
            if( c != null ) DatabaseManager.getDefaultDatabase( ).releaseConnection( c );
        }
        catch( SQLException e ) {
            DEBUG.exception( e );
        }
    }
}
