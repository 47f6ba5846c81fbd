/*
 * Persists serializable objects as Java-serialized byte arrays keyed by (kind, name) in one
 * repository table, and the tool and toolbox managers use it as their only storage. Every public
 * call borrows a connection through open(), which creates the table on its first successful use in
 * the process, and returns it through close() in a finally block. put replaces a row by deleting
 * and then inserting it, remove deletes it, and getAll deserializes every row of one kind in name
 * order.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the task, tool, toolbox, time filter and job objects in the repository, each
 * serialized under its kind and name in table mxobjects (kind, name, data).
 */
public final class MxObjectStore {

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("TaskEngine",
        "This debug level is for the task scheduler and handles manual execution of the task ");

    /**
     * Set only after the CREATE succeeds, so a failed attempt is repeated by the next open().
     */
    private static boolean tableChecked = false;

    private MxObjectStore() {
    }

    /**
     * Callers must hand the returned connection to close(); if the table cannot be created, the
     * connection is released here before the exception propagates.
     */
    private static Connection open() throws Exception {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("MxObjectStore");
        if (!tableChecked) {
            try {
                PreparedStatement ps = c.prepareStatement(
                    "CREATE TABLE IF NOT EXISTS mxobjects (kind varchar(64) NOT NULL, name varchar(512) NOT NULL, data bytea, PRIMARY KEY (kind, name))");
                ps.execute();
                ps.close();
            } catch (Exception e) {
                close(c);
                throw e;
            }
            tableChecked = true;
        }
        return c;
    }

    /**
     * Release failures are logged and swallowed, so they never hide the exception of an operation
     * running its finally block.
     */
    private static void close(Connection c) {
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        } catch (Exception e) {
            myDebug.exception(e);
        }
    }

    public static void put(String kind, String name, Serializable obj) throws Exception {
        // The object is serialized before a connection is taken, so one that cannot be serialized
        // fails without touching the table.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        Connection c = open();
        try {
            // Deleting first frees the (kind, name) primary key for the insert; when no row exists
            // yet, the delete simply affects nothing.
            PreparedStatement del = c.prepareStatement("DELETE FROM mxobjects WHERE kind = ? AND name = ?");
            del.setString(1, kind);
            del.setString(2, name);
            del.executeUpdate();
            del.close();
            PreparedStatement ins = c.prepareStatement("INSERT INTO mxobjects (kind, name, data) VALUES (?, ?, ?)");
            ins.setString(1, kind);
            ins.setString(2, name);
            ins.setBytes(3, bytes.toByteArray());
            ins.executeUpdate();
            ins.close();
        } finally {
            close(c);
        }
    }

    public static void remove(String kind, String name) throws Exception {
        Connection c = open();
        try {
            PreparedStatement del = c.prepareStatement("DELETE FROM mxobjects WHERE kind = ? AND name = ?");
            del.setString(1, kind);
            del.setString(2, name);
            del.executeUpdate();
            del.close();
        } finally {
            close(c);
        }
    }

    /** All objects of a kind, in name order; an object that no longer reads is skipped. */
    public static List getAll(String kind) throws Exception {
        List result = new ArrayList();
        Connection c = open();
        try {
            PreparedStatement ps = c.prepareStatement("SELECT name, data FROM mxobjects WHERE kind = ? ORDER BY name");
            ps.setString(1, kind);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    // A null data column also throws inside this try and is skipped the same way;
                    // each failure is logged at level 1 with the kind, the row's name and the
                    // exception.
                    result.add(new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(2))).readObject());
                } catch (Exception e) {
                    myDebug.log(1, "Cannot read " + kind + " " + rs.getString(1) + ": " + e);
                }
            }
            rs.close();
            ps.close();
        } finally {
            close(c);
        }
        return result;
    }
}
