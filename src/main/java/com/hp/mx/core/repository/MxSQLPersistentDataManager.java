package com.hp.mx.core.repository;

import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Facts about the SQL repository as a whole.
 */
public class MxSQLPersistentDataManager
{
    /**
     * @return whether the repository's schema has been created (its version row is present)
     */
    public static boolean isRepoConfigured()
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("MxSQLPersistentDataManager.isRepoConfigured");
            ResultSet rs = c.createStatement().executeQuery("Select " + MxSetupRepository.SCHEMA_VERSION_STRING
                + " from " + MxSetupRepository.SCHEMA_VERSION_TABLE);
            // A missing row or a version below 1 counts as not configured.
            return rs.next() && rs.getInt(1) >= 1;
        }
        catch (SQLException e) {
            // A missing version table, or any other SQL error, also reads as not configured.
            return false;
        }
        finally {
            // Runs even when getConnection threw, so c may be null here; release errors are
            // ignored so the result stands.
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
    }
}
