package com.hp.mx.core.repository;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseManagerInfo;
import com.hp.mx.database.DbVerificationException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Configures the repository database: makes sure the database exists, then creates, updates or
 * drops the schema of the files database.props names (through MxSetupRepository). Before the
 * tables are dropped, the views over them are dropped (MxRepositoryRecovery).
 */
public class MxConfigRepository
{
    private static final MxTracer DEBUG = new MxTracer(MxConfigRepository.class);

    /** How long database_start waits for the database to answer. */
    private static final int START_WAIT_SECONDS = 60;

    /**
     * Waits until the database answers, at most a minute.
     */
    public static void database_start()
    {
        // One attempt a second, so START_WAIT_SECONDS attempts last about a minute. When time runs
        // out the method returns without telling the caller.
        for (int i = 0; i < START_WAIT_SECONDS; i++) {
            Connection c = null;
            try {
                // Getting a connection means the database answers; finally still releases it
                // before the return.
                c = DatabaseManager.getDefaultDatabase().getConnection("MxConfigRepository.database_start");
                return;
            }
            catch (SQLException e) {
                DEBUG.log("Database not answering yet: " + e.getMessage());
                // Without database properties, waiting cannot help, so it gives up at once.
                if (DatabaseManager.getDefaultDatabase().getDbManagerInfo() == null) {
                    return;
                }
            }
            finally {
                // Release errors are ignored so they do not end the wait.
                try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
            }
            // An interrupt ends the wait at once.
            try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * @return whether the database properties can be read and name a driver that loads
     */
    public static boolean checkconfigure()
    {
        try {
            // Building the info reads and verifies the file; the object is not kept.
            new DatabaseManagerInfo(DatabaseManager.DEFAULT_PROPS_FILE, true, false);
            return true;
        }
        catch (DbVerificationException e) {
            System.out.println("Database configuration: " + e.getMessage());
            return false;
        }
    }

    public static void configRepository(MxConfigOperator_t op)
        throws MxDBOperationFailedException, MxConnectionException, IOException
    {
        // Only setup and config create the PostgreSQL database, and they do it before any schema
        // work.
        if (op.equals(MxConfigOperator_t.OPERATOR_CONFIG) || op.equals(MxConfigOperator_t.OPERATOR_SETUP)) {
            postgreSQLPostconfig();
        }
        MxSetupRepository setup = new MxSetupRepository();
        // fixDBDependence runs for setup, config and unconfig, never for the two update runs, and
        // always before setupRepository.
        if (!op.equals(MxConfigOperator_t.OPERATOR_UPDATE) && !op.equals(MxConfigOperator_t.OPERATOR_UPDATE_VIEW)) {
            setup.fixDBDependence();
        }
        setup.setupRepository(op);
    }

    public static void unconfigRepository(MxConfigOperator_t op)
        throws MxDBOperationFailedException, MxConnectionException, IOException
    {
        MxSetupRepository setup = new MxSetupRepository();
        setup.fixDBDependence();
        setup.unsetupRepository();
    }

    /**
     * On PostgreSQL, creates the database named in database.props when the server has none of
     * that name, connecting to the server's postgres database as the configured user.
     */
    public static void postgreSQLPostconfig()
    {
        DatabaseManagerInfo info = DatabaseManager.getDefaultDatabase().getDbManagerInfo();
        if (info == null || info.getJDBCDriver().indexOf("postgresql") < 0) {
            return;
        }
        String name = info.getDatabaseName();
        // CREATE DATABASE cannot take the name as a parameter, so only word characters are let
        // through, e.g. mx_db passes and mx-db is refused.
        if (!name.matches("\\w+")) {
            System.out.println("Database name is not a plain identifier: " + name);
            return;
        }
        String url = info.getURL();
        url = url.substring(0, url.lastIndexOf('/') + 1) + "postgres";
        Connection c = null;
        try {
            c = DriverManager.getConnection(url, info.getUserName(), info.getPassword());
            PreparedStatement s = c.prepareStatement("select 1 from pg_database where datname = ?");
            s.setString(1, name);
            if (!s.executeQuery().next()) {
                System.out.println("Creating database " + name);
                c.createStatement().executeUpdate("create database \"" + name + "\"");
            }
        }
        catch (SQLException e) {
            DEBUG.exception(e);
            System.out.println("Could not check or create database " + name + ": " + e.getMessage());
        }
        finally {
            try { if (c != null) c.close(); } catch (SQLException e) {}
        }
    }
}
