/*
 * Sets up once a real sshd on a free loopback port that accepts the CMS key generated in the test
 * base, and runs MxSshAgent's main on a daemon thread in this JVM, waiting until the agent answers
 * over RMI and the port accepts connections. Tests start tasks through MxJobManager or the task
 * and job controllers, poll the job until its state is terminal, then check target state, exit
 * code, output and copied files. Other tests cover the key format, the known-hosts policy,
 * signature checks on target reports, and mxagentconfig run through MxAuxillaryDispatcher with
 * System.out captured. The sshd, the agent and the object store are shared by all tests.
 */
package com.hp.mx.dtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.hp.mx.cli.MxAuxillaryDispatcher;
import com.hp.mx.core.controllers.MxJobController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxObjectStore;
import com.hp.mx.core.taskmanager.MxRunnableMSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.sshClient.MxSshAgent;
import com.hp.mx.dtf.sshClient.MxSshClientUtils;
import com.hp.mx.dtf.sshClient.MxSshKnownHostsKeyVerification;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.authenticate.MxKey_t;
import com.hp.mx.utilities.authenticate.MxKeyPairGen;
import com.hp.mx.utilities.rmi.MxRMIUtil;
import com.sshtools.j2ssh.transport.publickey.SshPublicKey;
import com.sshtools.j2ssh.transport.publickey.SshPublicKeyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Running a command tool on a system over SSH (a real sshd on loopback): the job manager
 * starts the job, the DTF hands the target to the agent bound as MX_SshClient, the agent
 * copies the tool's file, runs the command as the user and reports back; the job ends with
 * the target's exit code and output and is stored.
 */
class MxSshToolRunTest {

    /** A task whose target is the given node, as the node repository would return it. */
    static class OnNode extends MxRunnableSSACommandTask {
        /**
         * The node is built in memory by the test, so the task needs no node repository lookup.
         */
        private final MxNode myNode;

        OnNode(MxSSACommandTool tool, MxNode node) {
            super(tool);
            myNode = node;
        }

        /**
         * Always a one-element list, so each job of this task has exactly one target.
         */
        public List getTargetObjects() {
            return Collections.singletonList(myNode);
        }
    }

    /**
     * Temp directory for sshd's config, host key, authorized keys and the files tools copy and
     * run; it is made searchable by every user so other local accounts can reach files in it.
     */
    private static File dir;
    private static Process sshd;

    /**
     * Binding port 0 lets the system pick a port, which is free only until something else binds it
     * after the socket closes.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeAll
    static void startSshdAndAgent() throws Exception {
        // Skips every test in the class, instead of failing it, when no sshd is installed.
        assumeTrue(new File("/usr/sbin/sshd").canExecute(), "no sshd here");
        MxTestRepository.create();
        File base = new File(System.getProperty("mx.base.dir"));
        // The agent and key code write into these directories under the base, so they must exist
        // before it starts.
        for (String d : new String[] {"certstore", "sshtools", "output", "work", "logs", "debug"}) {
            new File(base, d).mkdirs();
        }
        dir = Files.createTempDirectory("mxssh").toFile();
        dir.setExecutable(true, false);
        int port = freePort();
        // MX_SSH_PORT is the port sshd is configured to listen on below; MX_PORT gets a second
        // free port.
        System.setProperty("MX_SSH_PORT", String.valueOf(port));
        System.setProperty("MX_PORT", String.valueOf(freePort()));
        Files.write(new File(base, "config/password.props").toPath(), "MxSshKeyPassword=Test1234secret\n".getBytes());
        new MxKeyPairGen();
        MxSshClientUtils.generateKeyFiles();
        // The CMS public key is the only authorized key, so sshd accepts a key login only with
        // that key.
        Files.copy(Paths.get(MxKey_t.SSH_PUBLIC_KEY.getFilename()), new File(dir, "authorized_keys").toPath());
        // Host key without a passphrase; waitFor makes sure it exists before sshd reads its
        // config.
        new ProcessBuilder("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", new File(dir, "hostkey").getPath())
            .inheritIO().start().waitFor();
        // OpenSSH requires its privilege-separation directory to exist; mkdirs does nothing if it
        // is already there.
        new File("/run/sshd").mkdirs();
        // sshd listens on loopback only; StrictModes no accepts the key files in the temp
        // directory whatever their permissions, and the "+" lines re-enable key exchange, cipher,
        // host key and MAC algorithms that current OpenSSH leaves off by default.
        String cfg = "Port " + port + "\nListenAddress 127.0.0.1\nHostKey " + dir + "/hostkey\nPidFile " + dir + "/sshd.pid\n"
            + "AuthorizedKeysFile " + dir + "/authorized_keys\nPermitRootLogin yes\nPasswordAuthentication yes\n"
            + "KbdInteractiveAuthentication no\nUsePAM no\nStrictModes no\n"
            + "KexAlgorithms +diffie-hellman-group1-sha1\nCiphers +3des-cbc,aes128-cbc\nHostKeyAlgorithms +ssh-rsa,ssh-dss\n"
            + "PubkeyAcceptedAlgorithms +ssh-dss,ssh-rsa\nMACs +hmac-sha1\nSubsystem sftp internal-sftp\n";
        Files.write(new File(dir, "sshd_config").toPath(), cfg.getBytes());
        // -D keeps sshd in the foreground so destroy stops it, and -e sends its log to stderr,
        // which lands in sshd.log.
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", new File(dir, "sshd_config").getPath())
            .redirectErrorStream(true).redirectOutput(new File(dir, "sshd.log")).start();
        // The agent's main runs inside this JVM on a daemon thread, so it never keeps the JVM
        // alive after the tests.
        Thread agent = new Thread(() -> {
            try {
                MxSshAgent.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        agent.setDaemon(true);
        agent.start();
        // Checks every 100 ms, at most 100 times (10 seconds), until the agent's RMI name answers
        // and sshd accepts TCP; after that it goes on anyway and later assertions fail.
        for (int i = 0; i < 100 && !(MxRMIUtil.ping(MxSshAgent.SERVICE_NAME) && listening(port)); i++) {
            Thread.sleep(100);
        }
        MxAuthenticate.setKeys();
    }

    /**
     * Opens and at once closes a TCP connection; any exception counts as not listening.
     */
    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterAll
    static void stopSshd() {
        // Only sshd is stopped; the agent thread ends with the JVM.
        if (sshd != null) {
            sshd.destroy();
        }
    }

