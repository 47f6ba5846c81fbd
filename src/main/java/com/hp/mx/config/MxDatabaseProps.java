package com.hp.mx.config;

import com.hp.mx.core.toolmanager.filter.MxVersionComparator;
import com.hp.mx.utilities.MxFileUtil;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxPropertyFile;
import com.hp.mx.utilities.MxSynchronizationException;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * A class to handle special things with the database admin propertied file.  
 * The database.props file MUST contain the property key MxVersionNumber for 
 * indicating what version these properties are currently 
 * configured for.  Logic will be applied to upgrades to handle this issue.
 */
public class MxDatabaseProps extends MxPropertyFile {

    ////////////////////////
    //  static variables
    ////////////////////////

    // this is the name of the tracer for this class
    public static final String TRACER_NAME = "MxDatabaseProps";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    public static final String DBPROPERTY_FILE = "database.props";
    public static final String DBADMINPROPERTY_FILE = "database.admin";
    public static final String GLOBALSETTINGS_FILE = "globalsettings.props";
    public static final String RPM_SAVE = ".rpmsave";
    public static final String DBPROPERTY_TEMPLATE = "database.tpl";
    public static final String DBADMINPROPERTY_TEMPLATE = "databaseadmin.tpl";
    public static final String GLOBALSETTINGS_TEMPLATE = "globalsettings.tpl";
    public static final String DBPROPERTY_UPDATE = "databaseupdate.tpl";
    public static final String DBADMINPROPERTY_UPDATE = "databaseadminupd.tpl";
    public static final String GLOBALSETTINGS_UPDATE = "globalsettingsupd.tpl";
    private static final String PROPERTY_PATH = "CONFIG";
    private static final String PROPERTY_HEADER 
        = "--- Database Manager Properties ---";

    public static final String DEFAULT_MX_CONFIGURED_VERSION = "Unknown";
    public static final String MX_CONFIGURED_VERSION = "MX_CONFIGURED_VERSION";
    public static final String MX_CURRENT_VERSION = "MxVersionNumber";

    //////////////////////
    //  instance variables
    //////////////////////

    private File path = null;
    private File propsFile = null;
    private File saveFile = null;
    private File tplFile = null;
    private File updateFile = null;

    private Properties dbUpdateProps = null;

    /**
     * Constructor for the MxDatabaseProps class, takes the name of the props 
     * file and then the name of the template file.
     * 
     * @param propName String
     * @param tplName String
     * @throws SecurityException
     */
    public MxDatabaseProps (String propName, String tplName) {
        // Only the props and template files are prepared here; dbUpdateProps stays null, so
        // update() must not be called on an instance made with this constructor.
        DEBUG.enter("MxDatabaseProps(propName,tplName)");
        checkProps(propName, tplName);
    }

    /**
     * Constructor for the MxDatabaseProps class, takes the name of the props 
     * file, then the name of the template file, then the name of a file 
     * containing override values for repackage excercises.
     * 
     * @param propName String
     * @param tplName String
     * @param updName String
     * @throws SecurityException
     */
    public MxDatabaseProps (String propName, String tplName, String updName) {
        DEBUG.enter("MxDatabaseProps(propName,tplName,updName)");
        checkProps(propName, tplName);

        try {
            // The update file is resolved against the CONFIG directory set by checkProps, so
            // checkProps must run first. A missing or unreadable file ends construction with a
            // SecurityException.
            updateFile = new File(path, updName);
            FileInputStream fis = new FileInputStream(updateFile);

            dbUpdateProps = new Properties();
            dbUpdateProps.load(fis);
        } catch (SecurityException e) {
            DEBUG.enter("MxDatabaseProps(), SecurityException: "
                    + e.toString());
            throw e;

        } catch (FileNotFoundException e) {
            DEBUG.enter("MxDatabaseProps(), FileNotFoundException: "
                    + e.toString());
            // create a new SecurityException to wrap
            // FileNotFoundException
            throw new SecurityException(e.getMessage());

        } catch (IOException e) {
            DEBUG.enter("MxDatabaseProps(), IOException: " + e.toString());
            // create a new SecurityException to wrap
            // IOException
            throw new SecurityException(e.getMessage());
        }
        DEBUG.exit("MxDatabaseProps()");
    }

