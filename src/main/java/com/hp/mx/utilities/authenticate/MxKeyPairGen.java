/*
 * Generates a DSA key pair for the CMS and saves each key as a serialized Java object in the files
 * named by MxKey_t.CMS_PUBLIC_KEY and MxKey_t.CMS_PRIVATE_KEY, the format that
 * MxAuthenticate.setAKey reads back. It can also delete those files. main is the command-line
 * entry: a "cms" or "server" argument builds a generator whose public constructor calls
 * initKeyPair and then writeKeys. "-r" with the same names builds one through the private
 * constructor without generating and then calls deleteKeys. Permission problems surface as
 * SecurityException, which main prints before exiting with status 1.
 */
package com.hp.mx.utilities.authenticate;

import com.hp.mx.utilities.MxFile;
import com.hp.mx.utilities.MxFileSecurity;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.XERand;
import com.hp.mx.utilities.debug.MxTraceBase;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.debug.MxTracerFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance holds the last pair made by initKeyPair in its two key fields, which writeKeys and
 * the getters read.
 */
public class MxKeyPairGen {

    private static final MxTracer DEBUG = new MxTracer(MxKeyPairGen.class);

    private static final String DEBUG_FILENAME = "mxkeypairgen";

    private static String ourDebugPath = null;

    private static FileOutputStream ourStream;

    private static PrintWriter ourPW;

    /**
     * Command-line tokens, compared ignoring case: "cms" and "server" select the CMS key files,
     * while "agent" and "node" are accepted only to print a message.
     */
    private static final String CMS = "cms";

    private static final String SERVER = "server";

    private static final String NODE = "node";

    private static final String AGENT = "agent";

    /**
     * Must be the first argument to ask for deletion instead of generation.
     */
    private static final String RM_OPT = "-r";

    /**
     * Both key fields stay null until initKeyPair runs, so an instance made with generate false
     * holds no keys.
     */
    private PublicKey myPubKey = null;

    private PrivateKey myPrivKey = null;

    /**
     * To generate a set of keys for the CMS or the server
     */
    public MxKeyPairGen() throws SecurityException {

        DEBUG.enter("MxKeyPairGen()");

        // Generation must come first, because writeKeys serializes whatever the key fields hold at
        // that moment.
        initKeyPair();
        writeKeys();

        DEBUG.exit("MxKeyPairGen()");

    }

    /**
     * To work on the existing key files without generating a new set of keys
     */
    private MxKeyPairGen(boolean generate) {

        if (generate) {

            initKeyPair();
            writeKeys();

        }

    }

    /**
     * initialize the public and the private key.
     *
     * @return the KeyPair created with the key generator.
     */
    public KeyPair initKeyPair() {

        DEBUG.enter("initKeyPair()");

        KeyPair pair = null;
        try {

            // Each call makes a fresh 1024-bit pair seeded from the random source, replacing any
            // keys this instance held before.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
            SecureRandom random = XERand.newRNG(false);
            // 1024-bit DSA keys, the largest the signature code (SHA-1 with DSA) takes; key files
            // of other sizes are read all the same.
            keyGen.initialize(1024, random);
            pair = keyGen.generateKeyPair();

        } catch (NoSuchAlgorithmException e) {

            DEBUG.exception(e);
            assert false;

        }

        // Both halves are stored so that writeKeys and the getters see the same pair that is also
        // returned.
        myPrivKey = pair.getPrivate();
        myPubKey = pair.getPublic();

        DEBUG.exit("initKeyPair()");

        return pair;

    }

    /**
     * This function checks the existance of the keys.
     *
     * @return true if both key files exist
     */
    public static boolean existKeys() {

        MxKey_t prvKey = MxKey_t.CMS_PRIVATE_KEY;
        MxKey_t pubKey = MxKey_t.CMS_PUBLIC_KEY;

        File prvFile = new File(prvKey.getFilename());
        File pubFile = new File(pubKey.getFilename());

        // Both files must be present; a single missing file is enough to return false.
        if (prvFile.exists() && pubFile.exists()) {

            return true;

        }

        return false;

    }

