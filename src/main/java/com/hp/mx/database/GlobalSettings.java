/*
 * Caches the server-wide key/value settings from a properties file under the CONFIG path. The
 * cache reloads whenever the resolved file or its modification time differs from the last load.
 * Readers go through props(), which trims values and falls back to the caller's default.
 * setProperty changes the shared cache, writes the whole set back and records the new modification
 * time. props() and setProperty are synchronized on the class and share ourProps, ourFile and
 * ourModified.
 */
package com.hp.mx.database;

import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The server-wide settings, kept in CONFIG/globalsettings.props. The file is read again when it
 * changes; setProperty writes it back.
 */
public class GlobalSettings
{
    public static final String SETTINGS_FILE = "globalsettings.props";

    /** Device link names: 1 = system name, 2 = IP address, 3 = full DNS name. */
    public static final String DEVICE_LINK_FORMAT = "DeviceLinkFormat";

    private static final Properties ourProps = new Properties();
    private static File ourFile;
    private static long ourModified = -1;

    private static synchronized Properties props()
    {
        File f = MxPathProperty.getExpandedFilePath("CONFIG", SETTINGS_FILE);
        // The path is resolved again on every call, so a changed CONFIG location also forces a
        // reload.
        if (!f.equals(ourFile) || f.lastModified() != ourModified) {
            ourFile = f;
            ourModified = f.lastModified();
            // Clearing first drops keys removed from the file; when the file cannot be read the
            // cache stays empty and every lookup gets its default.
            ourProps.clear();
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                ourProps.load(in);
            }
            catch (IOException e) {
                // no settings yet: every key takes its default
            }
            finally {
                try { if (in != null) in.close(); } catch (IOException e) {}
            }
        }
        return ourProps;
    }

    public static String getProperty(String key, String defaultValue)
    {
        String value = props().getProperty(key);
        // Values are trimmed, so a stored " 2 " is returned as "2".
        return value == null ? defaultValue : value.trim();
    }

    public static int getPropertyAsInt(String key, int defaultValue)
    {
        try {
            // A missing key parses the default's own string; a stored "abc" throws here and falls
            // back to defaultValue.
            return Integer.parseInt(getProperty(key, Integer.toString(defaultValue)));
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static synchronized void setProperty(String key, String value)
    {
        Properties p = props();
        p.setProperty(key, value);
        OutputStream out = null;
        try {
            // ourFile was just set by props() above, and the whole property set is rewritten, not
            // only this key.
            out = new FileOutputStream(ourFile);
            p.store(out, "Global settings");
        }
        catch (IOException e) {
            System.out.println("Cannot save " + ourFile + ": " + e);
        }
        finally {
            try { if (out != null) out.close(); } catch (IOException e) {}
        }
        // Recording the time of this write keeps the next props() call from reading back what was
        // just stored.
        ourModified = ourFile.lastModified();
    }

    public static int getDeviceLinkFormat()
    {
        // 1 (system name) applies when the key is missing or not a number.
        return getPropertyAsInt(DEVICE_LINK_FORMAT, 1);
    }
}
