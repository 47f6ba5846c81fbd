package com.hp.mx.core.nodemanager;

import java.util.HashMap;

/**
 * Keeps the device status sources by name. A source is registered the first time it is asked
 * for; status values are stored under the source's name, so the ids only matter within a run.
 */
public class NodeStatusSourceManager implements StatusSourcesIfc
{
    /** The handler of the sources that count toward the overall status: all but the software status. */
    public static final String OVERALL_HANDLER = "compaq.devStatus.overall";

    private static NodeStatusSourceManager ourDefaultManager = null;

    private HashMap mySources = new HashMap();

    private NodeStatusSourceManager()
    {
    }

    /**
     * Created on the first call under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized NodeStatusSourceManager getDefaultManager()
    {
        if (ourDefaultManager == null) {
            ourDefaultManager = new NodeStatusSourceManager();
        }
        return ourDefaultManager;
    }

    /**
     * Returns the status source of that name, registering it first when it is new.
     */
    public synchronized DeviceStatusSource getDeviceStatusSource(String name)
    {
        // A null name gives no source; getAllDeviceStatusValues then skips the row.
        if (name == null) {
            return null;
        }
        DeviceStatusSource src = (DeviceStatusSource) mySources.get(name);
        if (src == null) {
            // Only the software source is its own handler; every other source goes to
            // OVERALL_HANDLER.
            String handler = name.equals(DEVICE_STATUS_SOURCE_SOFTWARE) ? name : OVERALL_HANDLER;
            // Ids follow first-request order: the third new name gets id 3.
            src = new DeviceStatusSource(new Integer(mySources.size() + 1), name, handler);
            mySources.put(name, src);
        }
        return src;
    }
}
