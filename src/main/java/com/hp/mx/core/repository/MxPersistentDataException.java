/*
 * Base for the repository exceptions here. Both constructors pass the caller's message and key to
 * MxException together with the same fixed value 9, and the second also passes a cause.
 */
package com.hp.mx.core.repository;

import com.hp.mx.exceptions.MxException;

/**
 * Base of the repository's exceptions.
 */
public class MxPersistentDataException extends MxException
{
    public MxPersistentDataException(String defaultMessage, String messageKey)
    {
        super(defaultMessage, messageKey, 9);
    }

    public MxPersistentDataException(String defaultMessage, String messageKey, Throwable cause)
    {
        super(defaultMessage, messageKey, 9, cause);
    }
}
