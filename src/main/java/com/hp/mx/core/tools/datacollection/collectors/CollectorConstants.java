package com.hp.mx.core.tools.datacollection.collectors;

/**
 * Platform types of the collectors (WBEMCollector.platformType).
 */
public interface CollectorConstants {
    /**
     * Same numbering as the collector types of CollectionTable: 1 HP-UX, 2 Windows, 3 Linux.
     */
    int PLATFORM_HPUX = 1;
    int PLATFORM_WINDOWS = 2;
    int PLATFORM_LINUX = 3;
}
