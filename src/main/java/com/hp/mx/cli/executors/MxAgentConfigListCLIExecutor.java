package com.hp.mx.cli.executors;

import com.hp.mx.config.MxAgentConfig;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Lists the agents this CMS is registered with (mxagentconfig -l).
 */
public class MxAgentConfigListCLIExecutor extends MxAgentConfigCLIExecutor {
    private static final String TRACER_NAME = "MxAgentConfigListCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        super.execute();
        String[] agents = new MxAgentConfig().listAgents();
        // A null list prints nothing, the same as an empty one.
        if (null != agents) {
            for (int i = 0; i < agents.length; i++) {
                myOutPrintWriter.println(agents[i]);
            }
        }
        // Flushed so the buffered lines reach the output now.
        myOutPrintWriter.flush();
        DEBUG.exit(METHOD_NAME);
    }
}
