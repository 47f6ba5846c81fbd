/*
 * Starts and stops one daemon at a time, keyed by the simple class name. A pid file marks the
 * daemon as started, and the recorded process is checked to see whether it is still alive. A start
 * on a live process does nothing. A stop waits until the process has exited and then removes the
 * pid file. Every failure reaches the caller as an MxConfigException.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Starts and stops the daemons: each runs in a JVM of its own, started with
 * this JVM's options and class path, its output in LOG/&lt;name&gt;.out and its
 * process id in LOG/&lt;name&gt;.pid.
 */
public class MxRC {

    private static final MxTracer DEBUG = new MxTracer(MxRC.class);

    /** The management server. */
    public static final String SERVER = "com.hp.mx.startup.MxServer";
    /** The agent holding the SSH client service. */
    public static final String AGENT = "com.hp.mx.dtf.sshClient.MxSshAgent";

    public static void daemonAction(String action, String daemon) throws MxConfigException {
        DEBUG.log(action + " " + daemon);
        // The text after the last dot names the files: "com.hp.mx.startup.MxServer" gives
        // "MxServer", so LOG/MxServer.pid and LOG/MxServer.out.
        String name = daemon.substring(daemon.lastIndexOf('.') + 1);
        File pidFile = MxPathProperty.getExpandedFilePath("LOG", name + ".pid");
        try {
            // Empty when there is no pid file or its process is no longer alive, so a leftover pid
            // file of a dead daemon does not block a start.
            Optional running = runningProcess(pidFile);
            if ("start".equals(action)) {
                if (running.isPresent()) {
                    return;
                }
                List cmd = new ArrayList();
                cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
                // The child JVM gets the same JVM options as this one, such as heap settings and
                // system properties.
                cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
                cmd.add("-Dmx.base.dir=" + MxPathProperty.getExpandedPath("MX_BASE_DIR"));
                cmd.add("-cp");
                cmd.add(System.getProperty("java.class.path"));
                cmd.add(daemon);
                File out = MxPathProperty.getExpandedFilePath("LOG", name + ".out");
                ProcessBuilder pb = new ProcessBuilder(cmd);
                pb.redirectErrorStream(true);
                pb.redirectOutput(ProcessBuilder.Redirect.appendTo(out));
                pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                Process p = pb.start();
                // The pid is written only after start() succeeds, so a failed launch leaves no pid
                // file.
                Files.write(pidFile.toPath(), String.valueOf(p.pid()).getBytes());
            } else if ("stop".equals(action)) {
                if (running.isPresent()) {
                    ProcessHandle ph = (ProcessHandle) running.get();
                    ph.destroy();
                    // Blocks until the process has exited, so the pid file is removed only once
                    // the daemon is gone.
                    ph.onExit().get();
                }
                // Also runs when nothing is running, which clears a stale pid file.
                pidFile.delete();
            } else {
                throw new MxConfigException("Unknown daemon action: " + action);
            }
        } catch (MxConfigException e) {
            // Rethrown as is, so an unknown action is not wrapped a second time by the handler
            // below.
            throw e;
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
    }

    private static Optional runningProcess(File pidFile) throws Exception {
        if (!pidFile.exists()) {
            return Optional.empty();
        }
        // A pid file whose content is not a number throws NumberFormatException, which
        // daemonAction wraps in an MxConfigException.
        long pid = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath())).trim());
        return ProcessHandle.of(pid).filter(ProcessHandle::isAlive);
    }
}
