/*
 * Opens, once per process, the JKS file found under CERTSTOR, using a password kept in MxPassword,
 * and creates both the password and the file on first use. The server key and certificate are then
 * read under the alias mxserver with that same password, which keytool was also given as the key
 * password.
 */
package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * The server's key store, CERTSTOR/hp.keystore: the server's RSA key and certificate (alias
 * "mxserver"), also used as the trust store of the WBEM clients. Its password is the generated
 * MxKeystorePassword of MxPassword. When the store is missing it is made with the JDK's keytool,
 * with a self-signed certificate for this host's name.
 */
public final class MxKeystore {

    private static final MxTracer DEBUG = new MxTracer("MxKeystore");

    public static final String KEYSTORE_NAME = "hp.keystore";
    public static final String SERVER_ALIAS = "mxserver";
    public static final String PASSWORD_PROPERTY = "MxKeystorePassword";

    private static MxKeystore ourDefault = null;

    private final File myFile;
    private final char[] myPassword;
    private final KeyStore myKeyStore;

    private MxKeystore(File file) throws Exception {
        myFile = file;
        MxPassword passwords = new MxPassword();
        // The password is generated and stored once and then read back from MxPassword, so every
        // later start opens the same file with it.
        if (!passwords.hasProperty(PASSWORD_PROPERTY)) {
            passwords.setProperty(PASSWORD_PROPERTY, passwords.generate());
        }
        myPassword = passwords.getProperty(PASSWORD_PROPERTY).toCharArray();
        // The file must exist before it is loaded, and the password must exist before that,
        // because keytool protects the new store with it.
        if (!file.exists()) create();
        myKeyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        try {
            myKeyStore.load(in, myPassword);
        } finally {
            in.close();
        }
    }

    private void create() throws Exception {
        DEBUG.log("Creating " + myFile);
        myFile.getParentFile().mkdirs();
        String pw = new String(myPassword);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Creates a 2048-bit RSA key and a self-signed certificate for this host's name, valid for
        // 3650 days; the ':env' options make keytool read both passwords from MX_KEYSTORE_PASS
        // instead of from its arguments.
        ProcessBuilder pb = new ProcessBuilder(new String[] { keytool, "-genkeypair", "-alias", SERVER_ALIAS,
            "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "JKS",
            "-dname", "CN=" + MxGetHostName.getHostname(), "-keystore", myFile.getPath(),
            "-storepass:env", "MX_KEYSTORE_PASS", "-keypass:env", "MX_KEYSTORE_PASS" });
        pb.environment().put("MX_KEYSTORE_PASS", pw);
        Process p = pb.redirectErrorStream(true).start();
        // Reading all the output before waitFor keeps keytool from blocking on a full pipe, and
        // that text goes into the exception when the exit code is not 0.
        String out = new String(p.getInputStream().readAllBytes());
        if (0 != p.waitFor()) throw new SecurityException("keytool failed: " + out);
    }

    /**
     * The server's key store, made on first use when missing.
     * @throws SecurityException when it cannot be read or made
     */
    public static synchronized MxKeystore getDefaultKeyStore() {
        // A failed open leaves ourDefault null, so the next call tries again; a SecurityException
        // from create passes through, and other failures are logged and wrapped.
        if (null == ourDefault) {
            try {
                ourDefault = new MxKeystore(MxPathProperty.getExpandedFilePath("CERTSTOR", KEYSTORE_NAME));
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                DEBUG.exception(e);
                throw new SecurityException("Cannot open the key store: " + e);
            }
        }
        return ourDefault;
    }

    public char[] getKeystorePassword() {
        // Returns a copy, so a caller may clear its array without touching the stored password.
        return myPassword.clone();
    }

    public X509Certificate getServerCertificate() {
        try {
            return (X509Certificate) myKeyStore.getCertificate(SERVER_ALIAS);
        } catch (Exception e) {
            throw new SecurityException(e.toString());
        }
    }

    public Key getPrivateKey() {
        try {
            // Key and store share one password, since keytool was given the same value for both.
            return myKeyStore.getKey(SERVER_ALIAS, myPassword);
        } catch (Exception e) {
            throw new SecurityException(e.toString());
        }
    }
}
