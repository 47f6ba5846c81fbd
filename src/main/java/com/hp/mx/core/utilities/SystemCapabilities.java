package com.hp.mx.core.utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * The capabilities this server process has announced.
 */
public class SystemCapabilities
{
    private static final Set ourCapabilities = new HashSet();

    public static synchronized void addCapability(String name)
    {
        // A name already present is kept once.
        ourCapabilities.add(name);
    }
}
