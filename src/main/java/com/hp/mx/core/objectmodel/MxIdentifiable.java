package com.hp.mx.core.objectmodel;

/**
 * An object that GUIDs can be made for: its class ID is the upper half of the GUID's LUID and its
 * class index ID names the TableIndexer sequence its keys come from.
 */
public interface MxIdentifiable
{
    /**
     * MxObject derives it from its category name, giving 100 to 32867.
     */
    int getClassID();

    String getClassIndexId();
}
