package com.hp.mx.utilities.authenticate;

/**
 * The CMS key pair has not been generated (MxKeyPairGen cms) or cannot be read.
 */
public class MxUndefinedCMSKeyException extends MxUndefinedKeyException {

    public MxUndefinedCMSKeyException() {
        // A fixed message that names the command which creates the key.
        super("The CMS key is not defined; generate it with MxKeyPairGen cms.");
    }
}
