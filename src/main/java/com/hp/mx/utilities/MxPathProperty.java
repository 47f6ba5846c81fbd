package com.hp.mx.utilities;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Resolves the product's directory keys (CONFIG, LOG, SETUP, ...) to directories under one base
 * directory. The base is the system property "mx.base.dir", else the environment variable
 * MX_BASE_DIR, else DEFAULT_MX_BASE_OPT_DIR. A system property named after a key overrides that key.
 * A "key" that is itself a path (such as DEFAULT_MX_BASE_OPT_DIR) stands for itself.
 * The directories the product writes into are created when first asked for.
 * Kept free of tracing, since the tracer's own start-up resolves paths through this class.
 */
public final class MxPathProperty {

    public static final String DEFAULT_MX_BASE_OPT_DIR = "/opt/mx";

    private static final String BASE_DIR_PROPERTY = "mx.base.dir";
    private static final String BASE_DIR_ENV = "MX_BASE_DIR";

    /**
     * Key to subdirectory name; "." stands for the base directory itself.
     */
    private static final Map ourSubDirs = new HashMap();
    /**
     * Only these keys get their directories created when asked for.
     */
    private static final Set ourWritableKeys = new HashSet(Arrays.asList(new String[] {
        "LOG", "DEBUG", "OUTPUT", "WORKDIR", "SSHTOOLS", "SSHTMP", "WEBADMIN", "MX_BASE_ETC_DIR" }));

    static {
        String[] map = {
            "MX_BASE_DIR", ".", "MX_BASE_ETC_DIR", "etc", "CONFIG", "config", "SETUP", "setup",
            "TOOL", "tools", "XMLRES", "xmlres", "CONSTRUCTION", "constructions",
            "IDENTIFICATION", "identification", "DATACOL", "datacollection", "POLLING", "polling",
            "NODERELATIONSHIP", "noderelationship", "OUTPUT", "output", "LOG", "logs",
            "DEBUG", "debug", "WORKDIR", "work", "SSHTOOLS", "sshtools", "SSHTMP", "sshtmp",
            "CERTSTOR", "certstore", "WEBAPP", "webapps", "WEBADMIN", ".",
            "ACTION", "actions", "LBIN", "lbin" };
        // Even entries are keys and odd ones their subdirectories, so the array length must stay
        // even.
        for (int i = 0; i < map.length; i += 2) {
            ourSubDirs.put(map[i], map[i + 1]);
        }
    }

    private MxPathProperty() {
    }

    /**
     * The base directory every key is resolved under.
     */
    private static File getBaseDir() {
        String base = System.getProperty(BASE_DIR_PROPERTY);
        // An empty property counts as unset.
        if (null == base || base.length() == 0) base = System.getenv(BASE_DIR_ENV);
        if (null == base || base.length() == 0) base = DEFAULT_MX_BASE_OPT_DIR;
        // Read on every call, so a later change of mx.base.dir takes effect.
        return new File(base);
    }

    /**
     * The directory of a key.
     * @throws MxUndefinedPropertyException for a key that is neither known nor a path
     */
    public static File getExpandedPath(String key) {
        // -DLOG=/var/log/mx replaces the logs directory; for a writable key the override is
        // created too.
        String override = System.getProperty(key);
        File dir;
        if (null != override && override.length() > 0) {
            dir = new File(override);
        }
        else if (ourSubDirs.containsKey(key)) {
            String sub = (String) ourSubDirs.get(key);
            // With base /opt/mx, LOG gives /opt/mx/logs, while MX_BASE_DIR and WEBADMIN give
            // /opt/mx.
            dir = ".".equals(sub) ? getBaseDir() : new File(getBaseDir(), sub);
        }
        else if (key.indexOf('/') >= 0 || key.indexOf(File.separatorChar) >= 0) {
            // A path key is returned as is, never created.
            return new File(key);
        }
        else {
            throw new MxUndefinedPropertyException(key);
        }
        if (ourWritableKeys.contains(key) && !dir.isDirectory()) {
            // The result of mkdirs is ignored, so the directory may still be missing.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file (or relative path) within the directory of a key. For the directories the product
     * writes into, the file's parent directory is created when missing.
     */
    public static File getExpandedFilePath(String key, String filename) {
        File file = new File(getExpandedPath(key), filename);
        if (ourWritableKeys.contains(key)) {
            File parent = file.getParentFile();
            // Under LOG, "a/b.log" gets /opt/mx/logs/a created.
            if (null != parent && !parent.isDirectory()) parent.mkdirs();
        }
        return file;
    }
}
