package com.hp.mx.startup;

import com.hp.mx.config.MxInit;
import com.hp.mx.core.jigsaw.IndConsumer;
import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.daemon.MxSessionManagerImpl;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.logmanager.MxLogManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.protocol.snmp.trap.components.TrapProcessor;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.portal.MxWebContainer;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseManagerInfo;
import com.hp.mx.database.DbVerificationException;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.authenticate.MxAuthenticate;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The management server's start: reads the server properties and the CMS keys, opens the
 * database, starts the RMI registry on MX_PORT with the session manager bound in it, populates
 * the database (MxInit.setup), runs InsightXE.startUp, identifies the CMS, then starts the web container, the SNMP
 * trap listener and the WBEM indication listener. Failures to reach the database end the server
 * with InsightXE's exit codes.
 */
public class MxServer
{
    public static final String SERVER_NAME = "mxdomainmgr";

    private static Registry ourRegistry;

    public static void main(String[] args)
    {
        MxManagerInitialization.initDebugServer(SERVER_NAME);
        MxServerProperty props = new MxServerProperty();
        try {
            // Without the keys the start goes on; only a message is printed.
            MxAuthenticate.setKeys();
        }
        catch (Exception e) {
            System.out.println("The CMS keys could not be read: " + e);
        }

        // The database is checked before the registry, so a server that cannot reach it never
        // binds the session manager.
        openDatabase();

        try {
            int port = props.getIntProperty("MX_PORT");
            try {
                // If a registry already runs on that port, its export fails and the registry there
                // is used instead.
                ourRegistry = LocateRegistry.createRegistry(port);
            }
            catch (ExportException e) {
                // a registry already runs on that port (the agent's)
                ourRegistry = LocateRegistry.getRegistry(port);
            }
            MxSessionManager.getDefaultManager();
            // The remote session manager runs as the full-rights user.
            MxObjectID admin = new MxObjectID(new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME));
            // rebind replaces whatever was bound under the name before.
            ourRegistry.rebind(MxUtility.SESSION_MANAGER_NAME, new MxSessionManagerImpl(admin, Locale.getDefault()));
            System.out.println("Session manager bound on RMI port " + port);
        }
        catch (Exception e) {
            e.printStackTrace();
            InsightXE.shutdown("Cannot start the RMI registry and session manager: " + e);
        }

        MxLogManager.startup();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
                MxLogManager.shutdown();
            }
        });

        // The database is populated before InsightXE starts, and the CMS is identified only after
        // that.
        MxInit.setup();
        InsightXE.startUp(args);
        // the CMS, added at the start without identification, is identified now that the automation engine runs
        DiscoverTheCMSLocalHost.verifyXeHostIdState();

        try {
            // Each listener below is started on its own; a failure is printed, and the server
            // keeps running without it.
            MxWebContainer.start();
        }
        catch (Exception e) {
            System.out.println("The web container could not be started: " + e);
        }

        try {
            TrapProcessor.startTrapListener();
        }
        catch (Exception e) {
            System.out.println("The SNMP trap listener could not be started: " + e);
        }
        try {
            new IndConsumer().receiveIt("primary", false);
        }
        catch (Exception e) {
            System.out.println("The WBEM indication listener could not be started: " + e);
        }
        System.out.println("MxServer started");
    }

    /**
     * Reads the database information, loads its driver and opens a first connection; each failure
     * shuts the server down with its own exit code.
     */
    static void openDatabase()
    {
        DatabaseManagerInfo info;
        try {
            info = new DatabaseManagerInfo(DatabaseManager.DEFAULT_PROPS_FILE, false, false);
        }
        catch (DbVerificationException e) {
            InsightXE.shutdown("Cannot read the database information: " + e.getMessage(),
                               InsightXE.SHUTDOWN_CANT_GET_DB_INFO);
            // The return stops the steps below in case shutdown returns.
            return;
        }
        try {
            Class.forName(info.getJDBCDriver());
        }
        catch (ClassNotFoundException e) {
            InsightXE.shutdown("Cannot load the database driver " + info.getJDBCDriver(),
                               InsightXE.SHUTDOWN_CANT_LOAD_DB_DRIVER);
            return;
        }
        Connection c = null;
        try {
            // This connection only proves that the database can be reached, and it is given back
            // at once.
            c = DatabaseManager.getDefaultDatabase().getConnection("MxServer.openDatabase");
        }
        catch (SQLException e) {
            InsightXE.shutdown("Cannot connect to the database: " + e.getMessage(),
                               InsightXE.SHUTDOWN_CANT_GET_DB_CONNECTION);
        }
        finally {
            // The connection is released even when it could not be opened, in which case c is
            // null. A failure to release it is ignored.
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
    }
}