    /**
     * Support method for the constructors.  Performs the common checks of and 
     * creates the database.admin properties file initially.
     * 
     * @param propName String
     * @param tplName String
     * @throws SecurityException
     */
    private void checkProps(String propName, String tplName ) {
        DEBUG.enter("MxDatabaseProps.checkProps()");
        // Caching is switched off so that each load() reads the file from disk rather than a
        // cached copy.
        setUseCachedFile(false);

        path = MxPathProperty.getExpandedPath(PROPERTY_PATH);

        propsFile = new File(path, propName );
        saveFile = new File(path, propName.concat(RPM_SAVE));
        tplFile = new File(path, tplName);
        try {
            // first: if this file doesn't exist, copy the .rpmsave to it
            // we force this so that we don't loose any of the security information
            // in there except the first time when uninstall was not run
            // if the .rpmsave file also doesn't exist, force it to copy the 
            // template to it.
            if ( !propsFile.exists() ) {
                if ( saveFile.exists() ) {
                    MxFileUtil.copy(saveFile, propsFile, true);
                } else {
                    MxFileUtil.copy(tplFile, propsFile, true);
                }
            }
            // The file must be bound before load(), which reads whichever file was set.
            setFile(propsFile);
            load();

        } catch (SecurityException e) {
            throw e; 
        }
        DEBUG.exit("MxDatabaseProps.checkProps()");
    }
    
    /**
     * Perform a safe update on the database properties using the file 
     * referenced in the constructor.
     * 
     * @return boolean
     */
    public boolean update() {

        boolean ret = true;
        String value;
        // This is the version written back into MxVersionNumber after an update. A stored value
        // that compares equal to it skips the update entirely.
        String currentVersion = "C.04.01.00.00%20040902";
        // A nonzero start means that a missing MxVersionNumber counts as out of date, so the
        // update runs.
        int isCurrentVersion = 1;

        DEBUG.enter("MxDatabaseProps.update()");
        try {
            // Reloads first, so the version check and the merged values work from the file as it
            // is on disk now.
            load();
            try {
                value = getProperty(MX_CURRENT_VERSION);
            } catch (MxUndefinedPropertyException e) {
                value = null;
            }
            if (null != value) {
                MxVersionComparator versionComparator = new MxVersionComparator();
                // Only equality matters here. An older or a newer stored version both trigger the
                // update.
                isCurrentVersion = versionComparator.compare(value, currentVersion);
            }

            // only process the updates if the configured version differs 
            // from the current version
            if (isCurrentVersion != 0)
            { 
                // parse over each property in the update file
                Enumeration enumeration = dbUpdateProps.propertyNames();

                while (enumeration.hasMoreElements()) {
                    String property = (String) enumeration.nextElement();
                    value = dbUpdateProps.getProperty(property);

                    // Update values overwrite existing keys of the same name. Keys that appear
                    // only in the props file are kept.
                    super.setProperty(property, value);
                }
                // set the new "Current Version" property
                super.setProperty(MX_CURRENT_VERSION, currentVersion);
                // The header is set and the version stamped before store(), so both end up in the
                // written file.
                setHeader(PROPERTY_HEADER);
                store();
                resetCacheTime();
            }
        } catch (SecurityException e) {
            DEBUG.enter("MxDatabaseProps.update(), SecurityException: "
                    + e.toString());
            ret = false;
            throw e;

        } catch (MxSynchronizationException e) {
            DEBUG.enter("MxDatabaseProps.update(), MxSynchronizationException:" +
                    " " + e.toString());
            ret = false;
            throw e;

        } catch (NoSuchElementException e) {
            //in case the enumerator returned no more elements
        } finally {
            if (ret && updateFile.exists())
            {
            }
        }
        // A SecurityException, MxSynchronizationException or other runtime error reaches the
        // caller.
        return ret;
    }
}
