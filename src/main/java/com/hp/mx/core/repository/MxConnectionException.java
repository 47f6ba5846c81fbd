/*
 * Signals a failed connection with one fixed message and message key; the second constructor also
 * keeps the underlying cause.
 */
package com.hp.mx.core.repository;

/**
 * No connection to the repository could be had.
 */
public class MxConnectionException extends MxPersistentDataException
{
    public MxConnectionException()
    {
        super("Cannot connect to the repository.", "REPOSITORY_CONNECTION_MESSAGE");
    }

    public MxConnectionException(Throwable cause)
    {
        super("Cannot connect to the repository.", "REPOSITORY_CONNECTION_MESSAGE", cause);
    }
}
