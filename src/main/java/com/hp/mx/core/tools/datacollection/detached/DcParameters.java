/*
 * Carries one node's collection request as a plain serializable bean. Each field has a getter and
 * a setter, and clear returns every field to the value its initializer gives, so one instance can
 * be reused for the next node. snapShotId starts at -1, and the item list and controls start as
 * fresh empty objects rather than null.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * What the server asks a detached collector process to collect for one node: the node, the
 * protocol, the attribute names and the collector controls.
 */
public class DcParameters implements Serializable {
    /**
     * Starts, and is reset by clear, at -1 until a snapshot id is set.
     */
    private long snapShotId = -1;
    private boolean historicalFlag = false;
    private String devName;
    private String devIpAddr;
    private int devKey;
    private boolean collectWmi, collectWbemOnHpux, collectWbemOnLinux, collectHpuxDmi;
    private boolean returnDataValues = false;
    private Collection dcItemList = new Vector();
    private CollectorControls dcControls = new CollectorControls();

    public void clear() {
        snapShotId = -1;
        historicalFlag = false;
        devName = null;
        devIpAddr = null;
        devKey = 0;
        collectWmi = collectWbemOnHpux = collectWbemOnLinux = collectHpuxDmi = false;
        returnDataValues = false;
        // A new Vector and a new controls object replace the old ones instead of emptying them. A
        // collection passed in earlier with setDcItemList, or handed out by getDcItemList, keeps
        // its contents and is no longer tied to this object.
        dcItemList = new Vector();
        dcControls = new CollectorControls();
    }

    public long getSnapShotId() { return snapShotId; }
    public void setSnapShotId(long id) { snapShotId = id; }
    public boolean getHistoricalFlag() { return historicalFlag; }
    public void setHistoricalFlag(boolean b) { historicalFlag = b; }
    public String getDevName() { return devName; }
    public void setDevName(String s) { devName = s; }
    public String getDevIpAddr() { return devIpAddr; }
    public void setDevIpAddr(String s) { devIpAddr = s; }
    public int getDevKey() { return devKey; }
    public void setDevKey(int k) { devKey = k; }
    public boolean getCollectWmi() { return collectWmi; }
    public void setCollectWmi(boolean b) { collectWmi = b; }
    public boolean getCollectWbemOnHpux() { return collectWbemOnHpux; }
    public void setCollectWbemOnHpux(boolean b) { collectWbemOnHpux = b; }
    public boolean getCollectWbemOnLinux() { return collectWbemOnLinux; }
    public void setCollectWbemOnLinux(boolean b) { collectWbemOnLinux = b; }
    public boolean getCollectHpuxDmi() { return collectHpuxDmi; }
    public void setCollectHpuxDmi(boolean b) { collectHpuxDmi = b; }
    public boolean getReturnDataValues() { return returnDataValues; }
    public void setReturnDataValues(boolean b) { returnDataValues = b; }
    /** Attribute names (Strings) to collect. */
    public Collection getDcItemList() { return dcItemList; }
    /**
     * Stores the caller's collection itself, so later changes the caller makes to it show up here.
     */
    public void setDcItemList(Collection c) { dcItemList = c; }
    public CollectorControls getDcControls() { return dcControls; }
    public void setDcControls(CollectorControls c) { dcControls = c; }
}
