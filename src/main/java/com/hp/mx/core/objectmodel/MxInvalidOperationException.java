package com.hp.mx.core.objectmodel;

/**
 * The operation is not allowed on the object in its present state.
 */
public class MxInvalidOperationException extends MxObjectException
{
    public MxInvalidOperationException(String defaultMessage, String messageKey)
    {
        // No message parameters are set, so the text must stand on its own.
        super(defaultMessage, messageKey, 8);
    }
}
