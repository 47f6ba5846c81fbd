package com.hp.mx.utilities;

/**
 * Reads and modifies the server property file, CONFIG/mx.properties (MX_CMS, MX_MAC_ADDRESS,
 * MX_PORT, MX_DEBUG_TRACE, MX_SSH_*, ...). A key absent from the file is taken from the system
 * property of the same name, then from the DEFAULT_ field below; %KEY% in a default names a
 * directory key of MxPathProperty.
 */
public class MxServerProperty extends MxPropertyFile {

    public static final String PROPERTY_FILE = "mx.properties";
    private static final String PROPERTY_PATH = "CONFIG";
    private static final String PROPERTY_HEADER = "--- Server Property Definitions ---";

    // Defaults for keys the file may leave out
    public static final String DEFAULT_MX_PORT = "1099";
    public static final String DEFAULT_MX_SSH_PORT = "22";
    public static final String DEFAULT_MX_SSH_TIMEOUT = "60000";
    public static final String DEFAULT_MX_SSH_ADD_UNKNOWN_HOSTS = "true";
    public static final String DEFAULT_MX_MIB_COMPILE = "true";
    public static final String DEFAULT_MX_SOAP_LOGON_SESSION_TIMEOUT_MINUTES = "30";
    public static final String DEFAULT_MX_REPO_BACKUP_FILESPEC = "%WORKDIR%/mxrepository.bak";

    public MxServerProperty() {
        setFile(MxPathProperty.getExpandedFilePath(PROPERTY_PATH, PROPERTY_FILE));
        setHeader(PROPERTY_HEADER);
    }

    /**
     * The DEFAULT_ field's value, with %KEY% replaced by the directory of that MxPathProperty key.
     */
    public String getDefaultProperty(String property) {
        // With base /opt/mx, "%WORKDIR%/mxrepository.bak" becomes /opt/mx/work/mxrepository.bak,
        // and the work directory is created on the way. The delimiter is taken as one character
        // wide.
        String value = super.getDefaultProperty(property);
        int start;
        while (null != value && (start = value.indexOf(DELIMITER)) >= 0) {
            int end = value.indexOf(DELIMITER, start + 1);
            // A delimiter without a closing one is left in the value as is.
            if (end < 0) break;
            // An unknown key throws MxUndefinedPropertyException.
            String dir = MxPathProperty.getExpandedPath(value.substring(start + 1, end)).getPath();
            value = value.substring(0, start) + dir + value.substring(end + 1);
        }
        return value;
    }
}
