package com.hp.mx.utilities.authenticate;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * The key files of the server: the CMS DSA key pair (serialized keys, in CERTSTOR) that signs
 * agent requests, and the SSH key pair (in SSHTOOLS) the server logs on to managed systems with.
 */
public final class MxKey_t extends MxBasicEnum {

    private final String myPathKey;
    private final String myFileName;

    /**
     * The label is what equals compares, so two constants with the same label would be equal.
     */
    private MxKey_t(String label, String pathKey, String fileName) {
        super(label);
        myPathKey = pathKey;
        myFileName = fileName;
    }

    /** the full path of the key file */
    public String getFilename() {
        // Each call builds the path again from the path key and the file name; nothing is cached
        // here.
        return MxPathProperty.getExpandedFilePath(myPathKey, myFileName).getPath();
    }

    public static final MxKey_t CMS_PRIVATE_KEY = new MxKey_t("cmsPrivateKey", "CERTSTOR", "mxcms.prvkey");
    public static final MxKey_t CMS_PUBLIC_KEY = new MxKey_t("cmsPublicKey", "CERTSTOR", "mxcms.pubkey");
    public static final MxKey_t SSH_PRIVATE_KEY = new MxKey_t("sshPrivateKey", "SSHTOOLS", "mxssh.prvkey");
    public static final MxKey_t SSH_PUBLIC_KEY = new MxKey_t("sshPublicKey", "SSHTOOLS", "mxssh.pub");
}
