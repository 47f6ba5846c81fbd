package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Stand-in for the HP-UX DMI service library. The native HP-UX DMI service provider cannot be had
 * here, so no system can be registered with: registerDmi answers false and getInformation fails,
 * and callers treat the system as not DMI capable.
 */
public class DmiCall {
    private static final MxTracer dbg = new MxTracer("DmiCall");

    /** @return false: the HP-UX DMI service is not available */
    public boolean registerDmi(String host) {
        dbg.log(10, "HP-UX DMI is not available; cannot register with " + host);
        return false;
    }

    /**
     * Always throws; InsertDefault then marks every attribute of the element uncollected.
     */
    public DmiTable getInformation(String componentName, String groupName) throws CollectorException {
        throw new CollectorException("HP-UX DMI is not available: " + componentName + " / " + groupName);
    }

    /**
     * Does nothing, since registration never succeeds.
     */
    public void unregisterDmi() {
    }
}
