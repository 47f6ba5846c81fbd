package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.enum_.MxDynamicPersistedMap;

/**
 * Maps device product subtypes between their labels (devices.ProductSubType) and their ordinals.
 * Ordinal 1 is the subtype a device has before identification; identification adds the others.
 */
public class NodeSubTypeMapper extends MxDynamicPersistedMap {
    static final long serialVersionUID = 3377318007740657640L;

    private static final String[] BUILTIN_SUBTYPES = { "Unknown", "None" };

    private static NodeSubTypeMapper ourDefaultMapper = null;

    private NodeSubTypeMapper() {
        // The built-ins take their array positions as ordinals, Unknown 0 and None 1, so
        // reordering BUILTIN_SUBTYPES changes them.
        for (int i = 0; i < BUILTIN_SUBTYPES.length; i++) {
            addPersistedMap(BUILTIN_SUBTYPES[i], i);
        }
    }

    /**
     * Created on the first call under the class lock.
     */
    public static synchronized NodeSubTypeMapper getDefaultMapper() {
        if (ourDefaultMapper == null) {
            ourDefaultMapper = new NodeSubTypeMapper();
        }
        return ourDefaultMapper;
    }

    protected String getDbTableName() {
        return "NodeSubTypesEnum";
    }
}
