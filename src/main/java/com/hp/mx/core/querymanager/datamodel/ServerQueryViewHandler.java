package com.hp.mx.core.querymanager.datamodel;

import java.util.Vector;

/**
 * Receives the rows of a view's query as the ViewQueryBuilder reads them.
 */
public interface ServerQueryViewHandler
{
    /** Called before the query runs. */
    void preProcess();

    /** The SQL statement of the view; empty when the view has no valid query. */
    String getQueryStatement();

    /** Called with each row read; the vector is reused for the next row. */
    void processData(Vector row);

    /** Called when the rows are all read, with 0 or the builder's error status. */
    void endProcess(int operationStatus);
}
