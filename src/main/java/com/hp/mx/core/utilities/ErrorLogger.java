package com.hp.mx.core.utilities;

import java.util.Date;

/**
 * Reports an error of a component on the server's error stream.
 */
public class ErrorLogger
{
    public static void logError(String component, String method, String message)
    {
        // Each line starts with the current time, then component.method.
        System.err.println(new Date() + " ERROR " + component + "." + method + ": " + message);
    }
}
