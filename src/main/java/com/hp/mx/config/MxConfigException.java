package com.hp.mx.config;

/**
 * Thrown when a configuration task fails.
 */
public class MxConfigException extends Exception {

    public MxConfigException(String message) {
        super(message);
    }

    public MxConfigException(Throwable cause) {
        super(cause.getLocalizedMessage(), cause);
    }
}
