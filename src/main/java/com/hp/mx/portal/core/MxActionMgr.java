package com.hp.mx.portal.core;

import java.util.HashMap;

/**
 * The portal's own actions (pages that are not tools), found by id; STARTUP_PAGE is the home page
 * (application bean).
 */
public class MxActionMgr
{
    /**
     * Keyed by action id. Adding an action with an id already present replaces the earlier action.
     */
    private final HashMap myActions = new HashMap();

    public MxActionMgr()
    {
        add(new MxAction("STARTUP_PAGE", "Home", "/mxportal/home/MxHome.jsp", false));
        add(new MxAction("DEVICE_PAGE", "System Page", "/mxportal/DevicePage/devicepage.jsp", true));
    }

    /**
     * Synchronized because one manager serves every request as the application bean.
     */
    public synchronized void add(MxAction action) { myActions.put(action.getId(), action); }

    public synchronized MxAction getById(String id) { return (MxAction) myActions.get(id); }
}
