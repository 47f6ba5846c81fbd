package com.hp.mx.utilities.authenticate;

import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Static holder for the CMS DSA key pair, loaded from the files named by MxKey_t, plus helpers to
 * sign and verify with it.
 */
public final class MxAuthenticate {

    public static final String TRACE_NAME = "MxAuthenticate";

    private static final MxTracer DEBUG = new MxTracer(TRACE_NAME);

    private static String ourDebugPath = null;

    private static FileOutputStream ourStream;

    private static PrintWriter ourPW;

    private static PrivateKey ourCMSPrivKey = null;

    private static PublicKey ourCMSPubKey = null;

    private static boolean ourAuthenticationEnabled = false;

    public static final boolean AGENT_AUTH_ENABLED = true;

    private MxAuthenticate() {

        ourCMSPrivKey = null;
        ourCMSPubKey = null;
    }

    /**
     * Only drops cached keys; ourAuthenticationEnabled keeps its value until setKeys runs again.
     */
    public static void clearCache() {

        ourCMSPrivKey = null;
        ourCMSPubKey = null;

    }

    /**
     * return a new instance of Signature (DSA algorithm).
     *
     * @return a new instance of Signature (DSA algorithm).
     */
    private static Signature getNewSignature() {

        DEBUG.enter("getNewSignature()");

        Signature signature = null;

        try {

            // With assertions off a missing DSA provider makes this return null and callers fail
            // with NullPointerException.
            signature = Signature.getInstance("DSA");

        } catch (NoSuchAlgorithmException e) {

            DEBUG.exception(e);
            assert false;

        }

        DEBUG.exit("getNewSignature()");

        return signature;

    }

    /**
     * initialize a Signature (DSA algorithm) for signing with cms key.
     *
     * @return a new instance of Signature (DSA algorithm) ready for signing with
     *         cms key, if it fails return null.
     */
    public static Signature getSignCMS() {

        DEBUG.enter("getSignCMS()");

        // getKey returns null until setKeys has run; initSign then fails with InvalidKeyException
        // and null is returned.
        Signature signature = getNewSignature();

        try {

            PrivateKey privKey = (PrivateKey) getKey(MxKey_t.CMS_PRIVATE_KEY);
            signature.initSign(privKey);

        } catch (InvalidKeyException e) {

            DEBUG.exception(e);
            signature = null;

        }

        DEBUG.exit("getSignCMS()");

        return signature;

    }

    /**
     * initialize a Signature (DSA algorithm) for verification with cms key.
     *
     * @return a new instance of Signature (DSA algorithm) ready for verification
     *         with cms key, if it fails return null.
     * @throws MxFailedAuthenticationException
     */
    public static Signature getVerifyCMS() throws MxFailedAuthenticationException {

        String METHOD_NAME = "getVerifyCMS( )";

        DEBUG.enter("getVerifyCMS( )");

        Signature signature = getNewSignature();

        try {

            // Uses the cached public key field directly; if setKeys has not run it is null and
            // InvalidKeyException makes the result null.
            signature.initVerify(ourCMSPubKey);

        } catch (InvalidKeyException e) {

            DEBUG.exception(e);
            DEBUG.exit("getVerifyCMS( )");
            signature = null;

        } catch (MxUndefinedPropertyException e) {

            DEBUG.exception(e);
            DEBUG.exit("getVerifyCMS( )");
            throw new MxFailedAuthenticationException();

        }

        DEBUG.exit("getVerifyCMS( )");

        return signature;

    }

    /**
     * Sign a string with cms key.
     *
     * @param msg
     * @return a byte array to the string if it successful, otherwise return null
     */
    public static byte[] toSignCMS(String msg) {

        DEBUG.enter("toSignCMS()");

        // getSignCMS may return null, in which case null is returned.
        Signature signature = getSignCMS();

        if (signature == null) {

            DEBUG.exit("toSignCMS()");
            return null;

        }

        byte[] retByteArr = null;
        try {

            // getBytes uses the platform default charset, so signer and verifier must share the
            // same encoding for non-ASCII text.
            signature.update(msg.getBytes());
            retByteArr = signature.sign();

        } catch (SignatureException e) {

            DEBUG.exception(e);

        }

        DEBUG.exit("toSignCMS()");

        return retByteArr;

    }

