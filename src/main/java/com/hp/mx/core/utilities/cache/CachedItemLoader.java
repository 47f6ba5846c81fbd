package com.hp.mx.core.utilities.cache;

/**
 * Loads the item of a key for a cache that does not hold it yet.
 */
public interface CachedItemLoader
{
    /**
     * @return the item of the key, or null when there is none
     */
    Object get(Object key);
}
