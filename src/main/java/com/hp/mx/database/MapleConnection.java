package com.hp.mx.database;

import java.sql.Connection;

/**
 * A connection borrowed from a DatabaseManager. Closing it, or handing it to
 * DatabaseManager.releaseConnection, returns it to the pool and closes the statements made on it.
 */
public interface MapleConnection extends Connection
{
    /**
     * @return the physical connection behind this borrowed one
     */
    Connection getConnection();
}
