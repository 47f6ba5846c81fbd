package com.hp.mx.cli.executors;

import com.hp.mx.core.client.MxQueryClient;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Base of the mxquery executors: holds the query name (-e) and the query client.
 */
public abstract class MxQueryCLIExecutor extends MxCoreCLIExecutor {
    private static final String TRACER_NAME = "MxQueryCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    protected String myQueryName;
    protected MxQueryClient myClient;

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        // The session must be open before the query client is taken from it.
        super.execute();
        myClient = getSessionClient().getQueryClient();
        DEBUG.exit(METHOD_NAME);
    }

    public void validate() throws MxException {
        // -e is required; without it the command stops before execute() runs.
        checkVariableSet(myQueryName, true, 'e');
    }

    protected void setQueryName(String name) {
        myQueryName = name;
    }
}
