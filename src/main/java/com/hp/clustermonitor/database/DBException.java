package com.hp.clustermonitor.database;

/**
 * A cluster monitor table operation failed; the code tells which way
 * (104: no connection, 119/121: the row is missing, 120: the row was changed
 * by someone else since it was read).
 */
public class DBException extends Exception
{
    private int errorCode;

    public DBException(int errorCode)
    {
        super("Cluster monitor database error " + errorCode);
        // Callers branch on getErrorCode; the message only repeats the code.
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
