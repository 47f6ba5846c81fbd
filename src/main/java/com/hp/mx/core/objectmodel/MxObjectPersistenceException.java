/*
 * Signals a repository failure in the object model with exit code 9, optionally keeping the
 * underlying cause.
 */
package com.hp.mx.core.objectmodel;

/**
 * The repository failed while storing or reading objects; the cause is kept.
 */
public class MxObjectPersistenceException extends MxObjectException
{
    public MxObjectPersistenceException()
    {
        super("The object could not be stored or read.", "OBJECT_PERSISTENCE_MESSAGE", "DEFAULT_OBJECT_TYPE", 9);
    }

    public MxObjectPersistenceException(Throwable cause)
    {
        // The default message and the DEFAULT_OBJECT_TYPE parameter come from the no-argument
        // constructor before the cause is attached.
        this();
        initCause(cause);
    }

    public MxObjectPersistenceException(String defaultMessage, String messageKey)
    {
        super(defaultMessage, messageKey, 9);
    }

    public MxObjectPersistenceException(String defaultMessage, String messageKey, Throwable cause)
    {
        super(defaultMessage, messageKey, 9);
        initCause(cause);
    }
}
