package com.hp.mx.portal.core;

import com.hp.mx.core.nodemanager.MxNode;

/**
 * The user's current selections of systems, lists and events (held by the login bean), and the
 * state of a context launch (the portal opened with systems and a tool named in its URL).
 */
public class MxObjSelections
{
    /**
     * Every access below synchronizes on this object, except getObjList, which hands out this live
     * list itself.
     */
    private final MxObjList myList = new MxObjList();
    private boolean myContextLaunching;
    private String myUrlQuery;
    private MxAction mySelectedAction;

    public synchronized void clear() { myList.clear(); }

    public synchronized void clearByType(int type)
    {
        // keep holds the objects of the given type. Removing them leaves only the other types.
        MxObjList keep = myList.getFiltered(type);
        for (int i = 0; i < keep.size(); i++) myList.remove(keep.get(i));
    }

    public synchronized void addNode(MxNode node) { myList.add(new MxObj(node)); }

    public synchronized void addQuery(int viewId) { myList.add(new MxObj(MxObj.LIST, String.valueOf(viewId))); }

    public synchronized void addObjList(MxObjList list)
    {
        for (int i = 0; i < list.size(); i++) myList.add(list.get(i));
    }

    /**
     * The match is by type and guid, so any MxNode of the same system removes it.
     */
    public synchronized void removeNode(MxNode node) { myList.remove(new MxObj(node)); }

    /** Removes the system and the selected events of it. */
    public synchronized void removeNodeAndEvents(MxNode node)
    {
        removeNode(node);
        // Clears every selected event, not just the events of this system.
        clearByType(MxObj.EVENT);
    }

    public synchronized MxObjList getByType(int type) { return myList.getFiltered(type); }

    public synchronized MxObjList getNodes() { return myList.getFiltered(MxObj.NODE); }

    /**
     * Returns the live list, so changes made through it bypass this object's lock.
     */
    public MxObjList getObjList() { return myList; }

    /** @return the selected lists, which the list pages mark as chosen */
    public MxObjList getQueryContext() { return getByType(MxObj.LIST); }

    public boolean isContextLaunching() { return myContextLaunching; }

    /**
     * Clearing the flag does not reset the stored query or action.
     */
    public void setContextLaunching(boolean b) { myContextLaunching = b; }

    /** Starts a context launch: the URL's query string and the tool it asks for (or null). */
    public void setContextLaunch(String urlQuery, MxAction action)
    {
        myUrlQuery = urlQuery;
        mySelectedAction = action;
        // The flag is set last, after the query and action it refers to are stored.
        myContextLaunching = true;
    }

    public MxAction getSelectedAction() { return mySelectedAction; }

    public String getUrlQuery() { return myUrlQuery; }
}
