package com.hp.mx.core.tools.reporting;

/**
 * A report, report category or report item could not be registered or found.
 */
public class MxReportException extends Exception {

    /**
     * ReportAPIs also wraps database errors here, passing only their message.
     */
    public MxReportException(String message) {
        super(message);
    }
}
