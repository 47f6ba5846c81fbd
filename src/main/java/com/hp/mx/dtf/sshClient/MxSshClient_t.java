package com.hp.mx.dtf.sshClient;

/**
 * This constant interface defines constants used by the SSH client and its helper classes.
 */
public interface MxSshClient_t {
    /**
     * Charset name used when converting between bytes and strings.
     */
    public static final String MX_UTF8_ENCODING = "UTF-8";
    public static final String MX_KNOWN_HOSTS = "known_hosts";          // Used to find the known_hosts filename.
    public static final String MX_AUTH_KEYS_FILENAME = "authorized_keys2";
    public static final String MX_SSH_DIR_NAME = ".ssh";
    public static final String MX_SSH_BACKUP_SUFFIX = ".bak";
    public static final int MX_MAX_FILE_LENGTH = 256;

    public static final String MX_SSHTOOLS_DEBUG_LOG = "sshtools.dbg";             // SSHTOOLS log file
    /**
     * Size limit given as text with a unit, not as a byte count.
     */
    public static final String MX_SSHTOOLS_DEBUG_LOG_MAX_SIZE = "100KB";              // Size of log file

    public static final String MX_STDERR_TMPFILE_PREFIX = "ASerr";              // Temporary filename prefixes
    public static final String MX_STDOUT_TMPFILE_PREFIX = "ASout";
    public static final String MX_CMDSCRIPT_PREFIX = "Acmd";
    public static final String MX_TMPFILE_SUFFIX = ".tmp";
    public static final String MX_CMDSCRIPT_SUFFIX = ".bat";

    public static final String OS_WINDOWS = "WINNT";             // Various OS's
    public static final String OS_HPUX = "HPUX";
    public static final String OS_LINUX = "LINUX";
    public static final String OS_UNKNOWN = "UNKNOWN";

    /**
     * Milliseconds: 1000 * 60 * 15 = 900000. The l suffix makes the product a long.
     */
    public static final long MX_DTF_PASSWORDEXPIRETIME = 1000l * 60 * 15;  // 15 minutes

    /**
     * Sentinel for "not found", matching the -1 that String.indexOf returns.
     */
    public static final int NOT_FOUND = -1;
    public static final char SEP_CHAR = '|';

}
