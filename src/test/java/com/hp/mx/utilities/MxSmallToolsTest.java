/*
 * Runs the command-line tools each in a separate JVM against a temporary base directory built by
 * MxTestRepository.makeBase. The base path is set both as this JVM's mx.base.dir and on each
 * child's command line, so key file names resolved here match the files the child writes. The run
 * helper feeds standard input, collects merged output and the exit code, and the tests then check
 * that output or files the tools left in the base or working directory.
 */
package com.hp.mx.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.authenticate.MxKey_t;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The small tools, each run from its main in a JVM of its own, on a base directory copied
 * from src/main/dist.
 */
class MxSmallToolsTest {

    @TempDir
    Path tmp;

    private Path base;
    private String oldBase;

    @BeforeEach
    void copyBase() throws Exception {
        // The returned path is the directory the tools treat as their base.
        base = MxTestRepository.makeBase(tmp.resolve("base"), null, null, null, null);
        oldBase = System.setProperty("mx.base.dir", base.toString());
    }

    @AfterEach
    void restoreBase() {
        if (oldBase == null) System.clearProperty("mx.base.dir");
        else System.setProperty("mx.base.dir", oldBase);
    }

    /** Runs a main in a new JVM in the directory; returns its exit code and output. */
    private String[] run(Path dir, String input, String mainClass, String... args) throws Exception {
        // Uses this JVM's own java binary and class path so the child runs the same runtime and
        // classes; the export opens the JDK-internal sun.net package to class-path code.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "--add-exports", "java.base/sun.net=ALL-UNNAMED",
            "-Dmx.base.dir=" + base, "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Merging standard error into standard output lets one read collect everything and leaves
        // no second pipe unread.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input gives the child end of input after the supplied text.
        p.getOutputStream().close();
        // Output is read to the end before waitFor, so the child cannot stall on a full pipe while
        // this thread waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code goes first as a string, so tests compare it with "0" and pass the output
        // as the failure message.
        return new String[] { String.valueOf(p.waitFor()), out };
    }

    @Test
    void hostNamePrintsTheAddressOfTheGivenHost() throws Exception {
        String[] r = run(tmp, "", "com.hp.mx.utilities.MxGetHostName", "-n", "localhost", "-i");
        assertEquals("0", r[0], r[1]);
        String ip = r[1].trim();
        // localhost may resolve to IPv4 loopback or to IPv6 loopback, which is printed in its full
        // uncompressed form.
        assertTrue(ip.startsWith("127.") || ip.equals("0:0:0:0:0:0:0:1"), ip);
    }

    @Test
    void versionComesFromTheConfigDirectory() throws Exception {
        Files.writeString(base.resolve("config/MxVersion.props"), "SimInternalRevision=T.01.02\n");
        String[] r = run(tmp, "", "com.hp.mx.utilities.version.MxVersion", "-r");
        assertEquals("0", r[0], r[1]);
        assertEquals("T.01.02", r[1].trim());
    }

    @Test
    void cmsKeyPairIsWrittenUsableAndRemoved() throws Exception {
        String[] r = run(tmp, "", "com.hp.mx.utilities.authenticate.MxKeyPairGen", "cms");
        assertEquals("0", r[0], r[1]);
        // Key file names are resolved in this JVM through mx.base.dir, so the check that they
        // start with base proves the child wrote into the same directory.
        File prv = new File(MxKey_t.CMS_PRIVATE_KEY.getFilename());
        File pub = new File(MxKey_t.CMS_PUBLIC_KEY.getFilename());
        assertTrue(prv.getPath().startsWith(base.toString()) && prv.isFile() && pub.isFile());

        // Loads the key files the child wrote; the checks below need them in this JVM.
        MxAuthenticate.setKeys();
        assertEquals(1024, ((java.security.interfaces.DSAPublicKey) MxAuthenticate.getCMSPublicKey()).getParams().getP().bitLength());
        byte[] sig = MxAuthenticate.toSignCMS("node1");
        Signature verifier = MxAuthenticate.getVerifyCMS();
        // Verifying the same bytes that were signed succeeds only if the public key matches the
        // private key that made the signature.
        verifier.update("node1".getBytes());
        assertTrue(verifier.verify(sig));

        r = run(tmp, "", "com.hp.mx.utilities.authenticate.MxKeyPairGen", "-r", "cms");
        assertEquals("0", r[0], r[1]);
        assertFalse(prv.exists() || pub.exists());
        // An unknown key type makes the tool exit with code 1.
        assertEquals("1", run(tmp, "", "com.hp.mx.utilities.authenticate.MxKeyPairGen", "bogus")[0]);
    }

    @Test
    void agentKeyRemovalLeavesTheCmsKeys() throws Exception {
        assertEquals("0", run(tmp, "", "com.hp.mx.utilities.authenticate.MxKeyPairGen", "cms")[0]);
        Path prv = Path.of(MxKey_t.CMS_PRIVATE_KEY.getFilename());
        byte[] before = Files.readAllBytes(prv);
        run(tmp, "", "com.hp.mx.utilities.authenticate.MxKeyPairGen", "-r", "agent");
        // Byte-for-byte equality shows removing the agent keys left the CMS private key unchanged.
        assertTrue(Arrays.equals(before, Files.readAllBytes(prv)));
    }

    @Test
    void localeTableListsTheEncodings() throws Exception {
        String[] r = run(tmp, "", "com.hp.mx.utilities.MxTargetLocale");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Lang: en  OS: LINUX\t UTF-8"), r[1]);
        assertTrue(r[1].contains("Lang: en  OS: WINNT\t windows-1252"), r[1]);
    }

    @Test
    void bundleTakesTheRequestedLanguageOverEnglish() throws Exception {
        MxTestRepository.create();
        // The repository must exist before resource strings can be added; French gets no entry, so
        // its lookup below falls back to English.
        ApiUtility.addResourceString("Greeting", "main", "title", "de", "Hallo", null);
        ApiUtility.addResourceString("Greeting", "main", "title", "en", "Hello", null);
        assertEquals("Hallo", ApiUtility.getResourceClassBundle("Greeting", "de").getString("greeting", "main", "title"));
        assertEquals("Hello", ApiUtility.getResourceClassBundle("Greeting", "fr").getString("greeting", "main", "title"));
    }

    @Test
    void traceDemoWritesIndentedLinesToItsThreadFile() throws Exception {
        // The input "ab" reaches the demo on standard input.
        String[] r = run(tmp, "ab", "com.hp.mx.utilities.debug.MxTraceBase");
        assertEquals("0", r[0], r[1]);
        // The demo writes its trace relative to its working directory, tmp, under this literal
        // directory name.
        Path file = tmp.resolve("\\tmp\\debugfiles").resolve("ManagerDaemon.dbg");
        String trace = Files.readString(file);
        assertTrue(trace.contains("hasiiThread: SecondTracer: ENTERING: testProc"), trace);
        // The four spaces show a nested tracer's line indented under the enclosing one.
        assertTrue(trace.contains("hasiiThread:     FirstTracer: DEAD CODE: This is a dead code message."), trace);
        assertTrue(trace.contains("hasiiThread: SecondTracer: LEAVING: testProc"), trace);
        // Adding two chars is int addition, so the expected text is "Ending 195" (97 plus 98).
        assertTrue(trace.contains("FirstTracer: Ending " + ('a' + 'b')), trace);
    }
}
