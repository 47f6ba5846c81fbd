/*
 * Configuration failure; the cause form takes the cause's localized message and the default exit
 * code.
 */
package com.hp.mx.config;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a configuration task fails.
 */
public class MxConfigException extends MxException {

    public MxConfigException(String message) {
        super(message);
    }

    public MxConfigException(Throwable cause) {
        super(cause.getLocalizedMessage(), null, DEFAULT_EXIT_CODE, cause);
    }
}
