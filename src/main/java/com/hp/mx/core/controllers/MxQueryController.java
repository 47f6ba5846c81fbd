/*
 * Runs SQL and saved queries for the server. runQueryWithResults and runQueryWithOutResults
 * execute raw SQL without a transaction: the first on a statement the caller owns, the second on a
 * connection borrowed from the default DatabaseManager and always given back. The
 * transaction-taking methods verify the session and look the query up through the static Query
 * registry. They turn a missing query into UndefinedQueryException. The controller is a lazily
 * created singleton with no other state.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

/**
 * The controller of the saved queries: runs them (the first row holds the column names, each
 * further row the values as strings), reads and removes them, and runs the SQL the views and the
 * task-delta engine build.
 */
public class MxQueryController extends MxController {
    private static final String TRACER_NAME = "MxQueryController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Set by the first getDefaultController call and reused afterwards.
     */
    private static MxQueryController ourController = null;

    private MxQueryController() {
    }

    public static synchronized MxQueryController getDefaultController() {
        if (null == ourController) {
            ourController = new MxQueryController();
        }
        return ourController;
    }

    /** Runs a query statement on the given statement's connection. */
    public ResultSet runQueryWithResults(Statement statement, String sql) throws SQLException {
        DEBUG.log("runQueryWithResults: " + sql);
        // The ResultSet belongs to the caller's statement, so the caller must read and close both;
        // nothing here closes either.
        return statement.executeQuery(sql);
    }

    /** Runs statements (separated by ";") that return no rows. */
    public void runQueryWithOutResults(String sql) throws SQLException {
        DEBUG.log("runQueryWithOutResults: " + sql);
        // The label passed to getConnection names this method. The connection is released in the
        // outer finally whether execute succeeds or throws.
        Connection con = DatabaseManager.getDefaultDatabase().getConnection("MxQueryController.runQueryWithOutResults");
        try {
            Statement statement = con.createStatement();
            try {
                statement.execute(sql);
            } finally {
                // Closed in its own finally so that the statement is closed before the connection
                // goes back, even when execute fails.
                statement.close();
            }
        } finally {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
    }

    public List executeQuery(MxTransaction transaction, String queryName)
        throws MxInvalidTransactionException, UndefinedQueryException, InvalidQueryException {
        final String METHOD_NAME = "executeQuery(MxTransaction,String)";
        DEBUG.enter(METHOD_NAME);
        // The transaction is verified here and again inside getQuery.
        MxUser user = mySessionManager.verifyTransaction(transaction, null);
        Query query = getQuery(transaction, queryName);
        // Rows are built with the server JVM's default locale, not the client's.
        List rows = query.execute(Locale.getDefault());
        // Reached only when lookup and execution succeed; an exception leaves the session
        // unrefreshed.
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
        return rows;
    }

    public Query getQuery(MxTransaction transaction, String queryName)
        throws MxInvalidTransactionException, UndefinedQueryException {
        // Unlike executeQuery and removeQuery, neither getQuery overload refreshes the session.
        mySessionManager.verifyTransaction(transaction, null);
        Query query = Query.getQuery(queryName);
        // A null from the registry becomes UndefinedQueryException carrying the name.
        if (null == query) {
            throw new UndefinedQueryException(queryName);
        }
        return query;
    }

    public Query getQuery(MxTransaction transaction, int queryID)
        throws MxInvalidTransactionException, UndefinedQueryException {
        mySessionManager.verifyTransaction(transaction, null);
        Query query = Query.getQuery(queryID);
        if (null == query) {
            // The id is turned into its decimal text, so an id of 42 is reported as "42".
            throw new UndefinedQueryException(String.valueOf(queryID));
        }
        return query;
    }

    public void removeQuery(MxTransaction transaction, String queryName, Locale locale)
        throws MxInvalidTransactionException, UndefinedQueryException {
        mySessionManager.verifyTransaction(transaction, null);
        // A false return from removeQuery is treated as an unknown name. The session is refreshed
        // only after a successful removal.
        if (!Query.removeQuery(queryName)) {
            throw new UndefinedQueryException(queryName);
        }
        mySessionManager.updateSession(transaction);
    }
}
