/*
 * Starts one separate Java process per name, running DetachedCollectorService with the name and a
 * millisecond start time as its last two arguments, and finds it over RMI as "DetachedRO" + name +
 * time. Two maps keyed by name hold that start time and the Process, and every read or write of
 * them holds the class lock. getDcProcess tries the recorded binding first. If that binding is not
 * answering but the process is still alive, it waits for the binding; otherwise it starts a new
 * process and waits for that one. A shutdown hook, added at most once, destroys every process
 * still recorded.
 */
package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.tools.datacollection.detached.DetachedCollectorService;
import com.hp.mx.core.tools.datacollection.detached.DetachedDataCollectionProcessIfc;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts the detached data collector JVMs (DetachedCollectorService) and finds them in the RMI
 * registry. Each is bound as "DetachedRO" + its name ("-WBEM") + its start time.
 */
public class DcUtility {
    private static final MxTracer dbg = new MxTracer("DcUtility");
    public static final String WBEM_RO_NAME = "-WBEM";
    /** name -> start time (String) of the processes started by this server */
    private static final Map ourStartTimes = new HashMap();
    /**
     * Name to the Process started for it; it tells a process that is slow to bind from one that is
     * gone, and it is the list the shutdown hook destroys.
     */
    private static final Map ourProcesses = new HashMap();
    /**
     * Set once the hook is registered, so that later restarts of a process do not add more hooks.
     */
    private static boolean ourHookAdded = false;

    /** Starts the detached collector process of each detached protocol. */
    public static void startAllDcJVMs() {
        // The returned start time is not needed here, because getDcProcess reads it back from
        // ourStartTimes.
        startDcJVM(WBEM_RO_NAME);
    }

    /** @return whether session requests must be signed with the CMS key */
    public static boolean getAuthenticationFlag() {
        return MxAuthenticate.isAuthenticationEnabled();
    }

    /** Forgets the process whose name plus start time is roNameAndTime. */
    public static synchronized void clear(String roNameAndTime) {
        // Key plus value rebuilds the binding suffix, e.g. "-WBEM" and "12345" give "-WBEM12345".
        // Removing through the iterator drops the name from both maps, so the next getDcProcess
        // starts a new process.
        for (Iterator i = ourStartTimes.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (roNameAndTime != null && roNameAndTime.equals("" + e.getKey() + e.getValue())) {
                ourProcesses.remove(e.getKey());
                i.remove();
            }
        }
    }

    /**
     * @return the detached process of that name, started (and waited for, up to a minute) when it
     * is not running; null when it cannot be had.
     */
    public static synchronized DetachedDataCollectionProcessIfc getDcProcess(String roName) {
        String time = (String) ourStartTimes.get(roName);
        if (time != null) {
            try {
                return (DetachedDataCollectionProcessIfc) MxRMIUtil.getIfc("DetachedRO" + roName + time);
            } catch (Exception e) {
                // The lookup failed. A process that is still running may simply not have bound
                // yet, so the code waits for it instead of starting a second one.
                Process p = (Process) ourProcesses.get(roName);
                if (p != null && p.isAlive()) {
                    return lookup(roName, time);
                }
                dbg.log(10, "detached process" + roName + " is gone: " + e);
            }
        }
        // There is no record, or the process is gone. The new time overwrites the old one in both
        // maps, so the old binding name is no longer asked for.
        time = startDcJVM(roName);
        return (time == null) ? null : lookup(roName, time);
    }

    private static DetachedDataCollectionProcessIfc lookup(String roName, String time) {
        try {
            // Unlike the plain lookup in getDcProcess, this call passes null and 60, which is used
            // for a process that may still be starting.
            return (DetachedDataCollectionProcessIfc) MxRMIUtil.getIfc("DetachedRO" + roName + time, null, 60);
        } catch (Exception e) {
            dbg.log(1, "detached process" + roName + " not bound: " + e);
            return null;
        }
    }

    private static synchronized String startDcJVM(String roName) {
        // The time is unique per start and becomes both the binding suffix and the child's last
        // argument, so the child binds under the name looked up here.
        String time = String.valueOf(System.currentTimeMillis());
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Xmx" + GlobalSettings.getProperty("DataCollectionDetachedMemSize", "600") + "m");
        cmd.add("--add-exports");
        cmd.add("java.base/sun.net=ALL-UNNAMED");
        cmd.add("-Djava.security.manager=allow");
        cmd.add("-Djava.security.policy=" + MxPathProperty.getExpandedFilePath("CONFIG", "dcsecurity.policy").getAbsolutePath());
        cmd.add("-Dmx.base.dir=" + MxPathProperty.getExpandedPath("MX_BASE_DIR").getAbsolutePath());
        cmd.add("-cp");
        // The child gets this JVM's class path, so DetachedCollectorService and everything it
        // loads resolve the same way.
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(DetachedCollectorService.class.getName());
        cmd.add(roName);
        cmd.add(time);
        try {
            File log = MxPathProperty.getExpandedFilePath("LOG", "DetachedRO" + roName + ".log");
            log.getParentFile().mkdirs();
            // Output is appended and stderr is merged into it, so a restarted process adds to the
            // same log.
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log));
            Process p = pb.start();
            // Both maps are updated only after start succeeds; on any failure the method returns
            // null and getDcProcess returns null.
            ourProcesses.put(roName, p);
            ourStartTimes.put(roName, time);
            if (!ourHookAdded) {
                ourHookAdded = true;
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        // The maps are guarded by the class lock that the static synchronized
                        // methods take, so the hook takes the same lock.
                        synchronized (DcUtility.class) {
                            for (Iterator i = ourProcesses.values().iterator(); i.hasNext();)
                                ((Process) i.next()).destroy();
                        }
                    }
                });
            }
            dbg.log(10, "started detached collector" + roName + " " + time);
            return time;
        } catch (Exception e) {
            dbg.log(1, "cannot start detached collector" + roName + ": " + e);
            return null;
        }
    }
}
