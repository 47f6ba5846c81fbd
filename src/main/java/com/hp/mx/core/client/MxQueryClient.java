/*
 * Declares the saved-query operations a presentation reaches: run a query by name, fetch a query
 * by name or by numeric ID, and remove one by name and locale.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import java.util.List;
import java.util.Locale;

/**
 * What the presentations (portal, command line) reach of the saved queries.
 *
 * @see MxClient
 */
public interface MxQueryClient extends MxClient {
    /**
     * Only running a query declares InvalidQueryException, while all four declare
     * UndefinedQueryException.
     */
    public List executeQuery(String queryName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException, InvalidQueryException;

    public Query getQuery(String queryName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException;

    public Query getQuery(int queryID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException;

    public void removeQuery(String queryName, Locale locale)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException;
}
