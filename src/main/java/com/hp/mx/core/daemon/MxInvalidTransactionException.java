package com.hp.mx.core.daemon;

import com.hp.mx.exceptions.MxException;

/**
 * A transaction is not accepted: its session is unknown or expired, its user is unknown, or the
 * user lacks the privilege the request needs.
 */
public class MxInvalidTransactionException extends MxException
{
    public MxInvalidTransactionException()
    {
        // The general key. MxSessionManager passes its own keys for each specific refusal.
        this("The transaction is not valid.", "INVALID_TRANSACTION_MESSAGE");
    }

    public MxInvalidTransactionException(String defaultMessage, String messageKey)
    {
        // Every refusal of this type passes code 12, whatever its message key.
        super(defaultMessage, messageKey, 12);
    }
}
