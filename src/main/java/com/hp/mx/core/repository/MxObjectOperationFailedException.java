package com.hp.mx.core.repository;

/**
 * An operation on a stored object failed for a reason of the object's own; getException gives it.
 */
public class MxObjectOperationFailedException extends MxPersistentDataException
{
    private final Throwable myException;

    public MxObjectOperationFailedException(Throwable exception)
    {
        super("The operation on the object failed: " + exception, "OBJECT_OPERATION_FAILED_MESSAGE", exception);
        // Also kept in a field so getException returns the cause as it was given.
        myException = exception;
    }

    public Throwable getException() { return myException; }
}
