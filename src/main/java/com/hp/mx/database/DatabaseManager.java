/*
 * Borrowing takes the oldest idle physical connection that still passes isValid, closing dead
 * ones, or opens a new one through DriverManager, then wraps it in a dynamic proxy whose handler
 * records statements and turns close() into releaseConnection. Release detaches the physical
 * connection from the proxy once, closes the recorded statements, rolls back an open transaction
 * and queues the connection for reuse unless it is closed, failed a check or the idle list is
 * full. The idle list also locks the borrow count; each handler locks itself for its own state.
 */
package com.hp.mx.database;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A pool of connections to one database. Callers borrow a connection with a tag naming themselves
 * and hand it back with releaseConnection; connections run in auto-commit mode. Statements left
 * open by a borrower are closed when its connection comes back.
 */
public class DatabaseManager
{
    public static DebugSubsystem database = DebugOutput.getDebugSubsystem("Database");

    public static final String DEFAULT_PROPS_FILE = "database.props";

    /** Idle connections kept beyond this number are closed. */
    private static final int MAX_IDLE = 8;

    private static DatabaseManager ourDefault;

    /**
     * A constructor that returns sets exactly one of these two: the info when the properties were
     * read, otherwise the error that getConnection reports.
     */
    private DatabaseManagerInfo myInfo;
    private DbVerificationException myInfoError;
    private final boolean myTrace;
    private final LinkedList myIdle = new LinkedList();
    /**
     * Proxies handed out and not yet released; a proxy released twice is counted down once.
     */
    private int myBorrowed = 0;

    /**
     * @param propsFile the database properties file (see DatabaseManagerInfo)
     * @param verifyDriver load the JDBC driver now
     * @param trace log each borrow and release to the Database debug subsystem
     */
    public DatabaseManager(String propsFile, boolean verifyDriver, boolean trace)
    {
        myTrace = trace;
        try {
            myInfo = new DatabaseManagerInfo(propsFile, verifyDriver, trace);
        }
        catch (DbVerificationException e) {
            myInfoError = e;
            DebugOutput.log(database, 1, "Database info not available: " + e.getMessage());
        }
    }

    public static synchronized DatabaseManager getDefaultDatabase()
    {
        if (ourDefault == null) {
            // Created lazily from database.props with driver check and tracing on; if that read
            // fails, this manager's getConnection throws on every call.
            ourDefault = new DatabaseManager(DEFAULT_PROPS_FILE, true, true);
        }
        return ourDefault;
    }

    /**
     * @return the info of this database, or null when its properties could not be read
     */
    public DatabaseManagerInfo getDbManagerInfo()
    {
        return myInfo;
    }

    public Connection getConnection(String callerTag) throws SQLException
    {
        if (myInfo == null) {
            throw new SQLException("No database information: " + myInfoError.getMessage());
        }
        Connection physical = null;
        synchronized (myIdle) {
            while (physical == null && !myIdle.isEmpty()) {
                Connection c = (Connection) myIdle.removeFirst();
                // isValid waits at most five seconds; a connection that fails is closed and the
                // next tried, so a pool of stale connections drains until a fresh one is opened
                // below.
                if (c.isValid(5)) {
                    physical = c;
                }
                else {
                    closeQuietly(c);
                }
            }
        }
        if (physical == null) {
            physical = DriverManager.getConnection(myInfo.getURL(), myInfo.getUserName(), myInfo.getPassword());
            // Only newly opened connections run this; pooled ones keep the session setting made
            // when they were opened.
            if (myInfo.getJDBCDriver().indexOf("postgresql") >= 0) {
                // the code's SQL doubles backslashes itself on PostgreSQL
                Statement s = physical.createStatement();
                s.execute("set standard_conforming_strings = off; set escape_string_warning = off");
                s.close();
            }
        }
        synchronized (myIdle) {
            myBorrowed++;
        }
        if (myTrace) {
            DebugOutput.log(database, 15, "connection to " + callerTag + ", borrowed " + myBorrowed);
        }
        // Callers get the proxy, not the physical connection, so an ordinary close returns it to
        // the pool instead of ending the session.
        return (Connection) Proxy.newProxyInstance(MapleConnection.class.getClassLoader(),
            new Class[] { MapleConnection.class }, new Borrowed(physical, callerTag));
    }