    /**
     * @return the Public Key for the cms.
     */
    public static PublicKey getCMSPublicKey() {

        DEBUG.enter("getCMSPublicKey()");
        DEBUG.exit("getCMSPublicKey()");
        return (PublicKey) getKey(MxKey_t.CMS_PUBLIC_KEY);

    }

    /**
     * Reads the CMS cryptographic keys from the files named by MxKey_t and
     * sets ourAuthenticationEnabled flag appropriately. Set it to false (and
     * rethrow) if either of the keys cannot be read, true otherwise.
     */
    public static void setKeys() {

        DEBUG.enter("setKeys()");

        try {

            // Private key is read first; if it fails the public key is not read and both fields
            // keep their earlier values.
            ourCMSPrivKey = (PrivateKey) setAKey(MxKey_t.CMS_PRIVATE_KEY.getFilename());
            ourCMSPubKey = (PublicKey) setAKey(MxKey_t.CMS_PUBLIC_KEY.getFilename());

        }

        catch (MxUndefinedKeyException e) {

            DEBUG.exception(e);
            ourAuthenticationEnabled = false;
            DEBUG.log("ourAuthenticationEnabled = " + ourAuthenticationEnabled);
            DEBUG.exit("setKeys()");
            throw e;

        }

        // Reached only when both files deserialized, so the flag means both keys are cached.
        ourAuthenticationEnabled = true;
        DEBUG.log("ourAuthenticationEnabled = " + ourAuthenticationEnabled);
        DEBUG.exit("setKeys()");

    }

    /**
     * If the key file exists, a Key object is deserialized from it. This key
     * object can be the public or the private key.
     *
     * @param fileName
     * @return a key object
     * @throws MxUndefinedKeyException
     */
    private static Key setAKey(String fileName) throws MxUndefinedKeyException {

        DEBUG.enter("setAKey()");

        Key key = null;
        try {

            File file = new File(fileName);
            long fileLen = file.length();
            // Buffer sized from the file length; length 0 for a missing file, then FileInputStream
            // raises FileNotFoundException.
            byte[] serialKey = new byte[(int) fileLen];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(serialKey);
            in.close();

            // Key files hold a Java-serialized Key object, as written by MxKeyPairGen.writeAKey.
            ObjectInput inKey = new ObjectInputStream(new ByteArrayInputStream(serialKey));
            key = (Key) inKey.readObject();
            inKey.close();

        } catch (FileNotFoundException e) {

            DEBUG.log("FileNotFoundException");
            DEBUG.exception(e);
            DEBUG.exit("setAKey()");
            throw new MxUndefinedCMSKeyException();

        } catch (IOException e) {

            DEBUG.log("IOException");
            DEBUG.exception(e);
            DEBUG.exit("setAKey()");
            throw new MxUndefinedCMSKeyException();

        } catch (ClassNotFoundException e) {
            DEBUG.log("ClassNotFoundException");
            DEBUG.exception(e);
            DEBUG.exit("setAKey()");
            // With assertions off an unknown key class returns null and setKeys still marks
            // authentication enabled.
            assert false;

        }

        DEBUG.exit("setAKey()");

        return key;

    }

    /**
     * It returns the cached key requested by the caller.
     *
     * @param keyName
     *            which key to return
     * @return Returns the key requested by the caller, null if it is not set
     */
    private static Key getKey(MxKey_t keyName) {

        DEBUG.enter("getKey()");

        Key key = null;
        if (MxKey_t.CMS_PRIVATE_KEY == keyName) {

            key = ourCMSPrivKey;

        } else if (MxKey_t.CMS_PUBLIC_KEY == keyName) {

            key = ourCMSPubKey;

        } else {

            assert false;

        }

        DEBUG.exit("getKey()");

        return key;

    }

    /**
     * @return a boolean indicating if every key used by MxAuthenticate has been
     *         successfully loaded
     */
    public static boolean isAuthenticationEnabled() {

        return ourAuthenticationEnabled;

    }

    /**
     * Each byte becomes unpadded lowercase hex plus a space, e.g. {0x0A, 0xFF} gives "a ff "; a
     * null array throws NullPointerException.
     */
    public static String toHexString(byte[] stuff) {

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < stuff.length; ++i) {

            int val = stuff[i];
            // Masking with 0xFF stops negative bytes printing as "ffffff..".
            hexString.append(Integer.toHexString(val & 0xFF));
            hexString.append(" ");

        }
        return hexString.toString();

    }

}
