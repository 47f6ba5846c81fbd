/*
 * Asks a CIM client whether a class exists, for all instances of a class, or for one property of
 * the first instance. CIM errors are logged and come back as false, an empty Vector or null
 * instead of being thrown.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMClient;

/**
 * Reads CIM classes and instances over a connected CIM client.
 */
public class WbemGatherData {
    private static final MxTracer dbg = new MxTracer("WbemGatherData");

    public boolean doesClassExist(CIMClient client, String ns, String className) {
        // Only CIMException is caught here; any other exception from the client reaches the
        // caller.
        try {
            return client.getClass(new CIMObjectPath(className, ns), false, false, false, null) != null;
        } catch (CIMException e) {
            dbg.log(10, "class " + className + " not available: " + e);
            return false;
        }
    }

    /** @return every instance (CIMInstance) of the class; empty when they cannot be read */
    public Vector getPropertyMultiValue(CIMClient client, String ns, String className) {
        Vector instances = new Vector();
        try {
            // Instances read before a CIMException stay in the Vector, so a failed enumeration can
            // return a partial list.
            for (Enumeration e = client.enumerateInstances(new CIMObjectPath(className, ns), true, false, false, false, null);
                 e.hasMoreElements();)
                instances.add(e.nextElement());
        } catch (CIMException e) {
            dbg.log(10, "cannot enumerate " + className + ": " + e);
        }
        return instances;
    }

    /** @return the property of the first instance of the class, or null */
    public String getPropertySingleValue(CIMClient client, String ns, String className, String property) {
        // Every instance is enumerated but only the first is used. A missing property, value or
        // inner value each give null, and otherwise the value's toString is returned.
        Vector instances = getPropertyMultiValue(client, ns, className);
        if (instances.isEmpty())
            return null;
        CIMProperty p = ((CIMInstance) instances.get(0)).getProperty(property);
        return (p == null || p.getValue() == null || p.getValue().getValue() == null) ? null : p.getValue().getValue().toString();
    }
}
