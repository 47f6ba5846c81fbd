package com.hp.mx.core.repository;

/**
 * The repository already holds an object with the same key or name.
 */
public class MxDuplicateObjectException extends MxPersistentDataException
{
    public MxDuplicateObjectException()
    {
        super("The object is already in the repository.", "REPOSITORY_DUPLICATE_OBJECT_MESSAGE");
    }

    public MxDuplicateObjectException(String key)
    {
        super("The object is already in the repository: " + key, "REPOSITORY_DUPLICATE_OBJECT_MESSAGE");
        // The key becomes the message parameter; the no-argument form sets none.
        setMessageParameterList(new String[] { key });
    }
}
