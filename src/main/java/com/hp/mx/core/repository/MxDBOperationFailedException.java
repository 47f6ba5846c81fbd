/*
 * Carries a numeric code that picks both the default message and the message key, and getCode
 * returns that code for callers that branch on the kind of failure.
 */
package com.hp.mx.core.repository;

/**
 * A repository operation failed; the code says which.
 */
public class MxDBOperationFailedException extends MxPersistentDataException
{
    /**
     * Indexed by code, so code 8 gives "Searching the repository failed."; new messages must go at
     * the end to keep the existing codes.
     */
    private static final String[] MESSAGES = {
        "The repository operation failed.",
        "Adding the object to the repository failed.",
        "Modifying the object in the repository failed.",
        "Listing the objects of the repository failed.",
        "Deleting the object from the repository failed.",
        "Reading the object from the repository failed.",
        "Opening the repository failed.",
        "Closing the repository failed.",
        "Searching the repository failed.",
        "Storing the related objects failed.",
        "Loading the database properties failed.",
        "Creating the repository schema failed."
    };

    private final int myCode;

    public MxDBOperationFailedException(int code)
    {
        super(message(code), "REPOSITORY_OPERATION_FAILED_" + code);
        myCode = code;
    }

    public MxDBOperationFailedException(int code, Throwable cause)
    {
        super(message(code), "REPOSITORY_OPERATION_FAILED_" + code, cause);
        myCode = code;
    }

    private static String message(int code)
    {
        // Out-of-range codes fall back to the first message while the key keeps the raw code: code
        // 20 gives "The repository operation failed." with key REPOSITORY_OPERATION_FAILED_20.
        return code >= 0 && code < MESSAGES.length ? MESSAGES[code] : MESSAGES[0];
    }

    public int getCode() { return myCode; }
}
