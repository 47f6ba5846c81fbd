package com.hp.mx.core.logmanager;

/**
 * Adds entries to the audit log.
 */
public interface MxLogSessionClient
{
    /**
     * @return whether the entry was queued
     */
    boolean addLogEntry(MxLog entry);
}
