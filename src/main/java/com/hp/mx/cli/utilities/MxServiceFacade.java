package com.hp.mx.cli.utilities;

import com.hp.mx.cli.exceptions.MxRemoteException;
import com.hp.mx.core.client.MxSessionClientImpl;
import com.hp.mx.core.daemon.MxSessionManagerIfc;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * The services a command runs with: its output and error writers and, once a command asks for
 * it, the session with the management server (reached over RMI through the server's session
 * manager, as the user running the command). The session is shared by every facade of the
 * process; shutdown() ends it and flushes the writers.
 */
public class MxServiceFacade {
    private static final String TRACER_NAME = "MxServiceFacade";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Static, so one session is shared by every facade in the process.
     */
    private static MxSessionClientImpl ourSessionClient;

    /**
     * Autoflush is on, so each println reaches the stream at once.
     */
    private final PrintWriter myOutPrintWriter = new PrintWriter(System.out, true);
    private final PrintWriter myErrPrintWriter = new PrintWriter(System.err, true);

    public PrintWriter getOutPrintWriter() {
        return myOutPrintWriter;
    }

    public PrintWriter getErrPrintWriter() {
        return myErrPrintWriter;
    }

    /**
     * The session with the server, opened on the first call.
     * @exception MxRemoteException if the server cannot be reached
     */
    public static synchronized MxSessionClientImpl getSessionClient() throws MxException {
        final String METHOD_NAME = "getSessionClient()";
        // A failed open leaves this null, so the next call tries again.
        if (null == ourSessionClient) {
            DEBUG.enter(METHOD_NAME);
            try {
                MxSessionManagerIfc manager =
                    MxUtility.getSessionMgrIfc(System.getProperty("user.name"), Locale.getDefault());
                ourSessionClient = new MxSessionClientImpl(manager);
            } catch (Exception e) {
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                // String.valueOf turns a null message into "null" instead of failing.
                throw new MxRemoteException(String.valueOf(e.getMessage()));
            }
            DEBUG.exit(METHOD_NAME);
        }
        return ourSessionClient;
    }

    /** The open session, or null when none was opened. */
    public static synchronized MxSessionClientImpl getOpenSessionClient() {
        return ourSessionClient;
    }

    /**
     * Closes the shared session for every facade. A later getSessionClient opens a new one.
     */
    public void shutdown() {
        synchronized (MxServiceFacade.class) {
            if (null != ourSessionClient) {
                ourSessionClient.close();
                ourSessionClient = null;
            }
        }
        // The writers are flushed outside the lock; they belong to this facade only.
        myOutPrintWriter.flush();
        myErrPrintWriter.flush();
    }
}
