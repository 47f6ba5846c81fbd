package com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess;

/**
 * Operation codes of SQLExecutor.processRequest (create, read, update, delete).
 */
public interface SQLConstants {
    /**
     * Each operation has its own code, 1 to 4.
     */
    int SQL_READ = 1;
    int SQL_INSERT = 2;
    int SQL_DELETE = 3;
    int SQL_UPDATE = 4;
}