    /**
     * Delete the key files if they exist
     */
    public void deleteKeys() throws SecurityException {

        DEBUG.enter("deleteKeyFiles()");

        MxKey_t prvKey = MxKey_t.CMS_PRIVATE_KEY;
        MxKey_t pubKey = MxKey_t.CMS_PUBLIC_KEY;

        // The public file is deleted first; a SecurityException on it stops the method before the
        // private file is touched.
        deleteAKey(pubKey.getFilename());
        deleteAKey(prvKey.getFilename());

        DEBUG.exit("deleteKeyFiles()");

    }

    /**
     * Deletes the file of a key.
     *
     * @param filename
     */
    private void deleteAKey(String filename) throws SecurityException {

        DEBUG.enter("deleteAKey()");

        try {

            File file = new File(filename);
            // File.delete reports failure by returning false and that result is not checked, so a
            // missing file passes without error. Only a SecurityException is rethrown, with a
            // clearer message.
            file.delete();

        } catch (SecurityException e) {

            throw new SecurityException(
                    ("Incorrect permissions to delete the file ")
                            + e.getMessage());

        }

        DEBUG.exit("deleteAKey()");

    }

    /**
     * write the public and the private keys in their corresponding files.
     */
    public void writeKeys() throws SecurityException {

        DEBUG.enter("writeKeys()");

        MxKey_t prvKey = MxKey_t.CMS_PRIVATE_KEY;
        MxKey_t pubKey = MxKey_t.CMS_PUBLIC_KEY;

        // The public key is written first; if that write throws, the private key file is left as
        // it was.
        writeAKey(myPubKey, pubKey.getFilename());
        writeAKey(myPrivKey, prvKey.getFilename());

        DEBUG.exit("writeKeys()");

    }

    /**
     * Save a key to a file.
     *
     * @param key
     *            = pair.getPrivate() or pair.getPublic()
     * @param filename
     */
    private void writeAKey(Key key, String filename) throws SecurityException {

        DEBUG.enter("writeAKey()");

        try {

            // create a Byte array with serialized key object
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // The key is serialized into memory with ObjectOutputStream, so the file receives the
            // bytes that MxAuthenticate.setAKey deserializes with ObjectInputStream.
            ObjectOutput objOut = new ObjectOutputStream(byteStream);
            objOut.writeObject(key);

            byte[] bArr = byteStream.toByteArray();
            objOut.close();
            byteStream.close();

            MxFile file = new MxFile(filename);
            // The security level is set on the path before the FileOutputStream below creates or
            // truncates the file.
            file.setSecurityLevel(MxFileSecurity.ROOTONLY_FILE_DIR);

            // create the key file. The file can only be accessed by the
            // root.
            OutputStream out = new DataOutputStream(new FileOutputStream(
                    filename));
            // The whole serialized array is written in one call.
            out.write(bArr, 0, bArr.length);
            out.close();

        } catch (FileNotFoundException e) {

            // A FileNotFoundException means the file could not be opened for writing, and it is
            // reported to the caller as a SecurityException.
            throw new SecurityException(
                    ("Incorrect permissions to write the file ")
                            + e.getMessage());

        } catch (SecurityException e) {

            throw new SecurityException(
                    ("Incorrect permissions to change ownership for the file ")
                            + e.getMessage());

        } catch (IOException e) {

            // Any other I/O error is only traced, and the method then returns normally.
            DEBUG.exception(e);
            assert false;

        }

        DEBUG.exit("writeAKey()");

    }

    /**
     * @return the public key created
     */
    public PublicKey getPublicKey() {

        // Null until initKeyPair has run on this instance.
        return myPubKey;

    }

