package com.hp.mx.core.repository;

/**
 * An object the repository can store: it names its category, the attributes that are persisted
 * (read and written through get/set methods of those names) and the attribute that is its key.
 */
public interface MxPersistentObjectIfc
{
    /**
     * Each name must match get/set methods of the implementing class, since attributes are read
     * and written through them.
     */
    String[] getPersistentAttrs();

    String getCategoryName();

    String getKeyName();
}
