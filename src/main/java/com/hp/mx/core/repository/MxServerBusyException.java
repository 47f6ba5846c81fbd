package com.hp.mx.core.repository;

/**
 * The repository server refused the request for now.
 */
public class MxServerBusyException extends MxPersistentDataException
{
    public MxServerBusyException()
    {
        // The key selects a localized text; the English string is the default.
        super("The repository server is busy.", "REPOSITORY_BUSY_MESSAGE");
    }
}
