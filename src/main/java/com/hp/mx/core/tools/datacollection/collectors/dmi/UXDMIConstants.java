package com.hp.mx.core.tools.datacollection.collectors.dmi;

/**
 * Names of the HP-UX DMI component and groups read by identification and collection.
 */
public interface UXDMIConstants {
    /**
     * Exact strings; any change alters which component or group is asked for.
     */
    String UXDMI_STANDARD_COMPONENT = "HP-UX Standard Groups Definition";
    String UXDMI_GENERAL_INFORMATION_GROUP = "General Information";
}