    /**
     * Hands a borrowed connection back; null and connections already handed back are ignored.
     */
    public void releaseConnection(Connection c) throws SQLException
    {
        if (c == null) {
            return;
        }
        // A connection not made by getConnection is closed outright and never pooled.
        if (!Proxy.isProxyClass(c.getClass()) || !(Proxy.getInvocationHandler(c) instanceof Borrowed)) {
            c.close();
            return;
        }
        Borrowed b = (Borrowed) Proxy.getInvocationHandler(c);
        Connection physical;
        List statements;
        // Clearing myPhysical under the handler lock makes release happen once: a second release
        // or a close after release returns here, and later calls on the proxy fail in invoke.
        synchronized (b) {
            if (b.myPhysical == null) {
                return;
            }
            physical = b.myPhysical;
            statements = b.myStatements;
            b.myPhysical = null;
        }
        // Statements are closed before the connection is pooled, so the next borrower never
        // inherits them; close errors are ignored.
        for (Iterator i = statements.iterator(); i.hasNext();) {
            try { ((Statement) i.next()).close(); } catch (SQLException e) {}
        }
        boolean reusable = false;
        try {
            if (!physical.isClosed()) {
                // A borrower that turned off auto-commit has its uncommitted work rolled back, so
                // the next borrower starts in auto-commit mode with no open transaction.
                if (!physical.getAutoCommit()) {
                    physical.rollback();
                    physical.setAutoCommit(true);
                }
                reusable = true;
            }
        }
        catch (SQLException e) {
            // Any SQLException leaves reusable false, so the connection is closed below instead of
            // pooled.
            DebugOutput.log(database, 5, "dropping connection of " + b.myTag + ": " + e);
        }
        synchronized (myIdle) {
            myBorrowed--;
            // With eight idle connections already queued, for example, a ninth returned one is
            // closed instead.
            if (reusable && myIdle.size() < MAX_IDLE) {
                myIdle.addLast(physical);
                physical = null;
            }
        }
        if (physical != null) {
            closeQuietly(physical);
        }
        if (myTrace) {
            DebugOutput.log(database, 15, "connection back from " + b.myTag + ", borrowed " + myBorrowed);
        }
    }

    private static void closeQuietly(Connection c)
    {
        try { c.close(); } catch (SQLException e) {}
    }

    /**
     * The handler behind a MapleConnection: hands every call to the physical connection and keeps
     * the statements made on it.
     */
    private class Borrowed implements InvocationHandler
    {
        Connection myPhysical;
        final String myTag;
        final List myStatements = new ArrayList();

        Borrowed(Connection physical, String tag)
        {
            myPhysical = physical;
            myTag = tag;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            String name = m.getName();
            if (name.equals("close") && m.getParameterTypes().length == 0) {
                releaseConnection((Connection) proxy);
                return null;
            }
            // Object methods are answered by the proxy itself, by identity and tag, so they work
            // even after release and never touch the physical connection.
            if (name.equals("equals") && args != null && args.length == 1) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode") && args == null) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            if (name.equals("toString") && args == null) {
                return "MapleConnection[" + myTag + "]";
            }
            Connection physical;
            synchronized (this) {
                physical = myPhysical;
            }
            // isClosed reports true after release instead of throwing, so callers can test a
            // released proxy.
            if (name.equals("isClosed") && args == null) {
                return Boolean.valueOf(physical == null || physical.isClosed());
            }
            if (physical == null) {
                throw new SQLException("Connection already released by " + myTag);
            }
            // A no-argument getConnection call is answered with the physical connection itself,
            // bypassing the proxy and its statement tracking.
            if (name.equals("getConnection") && args == null) {
                return physical;
            }
            try {
                Object result = m.invoke(physical, args);
                // Every Statement result, whether plain, prepared or callable, is recorded so
                // release can close it.
                if (result instanceof Statement) {
                    synchronized (this) {
                        myStatements.add(result);
                    }
                }
                return result;
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
