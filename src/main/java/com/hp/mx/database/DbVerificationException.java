package com.hp.mx.database;

/**
 * The database properties could not be read or name a JDBC driver that cannot be loaded.
 */
public class DbVerificationException extends Exception
{
    public DbVerificationException(String message)
    {
        super(message);
    }

    /**
     * Keeps the failure that stopped the check as the cause.
     */
    public DbVerificationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
