package com.hp.mx.core.tools.identification;

import com.hp.mx.core.tools.datacollection.collectors.CollectorException;

/**
 * A WBEM connection that could not be made. Error code -3 means the system did not answer at all
 * (no other credential is worth trying); -1 any other failure.
 */
public class MxCollectorConnectionFailedException extends CollectorException
{
    /**
     * Chosen by MxWBEMConnect.determineConnectionPort when the failure message contains "might be
     * down".
     */
    public static final int ERR_NO_ANSWER = -3;
    public static final int ERR_FAILED = -1;
    private int errCode;

    public MxCollectorConnectionFailedException(String msg, int errCode)
    {
        super(msg);
        this.errCode = errCode;
    }

    public int getErrCode() { return errCode; }
}
