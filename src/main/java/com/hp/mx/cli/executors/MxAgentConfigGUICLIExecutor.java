/*
 * Prompts for the systems to register with, a user name and a password, then calls
 * MxAgentConfig.add once per system and prints one success or failure line for each. Input comes
 * from the Console when one is attached. Otherwise the prompt is printed to myOutPrintWriter and
 * the answer is read from standard input.
 */
package com.hp.mx.cli.executors;

import com.hp.mx.config.MxAgentConfig;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The interactive form of mxagentconfig (-g, or no operation): asks for the systems, the user and
 * the password on the terminal and registers the CMS with each system, as -a does.
 */
public class MxAgentConfigGUICLIExecutor extends MxAgentConfigCLIExecutor {
    private static final String TRACER_NAME = "MxAgentConfigGUICLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Created on first use and then kept, so input that one prompt has already buffered is still
     * there for the next prompt.
     */
    private BufferedReader myIn;

    /**
     * Returns null at end of input, or when readPassword gives null, and execute treats that as a
     * cancel. Passing the prompt as a "%s" argument keeps any '%' in it from being read as a
     * format.
     */
    private String ask(String prompt, boolean secret) throws IOException {
        Console console = System.console();
        if (null != console) {
            if (secret) {
                char[] pw = console.readPassword("%s", prompt);
                return (null == pw) ? null : new String(pw);
            }
            return console.readLine("%s", prompt);
        }
        myOutPrintWriter.print(prompt);
        myOutPrintWriter.flush();
        if (null == myIn) {
            myIn = new BufferedReader(new InputStreamReader(System.in));
        }
        return myIn.readLine();
    }

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        super.execute();
        try {
            String hosts = ask("Systems to register with (separated by spaces): ", false);
            // Each prompt is asked only if the one before it got an answer, so end of input at any
            // point skips the rest and returns below without registering anything.
            String user = (null == hosts) ? null : ask("User name on those systems: ", false);
            String password = (null == user) ? null : ask("Password: ", true);
            if (null == password) {
                DEBUG.exit(METHOD_NAME);
                return;
            }
            // Trimming first keeps a leading blank from giving an empty first element. An
            // all-blank answer still splits to a single element of length 0, which the check below
            // skips.
            String[] hostList = hosts.trim().split("\\s+");
            MxAgentConfig config = new MxAgentConfig();
            for (int i = 0; i < hostList.length; i++) {
                if (0 == hostList[i].length()) {
                    continue;
                }
                // A failure on one system is reported and the loop goes on to the next system.
                try {
                    config.add(hostList[i], user.trim(), password);
                    myOutPrintWriter.println("Successfully registered as an agent to "
                                             + MxGetHostName.getHostname(hostList[i]));
                } catch (Exception e) {
                    myOutPrintWriter.println("Failed to register as an agent to "
                                             + MxGetHostName.getHostname(hostList[i]));
                    myOutPrintWriter.println("ERROR:   " + e.getLocalizedMessage());
                }
            }
        } catch (IOException e) {
            DEBUG.exception(e);
        }
        myOutPrintWriter.flush();
        DEBUG.exit(METHOD_NAME);
    }
}
