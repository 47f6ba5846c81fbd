package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventSupport;
import com.hp.mx.core.logmanager.MxLog;
import com.hp.mx.core.logmanager.MxLogAction_t;
import com.hp.mx.core.logmanager.MxLogLevel_t;
import com.hp.mx.core.logmanager.MxLogResult_t;
import com.hp.mx.core.logmanager.MxLogSessionClientImpl;
import com.hp.mx.core.logmanager.MxLogType_t;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Base of the server-side controllers: the singletons that check each request's transaction
 * with the session manager, do the work through the managers, write the audit log and tell
 * their listeners about changed objects.
 */
public abstract class MxController implements MxEventListener {
    private static final String TRACER_NAME = "MxController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    protected MxSessionManager mySessionManager;
    /**
     * Each controller keeps its own listeners.
     */
    protected MxEventSupport myEventDispatcher = new MxEventSupport();

    protected MxController() {
        // Fetched at construction; subclasses use it to verify and update the session of each
        // request.
        mySessionManager = MxSessionManager.getDefaultManager();
    }

    public void addListener(MxEventListener listener) {
        myEventDispatcher.addListener(listener);
    }

    public void removeListener(MxEventListener listener) {
        myEventDispatcher.removeListener(listener);
    }

    /** Events of the managers the controller listens to; none by default. */
    public void processEvent(MxEvent event) {
    }

    /**
     * Checks a request parameter; a null one is a programming error of the caller.
     */
    protected void verifyParameter(Object parameter, String methodName, int position, String className) {
        // Unchecked and traced before it is thrown, e.g. "addAlert: parameter 1 (AlertObject) is
        // null".
        if (null == parameter) {
            IllegalArgumentException e = new IllegalArgumentException(
                methodName + ": parameter " + position + " (" + className + ") is null");
            DEBUG.exception(e);
            throw e;
        }
    }

    /** A log entry of the action on the object type, filled in as the request goes on. */
    protected MxLog createDefaultLogObject(MxLogAction_t action, MxLogType_t type) {
        return new MxLog(null, action, type, "");
    }

    /**
     * The transaction is not used in writing the entry, here or in logFailedResult.
     */
    protected void logSuccessfulResult(MxLog logObject, MxTransaction transaction) {
        logObject.setLogResult(MxLogResult_t.MX_SUCCESS);
        logObject.setLogLevel(MxLogLevel_t.MX_NOTE);
        writeLog(logObject);
    }

    protected void logFailedResult(MxLog logObject, MxTransaction transaction, Exception e,
                                   String methodName) {
        DEBUG.log(methodName + " failed: " + e);
        logObject.setLogResult(MxLogResult_t.MX_FAILURE);
        logObject.setLogLevel(MxLogLevel_t.MX_WARNING);
        writeLog(logObject);
    }

    private void writeLog(MxLog logObject) {
        try {
            // A new log client serves each entry. A failed write is only traced, so logging never
            // fails the request.
            new MxLogSessionClientImpl(false, 3).addLogEntry(logObject);
        } catch (Exception e) {
            DEBUG.exception(e);
        }
    }
}
