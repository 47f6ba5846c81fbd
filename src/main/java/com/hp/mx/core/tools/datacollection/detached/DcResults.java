package com.hp.mx.core.tools.datacollection.detached;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * What a detached collection of one node reports back to the server session that asked for it.
 * Errors: 0 ok, 1 timeout, 3 failed, 4 node deleted, 5 cannot connect, 9 no protocol.
 */
public class DcResults implements Serializable {
    /**
     * clear leaves this alone, so a reused object still reports to the same session.
     */
    private long sessionId = 0L;
    private String devName;
    private String devIpAddr;
    private int devKey;
    /**
     * Takes the codes listed on the class; 0 is the initial value.
     */
    private int error = 0;
    private long totalTime = 0L;
    private boolean attemptedWmiDc, attemptedHpuxWbemDc, attemptedLinuxWbemDc, attemptedHpuxDmiDc;
    /**
     * These three start null and return to null on clear, so readers must allow null.
     */
    private Vector userStorage;
    private Collection updateObjList;
    private Collection residualAttrList;

    /** Resets the node results; the session id stays. */
    public void clear() {
        // Every field except sessionId is reset here.
        devName = null;
        devIpAddr = null;
        devKey = 0;
        error = 0;
        totalTime = 0L;
        attemptedWmiDc = attemptedHpuxWbemDc = attemptedLinuxWbemDc = attemptedHpuxDmiDc = false;
        userStorage = null;
        updateObjList = null;
        residualAttrList = null;
    }

    public long getSessionId() { return sessionId; }
    public void setSessionId(long id) { sessionId = id; }
    public String getDevName() { return devName; }
    public void setDevName(String s) { devName = s; }
    public String getDevIpAddr() { return devIpAddr; }
    public void setDevIpAddr(String s) { devIpAddr = s; }
    public int getDevKey() { return devKey; }
    public void setDevKey(int k) { devKey = k; }
    public int getError() { return error; }
    public void setError(int e) { error = e; }
    public long getTotalTime() { return totalTime; }
    public void setTotalTime(long t) { totalTime = t; }
    public boolean getAttemptedWmiDc() { return attemptedWmiDc; }
    public void setAttemptedWmiDc(boolean b) { attemptedWmiDc = b; }
    public boolean getAttemptedHpuxWbemDc() { return attemptedHpuxWbemDc; }
    public void setAttemptedHpuxWbemDc(boolean b) { attemptedHpuxWbemDc = b; }
    public boolean getAttemptedLinuxWbemDc() { return attemptedLinuxWbemDc; }
    public void setAttemptedLinuxWbemDc(boolean b) { attemptedLinuxWbemDc = b; }
    public boolean getAttemptedHpuxDmiDc() { return attemptedHpuxDmiDc; }
    public void setAttemptedHpuxDmiDc(boolean b) { attemptedHpuxDmiDc = b; }
    /** Collected values (ParsedDetachedData) when the parameters asked for them, else null. */
    public Vector getUserStorage() { return userStorage; }
    /**
     * Stores the given Vector itself, not a copy.
     */
    public void setUserStorage(Vector v) { userStorage = v; }
    /** DcAttrUpdateObjEntry objects carrying values for server objects. */
    public Collection getUpdateObjList() { return updateObjList; }
    public void setUpdateObjList(Collection c) { updateObjList = c; }
    /** Names of the attributes that were not collected. */
    public Collection getResidualAttrList() { return residualAttrList; }
    public void setResidualAttrList(Collection c) { residualAttrList = c; }
}
