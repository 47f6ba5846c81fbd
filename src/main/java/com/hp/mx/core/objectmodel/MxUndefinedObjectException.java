/*
 * Signals a missing object with exit code 4; the constructors differ only in message text and
 * message parameters.
 */
package com.hp.mx.core.objectmodel;

/**
 * No object of the given name or ID exists.
 */
public class MxUndefinedObjectException extends MxObjectException
{
    public MxUndefinedObjectException()
    {
        super("The specified object does not exist.", "OBJECT_UNDEFINED_MESSAGE", "DEFAULT_OBJECT_TYPE", 4);
    }

    public MxUndefinedObjectException(String objectName)
    {
        // The name appears both in the default message and as the second message parameter, after
        // DEFAULT_OBJECT_TYPE.
        super("The specified object does not exist: " + objectName, "OBJECT_UNDEFINED_MESSAGE",
              "DEFAULT_OBJECT_TYPE", objectName, 4);
    }

    public MxUndefinedObjectException(String defaultMessage, String messageKey, String objectTypeKey, String objectName)
    {
        super(defaultMessage, messageKey, objectTypeKey, objectName, 4);
    }
}
