package com.hp.mx.utilities;

/**
 * Keys of the log property file, CONFIG/log.properties.
 */
public interface MxLogPropertyIfc {
    /** base name of the log file */
    public static final String MX_LOG_FILENAME = "MX_LOG_FILENAME";
    /** extension of the current log file */
    public static final String MX_LOG_FILEEXT = "MX_LOG_FILEEXT";
    /** extension the full log file is renamed to when it rolls over */
    public static final String MX_LOG_ROLLFILEEXT = "MX_LOG_ROLLFILEEXT";
    /** size, in megabytes, at which the log file rolls over */
    public static final String MX_LOG_FILESIZE = "MX_LOG_FILESIZE";
    /** number of log entries queued before they are written */
    public static final String MX_LOG_QUEUESIZE = "MX_LOG_QUEUESIZE";
}
