package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.enum_.MxDynamicPersistedMap;

/**
 * Maps device product types between their labels (devices.ProductTypeStr) and their ordinals
 * (devices.ProductType). The built-in types are registered at their fixed ordinals; identification
 * may add more.
 */
public class NodeTypeMapper extends MxDynamicPersistedMap {
    static final long serialVersionUID = -6040231513563215372L;

    /** Built-in type labels, indexed by their ordinal. */
    private static final String[] BUILTIN_TYPES = {
        "Unmanaged", "Server", "Desktop", "Workstation", "Portable", "Router", "Cluster", "Printer",
        "Switch", "Hub", "RAS", "Unknown", "MgmtProc", "Rack", "Enclosure", "KVM", "UPS", "PDU", "Env" };

    private static NodeTypeMapper ourDefaultMapper = null;

    private NodeTypeMapper() {
        // Each built-in takes its array index as ordinal, so Printer is 7 and Env 18; reordering
        // the array changes stored ordinals.
        for (int i = 0; i < BUILTIN_TYPES.length; i++) {
            addPersistedMap(BUILTIN_TYPES[i], i);
        }
    }

    /**
     * Created on the first call under the class lock.
     */
    public static synchronized NodeTypeMapper getDefaultMapper() {
        if (ourDefaultMapper == null) {
            ourDefaultMapper = new NodeTypeMapper();
        }
        return ourDefaultMapper;
    }

    protected String getDbTableName() {
        return "NodeTypesEnum";
    }
}
