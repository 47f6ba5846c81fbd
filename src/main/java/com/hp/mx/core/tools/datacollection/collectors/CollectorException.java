package com.hp.mx.core.tools.datacollection.collectors;

/**
 * A collector could not be created or could not reach its node.
 */
public class CollectorException extends Exception {

    public CollectorException(String message) {
        super(message);
    }

    /**
     * The message then comes from the cause's toString, or is null with no cause.
     */
    public CollectorException(Throwable cause) {
        super(cause);
    }
}