    /** The CMS's SSH key, made as mxinitconfig makes it, is a 2048-bit RSA key in the OpenSSH public key format. */
    @Test
    void sshKeyIsA2048BitRsaKey() throws Exception {
        SshPublicKey key = SshPublicKeyFile.parse(new File(MxKey_t.SSH_PUBLIC_KEY.getFilename())).toPublicKey();
        assertEquals("ssh-rsa", key.getAlgorithmName());
        assertEquals(2048, key.getBitLength());
    }

    /** The agent's known hosts take an unknown host only for a caller that asks to add unknown hosts. */
    @Test
    void knownHostsAddAnUnknownHostOnlyWhenAsked() throws Exception {
        SshPublicKey key = SshPublicKeyFile.parse(new File(dir, "hostkey.pub")).toPublicKey();
        // getInstance(false) refuses a host it has not seen, while getInstance(true) accepts and
        // records it, so the entry is removed afterwards to keep the shared list as it was.
        assertFalse(MxSshKnownHostsKeyVerification.getInstance(false).verifyHost("newhost", key));
        assertTrue(MxSshKnownHostsKeyVerification.getInstance(true).verifyHost("newhost", key));
        MxSshKnownHostsKeyVerification.getInstance(false).allowedHosts().remove("newhost");
    }

    @Test
    void toolRunsOnTheTargetAndReportsItsOutput() throws Exception {
        // payload.sh is copied to copied.sh with mode 0755 (rwxr-xr-x), and the command line then
        // runs the copy.
        Files.write(new File(dir, "payload.sh").toPath(), "echo from payload\n".getBytes());
        MxSSACommandTool tool = new MxSSACommandTool(new MxToolName("Echo"), null);
        tool.setCommandLine("echo hello %n $MX_TOOL; sh " + dir + "/copied.sh; echo problem >&2; exit 3");
        tool.setFileCopyPairs(Arrays.asList(new MxFileCopyPair(dir + "/payload.sh", dir + "/copied.sh", 0755)));
        MxNode node = new MxNode(new MxNodeName("loopback"));
        node.setGUID(new MxGUID("0000ADDED00000000000000000000001"));
        node.setHostName("127.0.0.1");
        MxRunnableSSACommandTask task = new OnNode(tool, node);
        task.setName("Echo on loopback");
        // Runs as the test's own account, whose key login works because sshd reads one authorized
        // keys file for every user.
        task.setExecuteAsUser(System.getProperty("user.name"));

        String jobID = MxJobManager.startJob(task);
        MxJob job = MxJobManager.getJobIfc(jobID).getJob();
        // Polls every 100 ms for at most 60 seconds; on timeout the state assertion below fails.
        for (int i = 0; i < 600 && !job.getState().isTerminal(); i++) {
            Thread.sleep(100);
        }
        assertEquals(MxJobState_t.Values.COMPLETE, job.getState());
        // Target status is looked up by the host name set on the node.
        MxTargetStatus done = job.getTargetStatus("127.0.0.1");
        assertEquals(MxTargetState_t.COMPLETE, done.getState(), String.valueOf(done.getExceptionText()));
        assertEquals(3, done.getExitCode());
        assertEquals(Arrays.asList("hello 127.0.0.1 Echo", "from payload"), Arrays.asList(done.getOutput().getStdOut()));
        assertTrue(Arrays.asList(done.getOutput().getStdErr()).contains("problem"));
        assertEquals(1, done.getFileCount());
        // Gives the job manager time to store the ended job before the object store is read.
        Thread.sleep(500);
        assertEquals(jobID, ((MxJob) MxObjectStore.getAll("job").get(0)).getJobID());
    }

