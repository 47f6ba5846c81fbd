package com.hp.mx.core.tools.datacollection.persistencelayer.connection;

import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connection of the data-collection persistence layer: one pooled connection of the default
 * database and one statement on it, from connect() until disconnect().
 */
public class DefaultConnection {

    private Connection myConnection = null;
    private Statement myStatement = null;
    private String myLastError = null;

    /**
     * On any failure the error text is kept and the partly built state is released, so
     * getStatement returns null.
     */
    public boolean connect() {
        try {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.persistencelayer");
            myStatement = myConnection.createStatement();
            myLastError = null;
            return true;
        } catch (Exception e) {
            myLastError = e.toString();
            disconnect();
            return false;
        }
    }

    /**
     * Null after a successful connect. disconnect errors also set it.
     */
    public String getLastError() {
        return myLastError;
    }

    /**
     * Null before connect, after a failed connect, and after disconnect.
     */
    public Statement getStatement() {
        return myStatement;
    }

    /** Closes the statement and hands the connection back; safe to call more than once. */
    public void disconnect() {
        // Each step runs even if the one before it fails.
        try {
            if (myStatement != null)
                myStatement.close();
        } catch (SQLException e) {
            myLastError = e.toString();
        }
        // Cleared even when close fails, so a second disconnect does not close it again.
        myStatement = null;
        if (myConnection != null) {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException e) {
                myLastError = e.toString();
            }
            myConnection = null;
        }
    }
}
