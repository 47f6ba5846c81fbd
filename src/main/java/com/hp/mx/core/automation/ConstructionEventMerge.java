package com.hp.mx.core.automation;

/**
 * Event data that can absorb the data of later queued events of a construction that
 * combines events; mergeData returns true when the other data was merged in.
 */
public interface ConstructionEventMerge {
    /**
     * Return false when other cannot be absorbed into this data.
     */
    boolean mergeData(Object other);
}
