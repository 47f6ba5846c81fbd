/*
 * Keeps one map per collector type, from attribute name to its CollectionAttribute, in a single
 * instance shared by all callers. Every access is synchronized on that instance.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each attribute is read from, per collector type (1 HP-UX WBEM, 2 WMI, 3 Linux WBEM), as
 * loaded from the collector-*.xml files. One shared instance.
 */
public class CollectionTable {
    private static CollectionTable ourInstance = new CollectionTable();
    private Map uxWbem = new HashMap();
    private Map wmi = new HashMap();
    private Map linWbem = new HashMap();

    private CollectionTable() {
    }

    public static CollectionTable getInstance() {
        return ourInstance;
    }

    /**
     * Type 1 picks the HP-UX WBEM map and 2 the WMI map. Any other value picks the Linux WBEM map,
     * so an unknown type reads and writes the Linux table.
     */
    private Map table(int type) {
        return (type == 1) ? uxWbem : (type == 2) ? wmi : linWbem;
    }

    public synchronized void putCollectionAttribute(String attributeName, CollectionAttribute ca, int type) {
        table(type).put(attributeName, ca);
    }

    public synchronized CollectionAttribute getCollectionAttribute(String attributeName, int type) {
        return (CollectionAttribute) table(type).get(attributeName);
    }

    public synchronized boolean isUXWBeMHashEmpty() { return uxWbem.isEmpty(); }
    public synchronized boolean isWMIHashEmpty() { return wmi.isEmpty(); }
    public synchronized boolean isLinWBeMHashEmpty() { return linWbem.isEmpty(); }
}
