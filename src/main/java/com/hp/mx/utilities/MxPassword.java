package com.hp.mx.utilities;

import com.hp.mx.utilities.osinterfaces.MxFileModeIfc;
import com.hp.mx.utilities.osinterfaces.MxOS;

import java.security.SecureRandom;

/**
 * The server's generated passwords (MxSshKeyPassword, MxKeystorePassword), kept in
 * CONFIG/password.props, which only its owner may read.
 */
public class MxPassword extends MxPropertyFile {

    public static final String PROPERTY_FILE = "password.props";
    private static final String PROPERTY_PATH = "CONFIG";
    private static final String PROPERTY_HEADER = "--- Do NOT edit ---";

    private static final String CHARS =
        "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int LENGTH = 16;

    public MxPassword() {
        setUseCachedFile(false);
        setFile(MxPathProperty.getExpandedFilePath(PROPERTY_PATH, PROPERTY_FILE));
        setHeader(PROPERTY_HEADER);
        load();
    }

    /**
     * A new random password.
     */
    public String generate() {
        SecureRandom rng = XERand.newRNG(false);
        StringBuffer sb = new StringBuffer(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(rng.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Writes the file and leaves it readable by its owner only.
     */
    public synchronized void store() {
        super.store();
        try {
            MxOS.chmod(getFile(), MxFileModeIfc.ROOTONLY);
        } catch (Exception e) {
            throw new SecurityException(e.getMessage());
        }
    }
}
