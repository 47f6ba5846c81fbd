package com.hp.mx.cli.executors;

import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.core.client.MxSessionClientImpl;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Base of the executors that work through the management server: execute() opens the session
 * (over RMI, as the user running the command) that getSessionClient() then returns.
 */
public abstract class MxCoreCLIExecutor extends MxCLIExecutor {
    private static final String TRACER_NAME = "MxCoreCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /** Name of the session's user, set by execute(). */
    protected String myCurrentUserName;

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        // Subclasses call super.execute() first, so the session is open before they use
        // getSessionClient().
        MxSessionClientImpl session = MxServiceFacade.getSessionClient();
        // The user name is read once here and kept for the subclasses.
        myCurrentUserName = session.getSessionUserName();
        DEBUG.log("session user: " + myCurrentUserName);
        DEBUG.exit(METHOD_NAME);
    }

    /** The session opened by execute(). */
    public MxSessionClientImpl getSessionClient() {
        return MxServiceFacade.getOpenSessionClient();
    }
}