    /** The CMS takes a target's report only when it carries the CMS key's signature of the job and the report. */
    @Test
    void targetReportsNotSignedWithTheCmsKeyAreRefused() throws Exception {
        // A liaison for job "J9" built with no keys; both calls must throw because neither report
        // carries the CMS signature, and the target must not become terminal.
        MxTargetStatus status = new MxTargetStatus("J9", "127.0.0.1", null);
        MxTargetLiaisonImpl liaison = new MxTargetLiaisonImpl(MxDTF.getDefaultDTF(), null, null, status);
        assertThrows(MxFailedAuthenticationException.class, () -> liaison.reportState(MxTargetState_t.RUNNING, null));
        assertThrows(MxFailedAuthenticationException.class, () -> liaison.returnResults(0, new byte[46]));
        assertFalse(status.isTerminal());
    }

    /** Waits for the job to end; returns it. */
    private static MxJob ended(String jobID) throws Exception {
        // Polls every 100 ms, at most 600 times; it returns the job even if it has not ended,
        // leaving the state check to the caller.
        MxJob job = MxJobManager.getJobIfc(jobID).getJob();
        for (int i = 0; i < 600 && !job.getState().isTerminal(); i++) {
            Thread.sleep(100);
        }
        return job;
    }

    /**
     * A multi-system tool started through the task controller by a user runs once, on its
     * MSA manager node (a system added by its address, so without a host name), for all its targets, as
     * that user (%u, MX_USER, run by) with its tool name (%0); a manager node that cannot be reached fails the job.
     */
    @Test
    void multiSystemToolRunsOnceOnItsManagerNodeForTheUser() throws Exception {
        // Device 71 is named by its address, so the manager node is a known system without a host
        // name.
        MxTestRepository.update("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (71, '127.0.0.1', 1, 'Server')");
        MxMSACommandTool tool = new MxMSACommandTool(new MxToolName("List Targets"), null);
        // %0 gives the tool name, %( %f%) repeats %f for each target, and %u and MX_USER both give
        // the user who ran the task: for alpha and beta this yields "List Targets for alpha beta
        // by mxadmin mxadmin".
        tool.setCommandLine("echo %0 for%( %f%) by %u $MX_USER");
        tool.setMsaManagerNode("127.0.0.1");
        final List targets = new ArrayList();
        for (String name : new String[] {"alpha", "beta"}) {
            MxNode node = new MxNode(new MxNodeName(name));
            // The GUIDs differ only in their last digit, taken from the list size: 0 for alpha,
            // then 1 for beta.
            node.setGUID(new MxGUID("0000ADDED0000000000000000000000" + targets.size()));
            targets.add(node);
        }
        MxRunnableMSACommandTask task = new MxRunnableMSACommandTask(tool) {
            public List getTargetObjects() { return targets; }
        };
        task.setName("List on loopback");
        task.setTargets(Arrays.asList(((MxNode) targets.get(0)).getObjectID(), ((MxNode) targets.get(1)).getObjectID()));
        task.setExecuteAsUser(System.getProperty("user.name"));
        // The transaction user mxadmin is who runs the task, separate from the account the command
        // executes as.
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));

        MxJob job = ended(TaskController.getDefaultController().runTool(admin, task));
        assertEquals(MxJobState_t.Values.COMPLETE, job.getState());
        assertEquals("mxadmin", job.getTaskRunBy());
        MxTargetStatus done = job.getTargetStatus("127.0.0.1");
        assertEquals(Arrays.asList("List Targets for alpha beta by mxadmin mxadmin"), Arrays.asList(done.getOutput().getStdOut()));

        tool.setMsaManagerNode("no-such-manager.invalid");
        // Clears the execution node chosen by the first run, so the second run has to resolve the
        // unreachable manager name, which fails the job.
        task.setExecutionNode(null);
        job = ended(TaskController.getDefaultController().runTool(admin, task));
        assertEquals(MxJobState_t.Values.FAILED, job.getState());
    }

    /**
     * Stop and Kill of a running job, asked through the job controller as the portal's links do, return while
     * the command still runs and its output connector waits for a line; the target ends Cancelled, or Killed.
     */
    @Test
    void stopAndKillOfARunningJobReturnAndEndTheTarget() throws Exception {
        MxSSACommandTool tool = new MxSSACommandTool(new MxToolName("Sleep"), null);
        tool.setCommandLine("echo started; sleep 30");
        MxNode node = new MxNode(new MxNodeName("loopback"));
        node.setGUID(new MxGUID("0000ADDED00000000000000000000001"));
        node.setHostName("127.0.0.1");
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));
        // The same scenario runs twice: stop first, then kill.
        for (final boolean kill : new boolean[] {false, true}) {
            MxRunnableSSACommandTask task = new OnNode(tool, node);
            task.setName("Sleep on loopback");
            task.setExecuteAsUser(System.getProperty("user.name"));
            final String jobID = MxJobManager.startJob(task);
            MxJob job = MxJobManager.getJobIfc(jobID).getJob();
            File out = new File("");
            // Waits up to 30 seconds, 100 ms per round, until the target's .out file in the OUTPUT
            // directory has content, meaning "started" has been written; File("") has length 0
            // until the real path is known.
            for (int i = 0; i < 300 && out.length() == 0; i++, Thread.sleep(100)) {
                MxTargetStatus t = job.getTargetStatus("127.0.0.1");
                out = t == null ? out : new File(MxPathProperty.getExpandedPath("OUTPUT"), MxTargetOutput.getFilenamePrefix(jobID, t.getNodeID()) + "out");
            }
            // cancelJob must return within 20 seconds although sleep 30 is still running;
            // assertTimeoutPreemptively runs it on another thread and aborts it at the limit.
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> MxJobController.getDefaultController().cancelJob(admin, jobID, kill));
            assertEquals(kill ? MxTargetState_t.KILLED : MxTargetState_t.CANCELLED, ended(jobID).getTargetStatus("127.0.0.1").getState());
        }
    }

    /**
     * Writes input to the command's stdin and closes it, so commands such as chpasswd see end of
     * input; the other streams go to this JVM's.
     */
    private static int run(String input, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().close();
        return p.waitFor();
    }

    /**
     * System.out is captured for the dispatch and restored even when it throws; the dispatcher
     * must return 0.
     */
    private static String dispatch(String... args) {
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(0, MxAuxillaryDispatcher.getInstance().dispatchCommand(args));
        } finally {
            System.setOut(oldOut);
        }
        return out.toString();
    }

    /**
     * mxagentconfig -a copies the CMS public key to the user's authorized keys through the agent, for two users
     * on the system by its name and by its address; -l lists the hosts of the agent's known hosts; -r removes both
     * entries that name the address ("localhost,127.0.0.1" and "127.0.0.1") and saves the file.
     */
    @Test
    void agentConfigAddsListsAndRemovesTheCmsKey() throws Exception {
        // useradd and userdel need root, so the test is skipped for other accounts.
        assumeTrue("root".equals(System.getProperty("user.name")), "adding a user needs root");
        String[][] users = {{"mxagentcfg", "127.0.0.1"}, {"mxagentcfg2", "localhost"}};
        // A fresh password for each run, from the nanosecond clock in hex.
        String pw = "Pw" + Long.toHexString(System.nanoTime());
        try {
            for (String[] u : users) {
                File home = new File(dir, u[0]);
                // -M creates no home; the home is made in the temp directory and given to the user
                // so the agent can create .ssh there.
                assertEquals(0, run("", "useradd", "-M", "-d", home.getPath(), "-s", "/bin/sh", u[0]));
                home.mkdirs();
                assertEquals(0, run("", "chown", u[0], home.getPath()));
                assertEquals(0, run(u[0] + ":" + pw + "\n", "chpasswd"));
                // One user is reached by the address and the other by the name, so both forms end
                // up in known hosts.
                dispatch("mxagentconfig", "-a", "-n", u[1], "-u", u[0], "-p", pw);
                String key = new String(Files.readAllBytes(Paths.get(MxKey_t.SSH_PUBLIC_KEY.getFilename()))).trim();
                // The key is appended to .ssh/authorized_keys2 in the user's home.
                assertTrue(new String(Files.readAllBytes(new File(home, ".ssh/authorized_keys2").toPath())).contains(key));
            }
            assertTrue(dispatch("mxagentconfig", "-l").lines().toList().containsAll(List.of("localhost", "127.0.0.1")));
            dispatch("mxagentconfig", "-r", "-n", "127.0.0.1");
            assertFalse(dispatch("mxagentconfig", "-l").contains("127.0.0.1"));
            File knownHosts = MxPathProperty.getExpandedFilePath("SSHTOOLS", "known_hosts");
            // The removal must also be saved to the known_hosts file on disk, not only left out of
            // the listing.
            assertFalse(new String(Files.readAllBytes(knownHosts.toPath())).contains("127.0.0.1"));
        } finally {
            // The users are deleted even when an assertion fails; the userdel exit codes are not
            // checked.
            for (String[] u : users) {
                run("", "userdel", u[0]);
            }
        }
    }
}
