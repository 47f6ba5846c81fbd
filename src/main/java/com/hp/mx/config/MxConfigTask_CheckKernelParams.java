package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the kernel parameters if the checkkernelparams script is found.
 */
public class MxConfigTask_CheckKernelParams extends MxConfigurableTask {
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_CheckKernelParams.class);

    public static final String DESCRIPTION = "Check Kernel Parameters";

    /**
     * Runs the checkkernelparams script from the LBIN directory if it exists.
     * If the script is not found, it returns true.
     * @return true if the kernel parameters are fine or were not checked
     */
    public boolean checkConfig() throws MxConfigException {
        // Starts as true, so a missing script counts as a pass.
        boolean retval = true;
        try {
            File lbinPath = MxPathProperty
                    .getExpandedPath("LBIN");
            File checkKCParmsFile = new File(lbinPath, "checkkernelparams");
            // Check if file exists before executing
            if (checkKCParmsFile.exists()) {
                Runtime rt = Runtime.getRuntime();
                String command = checkKCParmsFile.getAbsolutePath();
                DEBUG.log("Executing : " + command);
                Process process = rt.exec(command);
                final BufferedReader[] stdin = new BufferedReader[2];
                stdin[0] = new BufferedReader(new InputStreamReader(process
                        .getInputStream()));
                stdin[1] = new BufferedReader(new InputStreamReader(process
                        .getErrorStream()));
                // Both streams are collected while the script runs, so it never waits on a full pipe.
                final List<String> outLines = new ArrayList<String>();
                final List<String> errLines = new ArrayList<String>();
                Thread errReader = new Thread() {
                    public void run() {
                        readLines(stdin[1], errLines);
                    }
                };
                errReader.start();
                readLines(stdin[0], outLines);
                // Waits for the script to finish before reading its exit code. The codes mean: 0
                // passes, 1 throws, 2 fails, and any other code is logged as a warning and fails.
                process.waitFor();
                errReader.join();
                int exitval = process.exitValue();
                switch (exitval) {
                    case 0:
                        retval = true;
                        break;
                    case 1:
                        // Throwing here skips the output logging below, so the script's messages
                        // for code 1 are not logged.
                        throw new MxConfigException(
                                "");
                    case 2:
                        retval = false;
                        break;
                    default:
                        myLogger.warn("WARNING: Unexpected exit code : "
                                + exitval);
                        retval = false;
                        break;
                }
                // Standard output is logged in full first, then standard error.
                for (String stdinLine : outLines) {
                    myLogger.info(stdinLine);
                }
                for (String stdinLine : errLines) {
                    myLogger.info(stdinLine);
                }
            } else {
                myLogger.info("Kernel parameters were not checked.");
            }
            return retval;
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
    }

    /**
     * will do nothing and return true since errors are picked up in
     * checkConfig (boolean)
     * @return true
     */
    public boolean configure() throws MxConfigException {
        return true;
    }

    private static void readLines(BufferedReader reader, List<String> lines) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            DEBUG.log("Could not read script output: " + e);
        }
    }

    public boolean unconfigure() throws MxConfigException {
        return true;
    }

    public boolean update() throws MxConfigException {
        // Nothing to update
        return configure();
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Reports whether the setup property file task is configured.
     */
    public boolean isConfigured() {
        // The result comes entirely from the setup property file task.
        final String METHOD_NAME = "isConfigured()";
        DEBUG.enter(METHOD_NAME);
        MxConfigTask_SetupPropertyFile setupProp = new MxConfigTask_SetupPropertyFile();
        DEBUG.exit(METHOD_NAME);
        return setupProp.isConfigured();
    }
}
