/*
 * Carries what a detached collector needs for one node and the holders it fills. It uses plain
 * getters and setters without checks. New instances start with no snapshot, CIM updates on, empty
 * item and update lists and null user storage.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * What a detached collector needs to collect one node: the node, its credentials, the attributes
 * (DcAttribute) to collect, and where values and object updates are handed back.
 */
public class CollectorControls implements Serializable {
    private int devKey;
    private String devName;
    private String devIpAddr;
    /**
     * -1 means no snapshot, the same default DcCoordinator uses.
     */
    private long snapShotId = -1;
    private boolean updateCimTables = true;
    private String wbemUser;
    private String wbemPw;
    private String wmiProxySvrIpAddr;
    /**
     * Stays null until set; DcCoordinator leaves it unset when the node access controller throws.
     */
    private List defaultWbemCredentials;
    /**
     * The item and update lists start empty rather than null, so a reader needs no null check
     * unless a setter passed null.
     */
    private Collection dcItemList = new Vector();
    /**
     * Unlike the two lists, this starts null; a collector has somewhere to put values only after
     * it is set.
     */
    private Vector userStorage;
    private Collection updateObjList = new Vector();

    public int getDevKey() { return devKey; }
    public void setDevKey(int k) { devKey = k; }
    public String getDevName() { return devName; }
    public void setDevName(String s) { devName = s; }
    public String getDevIpAddr() { return devIpAddr; }
    public void setDevIpAddr(String s) { devIpAddr = s; }
    public long getSnapShotId() { return snapShotId; }
    public void setSnapShotId(long id) { snapShotId = id; }
    public boolean getUpdateCimTables() { return updateCimTables; }
    public void setUpdateCimTables(boolean b) { updateCimTables = b; }
    public String getWbemUser() { return wbemUser; }
    public void setWbemUser(String s) { wbemUser = s; }
    public String getWbemPw() { return wbemPw; }
    public void setWbemPw(String s) { wbemPw = s; }
    public String getWmiProxySvrIpAddr() { return wmiProxySvrIpAddr; }
    public void setWmiProxySvrIpAddr(String s) { wmiProxySvrIpAddr = s; }
    /** MxDefaultCredential objects to try when the node's own credentials fail. */
    public List getDefaultWbemCredentials() { return defaultWbemCredentials; }
    public void setDefaultWbemCredentials(List l) { defaultWbemCredentials = l; }
    public Collection getDcItemList() { return dcItemList; }
    /**
     * Setters keep the collection given, not a copy, so both sides share it.
     */
    public void setDcItemList(Collection c) { dcItemList = c; }
    public Vector getUserStorage() { return userStorage; }
    public void setUserStorage(Vector v) { userStorage = v; }
    public Collection getUpdateObjList() { return updateObjList; }
    public void setUpdateObjList(Collection c) { updateObjList = c; }
}
