/*
 * Keeps the selected MxObj entries in the order they were added, with no two equal ones, and
 * builds typed sub-lists and a title summary from them. add keeps entries unique through
 * MxObj.equals, which compares type and guid. getFiltered copies the matching entries into a new
 * list that shares the same objects, and getNodeCountStringEx counts NODE and LIST entries through
 * it.
 */
package com.hp.mx.portal.core;

import com.hp.mx.portal.ui.MxLoginBean;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list of selected objects (MxObj).
 */
public class MxObjList implements java.io.Serializable
{
    private final ArrayList myList = new ArrayList();

    public int size() { return myList.size(); }

    public MxObj get(int i) { return (MxObj) myList.get(i); }

    public void add(MxObj obj) { if (!myList.contains(obj)) myList.add(obj); }

    public boolean remove(MxObj obj) { return myList.remove(obj); }

    public void clear() { myList.clear(); }

    public ListIterator listIterator() { return myList.listIterator(); }

    /** @return the objects of the type */
    public MxObjList getFiltered(int type)
    {
        MxObjList list = new MxObjList();
        for (int i = 0; i < size(); i++) {
            if (get(i).getType() == type) list.add(get(i));
        }
        return list;
    }

    /** @return a summary of the selection such as "3 systems" for the window's title */
    public String getNodeCountStringEx(String szWinId, MxLoginBean loginBean)
    {
        int nodes = getFiltered(MxObj.NODE).size();
        int lists = getFiltered(MxObj.LIST).size();
        StringBuffer sb = new StringBuffer();
        if (nodes > 0) sb.append(nodes).append(nodes == 1 ? " system" : " systems");
        // With 3 systems and 1 list the result is "3 systems, 1 list"; with 0 systems and 2 lists
        // it is "2 lists"; with neither it is empty.
        if (lists > 0) sb.append(sb.length() > 0 ? ", " : "").append(lists).append(lists == 1 ? " list" : " lists");
        return sb.toString();
    }
}
