package com.hp.mx.core.objectmodel;

/**
 * A name string is not valid for an object of its type.
 */
public class MxInvalidObjectNameException extends MxObjectException
{
    public MxInvalidObjectNameException(String name)
    {
        super("The name is not valid: " + name, "OBJECT_INVALID_NAME_MESSAGE", "DEFAULT_OBJECT_TYPE", name, 7);
    }

    public MxInvalidObjectNameException(String defaultMessage, String messageKey, String name)
    {
        // The object type key stays the default even with the caller's own message and key.
        super(defaultMessage, messageKey, "DEFAULT_OBJECT_TYPE", name, 7);
    }
}
