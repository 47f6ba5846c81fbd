/*
 * Hands out integer keys from named counters stored in a database table. Rows are created by an
 * insert with "on conflict do nothing", and each key is taken by an "update ... returning"
 * statement, so the increment and the read happen in the database in one step. Both methods
 * synchronize on the class and borrow their own connection.
 */
package com.hp.mx.core.utilities;

import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Application-side key sequences, one row per sequence in tableIndexes (indexKey, indexValue).
 * The update is atomic in the database, so every process that shares it gets distinct keys.
 */
public class TableIndexer
{
    /**
     * Makes sure the sequence exists and that its next key is above minValue.
     */
    public static synchronized void createNewIndex(String indexKey, int minValue)
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("TableIndexer.createNewIndex");
            // The insert creates the row at minValue when it is absent; when it is present, the
            // update below raises it to minValue only if it is lower, so a higher existing value
            // is never lowered.
            PreparedStatement s = c.prepareStatement(
                "insert into tableIndexes (indexKey, indexValue) values (?, ?) on conflict (indexKey) do nothing");
            s.setString(1, indexKey);
            s.setInt(2, minValue);
            s.executeUpdate();
            // Afterwards the next getNextIndex returns at least minValue + 1; for example,
            // minValue 100 gives 101.
            s = c.prepareStatement("update tableIndexes set indexValue = ? where indexKey = ? and indexValue < ?");
            s.setInt(1, minValue);
            s.setString(2, indexKey);
            s.setInt(3, minValue);
            s.executeUpdate();
        }
        catch (SQLException e) {
            // Errors are only logged, so a caller cannot tell that the counter was not set up.
            ErrorLogger.logError("TableIndexer", "createNewIndex(" + indexKey + ")", e.toString());
        }
        finally {
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
    }

    /**
     * @return the next key of the sequence (1 for a new one), or -1 when the database fails
     */
    public static synchronized int getNextIndex(String indexKey)
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("TableIndexer.getNextIndex");
            PreparedStatement s = c.prepareStatement(
                "insert into tableIndexes (indexKey, indexValue) values (?, 0) on conflict (indexKey) do nothing");
            s.setString(1, indexKey);
            s.executeUpdate();
            s.close();
            s = c.prepareStatement(
                "update tableIndexes set indexValue = indexValue + 1 where indexKey = ? returning indexValue");
            s.setString(1, indexKey);
            try (ResultSet rs = s.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
            finally {
                s.close();
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError("TableIndexer", "getNextIndex(" + indexKey + ")", e.toString());
            // Callers must check for -1 before using the result as a key.
            return -1;
        }
        finally {
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
    }
}
