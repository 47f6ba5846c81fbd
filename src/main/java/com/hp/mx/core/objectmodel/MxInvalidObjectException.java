package com.hp.mx.core.objectmodel;

/**
 * The object handed in lacks what the operation needs, such as its GUID.
 */
public class MxInvalidObjectException extends MxObjectException
{
    public MxInvalidObjectException()
    {
        // Both constructors use exit code 6; only this one sets the object type parameter.
        super("The specified object is not valid.", "OBJECT_INVALID_MESSAGE", "DEFAULT_OBJECT_TYPE", 6);
    }

    public MxInvalidObjectException(String defaultMessage, String messageKey)
    {
        super(defaultMessage, messageKey, 6);
    }
}
