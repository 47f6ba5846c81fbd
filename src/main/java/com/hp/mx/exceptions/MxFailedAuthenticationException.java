package com.hp.mx.exceptions;

/**
 * A request could not be authenticated: its signature is missing or does not verify against the
 * CMS key. The message key names the reason.
 */
public class MxFailedAuthenticationException extends MxException {

    public MxFailedAuthenticationException() {
        this("FAILED_AUTHENTICATION_MESSAGE");
    }

    public MxFailedAuthenticationException(String messageKey) {
        // Exit code 13. The default message depends only on the key.
        super(getDefaultMessage(messageKey), messageKey, 13);
    }

    public static String getDefaultMessage(String messageKey) {
        // Every other key gets the generic text.
        if ("FAILED_AUTHENTICATION_DUE_TO_REQUEST_NOT_SIGNED_MESSAGE".equals(messageKey))
            return "Authentication failed: the request was not signed.";
        return "Authentication failed.";
    }
}
