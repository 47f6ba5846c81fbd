package com.hp.mx.database;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The facts of one database, read from its properties file (database.props in CONFIG):
 * the JDBC driver, the server, port and database name, the user and password, and the schema
 * files (comma separated, relative to CONFIG) that MxSetupRepository loads.
 */
public class DatabaseManagerInfo
{
    /**
     * Keys of the properties file; a missing key reads as "".
     */
    public static final String DRIVER_KEY = "compaq.Database.driver";
    public static final String SERVER_KEY = "compaq.Database.server";
    public static final String PORT_KEY = "compaq.Database.port";
    public static final String DATABASE_KEY = "compaq.Database.Databasename";
    public static final String USER_KEY = "compaq.Database.username";
    public static final String PASSWORD_KEY = "compaq.Database.password";
    public static final String SCHEMA_FILES_KEY = "compaq.Database.schemaFiles";
    public static final String SCHEMA_UPGRADE_FILES_KEY = "compaq.Database.schemaUpgradeFiles";

    private final File myFile;
    private final Properties myProps = new Properties();

    /**
     * @param propsFileName a file name in CONFIG, or a path; of a path that does not exist (such as
     *        a Windows one) only the file name is kept and looked up in CONFIG
     * @param verifyDriver load the JDBC driver class now
     * @param trace trace the values read
     */
    public DatabaseManagerInfo(String propsFileName, boolean verifyDriver, boolean trace)
        throws DbVerificationException
    {
        myFile = resolve(propsFileName);
        InputStream in = null;
        try {
            in = new FileInputStream(myFile);
            myProps.load(in);
        }
        catch (IOException e) {
            throw new DbVerificationException("Cannot read database properties " + myFile, e);
        }
        finally {
            try { if (in != null) in.close(); } catch (IOException e) {}
        }
        // Both the driver and the database name are required; each is trimmed and must not be
        // empty.
        if (getJDBCDriver().length() == 0 || getDatabaseName().length() == 0) {
            throw new DbVerificationException(myFile + " names no " + DRIVER_KEY + " or " + DATABASE_KEY);
        }
        if (verifyDriver) {
            try {
                Class.forName(getJDBCDriver());
            }
            catch (ClassNotFoundException e) {
                throw new DbVerificationException("Cannot load JDBC driver " + getJDBCDriver(), e);
            }
        }
        if (trace) {
            DebugOutput.log(DatabaseManager.database, 15, "database info " + myFile + ": " + getURL() + " user " + getUserName());
        }
    }

    static File resolve(String name)
    {
        File f = new File(name);
        // Only a name containing '/' that is an existing file is used as it stands. A bare name
        // always resolves in CONFIG.
        if (name.indexOf('/') >= 0 && f.isFile()) {
            return f;
        }
        // "C:\cfg\database.props" keeps only "database.props".
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return MxPathProperty.getExpandedFilePath("CONFIG", base);
    }

    private String get(String key)
    {
        // Missing keys give "", and values are trimmed.
        return myProps.getProperty(key, "").trim();
    }

    public File getFile() { return myFile; }

    public String getJDBCDriver() { return get(DRIVER_KEY); }

    public String getServer() { return get(SERVER_KEY); }

    public String getPort() { return get(PORT_KEY); }

    public String getDatabaseName() { return get(DATABASE_KEY); }

    public String getUserName() { return get(USER_KEY); }

    public String getPassword() { return get(PASSWORD_KEY); }

    /**
     * The JDBC URL assembled from server, port and database name. String parameters are sent
     * untyped, so a value set as a string is taken by a numeric column as the code expects.
     */
    public String getURL()
    {
        String server = getServer().length() > 0 ? getServer() : "localhost";
        String port = getPort().length() > 0 ? ":" + getPort() : "";
        return "jdbc:postgresql://" + server + port + "/" + getDatabaseName() + "?stringtype=unspecified";
    }

    public Vector getDbSchemaFileNames() { return list(SCHEMA_FILES_KEY); }

    public Vector getDbSchemaUpgradeFileNames() { return list(SCHEMA_UPGRADE_FILES_KEY); }

    private Vector list(String key)
    {
        Vector names = new Vector();
        // "a.sql, ,b.sql" gives two names; blank entries are skipped.
        StringTokenizer st = new StringTokenizer(get(key), ",");
        while (st.hasMoreTokens()) {
            String name = st.nextToken().trim();
            if (name.length() > 0) {
                File f = new File(name);
                // Absolute paths are kept as they are; others resolve in CONFIG.
                names.add(f.isAbsolute() ? name : MxPathProperty.getExpandedFilePath("CONFIG", name).getPath());
            }
        }
        return names;
    }
}
