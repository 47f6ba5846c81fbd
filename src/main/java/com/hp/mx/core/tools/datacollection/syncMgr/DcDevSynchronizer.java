package com.hp.mx.core.tools.datacollection.syncMgr;

/**
 * The object the collections of one device synchronize on, with the number of holders; it starts
 * held once, by the caller that created it.
 */
public class DcDevSynchronizer {
    private final Integer myKey;
    /**
     * Starts at 1 because the creator is the first holder; every further holder pairs incCount
     * with decCount.
     */
    private int myCount = 1;

    public DcDevSynchronizer(Integer key) {
        myKey = key;
    }

    /**
     * No lock here, since the key is final and set only in the constructor.
     */
    public Integer getKey() {
        return myKey;
    }

    public synchronized int getCount() {
        return myCount;
    }

    public synchronized void incCount() {
        myCount++;
    }

    public synchronized void decCount() {
        myCount--;
    }

    public String toString() {
        return "DcDevSynchronizer[" + myKey + "," + myCount + "]";
    }
}