    /**
     * @return the private key created
     */
    public PrivateKey getPrivateKey() {

        return myPrivKey;

    }

    /**
     * init the debug
     *
     * @param commandName
     *            name of the file for the debug
     */
    private static void initDispatcherDebug(String commandName) {

        try {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM-dd-yyyy-HH-mm-ss");
            Date currentTime = new Date();
            String dateString = formatter.format(currentTime);

            ourDebugPath = new String("/var/opt/mx/logs/"
                    + commandName + "-" + dateString + ".dbg");

        } catch (Exception e) {

            System.err.println("Got Exception");
            System.err.println(e.getMessage());
            e.printStackTrace();

        }

        try {

            DateFormat df = DateFormat.getDateTimeInstance();
            String t = df.format(new Date());

            ourStream = new FileOutputStream(ourDebugPath);
            ourPW = new PrintWriter(ourStream);
            ourPW.println(ourDebugPath + " created " + t);

            MxTraceBase.turnOn();
            MxTraceBase.setLevel(-1);
            MxTracerFormat tracerFormat = MxTraceBase.addSharedDestination(
                    -1, ourPW);
            tracerFormat.setTime(true);
            tracerFormat.setIndentDepth(4);

        } catch (IOException e) {

            System.err.println("I/O Exception when initializing Debug: "
                    + e.getMessage());

        }

    }

    /**
     * program enter
     *
     * @param args
     *            command line arguments
     */
    public static void main(final String[] args) {

        // Tracing is set up under the fixed name before anything else, so the argument checks
        // below are traced.
        MxManagerInitialization.initDebug(DEBUG_FILENAME);

        DEBUG.enter("main()");

        String USAGE = "Usage : MxKeyPairGen [-r] < server | agent >";

        // Only one or two arguments are accepted, e.g. "server" or "-r server"; anything else
        // prints the usage and exits with status 1.
        if (args.length < 1 || args.length > 2) {

            System.out.println("ERROR:   Bad number of arguments : "
                    + args.length + ".");
            System.out.println(USAGE);
            System.exit(1);

        }

        try {

            if (args[0].equals(RM_OPT)) {

                // The generator is constructed without writing a new pair, so "-r server"
                // only removes both files.
                MxKeyPairGen gen = new MxKeyPairGen(false);

                // With "-r", the second argument picks what to delete; "-r CMS" and "-r server"
                // both remove the CMS key files.
                if (args[1].equalsIgnoreCase(CMS)
                        || args[1].equalsIgnoreCase(SERVER)) {

                    gen.deleteKeys();

                } else if (!args[1].equalsIgnoreCase(AGENT)
                        && !args[1].equalsIgnoreCase(NODE)) {

                    System.out.println("ERROR:   Invalid argument : " + RM_OPT
                            + " " + args[1] + ".");
                    System.out.println(USAGE);
                    System.exit(1);

                } else {

                    // Agent or node names only print this message; main carries on and returns
                    // without an error status.
                    System.out
                            .println("ERROR:   Agent keys are no longer generated.");

                }

            } else if (args[0].equalsIgnoreCase(CMS)
                    || args[0].equalsIgnoreCase(SERVER)) {

                // The public constructor generates and writes the pair; with two arguments and no
                // "-r", the second argument is ignored.
                new MxKeyPairGen();

            } else if (!args[0].equalsIgnoreCase(AGENT)
                    && !args[0].equalsIgnoreCase(NODE)) {

                System.out.println("ERROR:   Invalid argument : " + args[0]
                        + ".");
                System.out.println(USAGE);
                System.exit(1);

            } else {

                System.out
                        .println("ERROR:   Agent keys are no longer generated.");

            }

        } catch (SecurityException e) {

            // A SecurityException from generating, writing or deleting ends the program with
            // status 1 after its message is printed.
            System.out.println("ERROR: " + e.getMessage());
            System.exit(1);

        }

        DEBUG.exit("main()");

    }

}
