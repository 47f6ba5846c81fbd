/*
 * Signals a failed repository lookup with a message key. The keyed form also puts the key in the
 * message text and passes it as the only message parameter.
 */
package com.hp.mx.core.repository;

/**
 * The repository holds no object with the given key.
 */
public class MxUndefinedObjectException extends MxPersistentDataException
{
    public MxUndefinedObjectException()
    {
        super("The object is not in the repository.", "REPOSITORY_UNDEFINED_OBJECT_MESSAGE");
    }

    public MxUndefinedObjectException(String key)
    {
        super("The object is not in the repository: " + key, "REPOSITORY_UNDEFINED_OBJECT_MESSAGE");
        setMessageParameterList(new String[] { key });
    }
}
