package com.hp.clustermonitor.database;

/**
 * Marks the classes that stand for a row of a cluster monitor table.
 */
public interface CMTable
{
}
