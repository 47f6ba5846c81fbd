/*
 * Manages toolboxes through one process-wide instance that keeps no copy of its own: every lookup
 * reads the whole "toolbox" kind from the object store and matches by name or by object id.
 * Because the store is keyed by name, add rejects a taken name and modify rejects renaming onto
 * one, and a rename writes the new row before it removes the old one. All methods synchronize on
 * the manager, so the check and the write made by one call are never interleaved with another
 * call.
 */
package com.hp.mx.core.toolboxmanager;

import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxObjectStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The toolboxes, kept in the object store (kind "toolbox") under their names.
 */
public class MxToolBoxManager {

    private static final String KIND = "toolbox";
    private static MxToolBoxManager ourManager;

    private MxToolBoxManager() {
    }

    public static synchronized MxToolBoxManager getDefaultManager() {
        if (ourManager == null) {
            ourManager = new MxToolBoxManager();
        }
        return ourManager;
    }

    public synchronized List list() throws Exception {
        return MxObjectStore.getAll(KIND);
    }

    public synchronized void add(MxToolBox box) throws Exception {
        // Must run before put, since put deletes any row already stored under the same name.
        if (find(box.getNameString()) != null) {
            throw new MxDuplicateObjectException();
        }
        // A GUID is assigned only when missing, so a toolbox that already has one keeps the id
        // that read() matches on.
        if (box.getGUID() == null) {
            box.setGUID(MxGUID.getNewInstance(box));
        }
        MxObjectStore.put(KIND, box.getNameString(), box);
    }

    public synchronized void modify(MxToolBox box) throws Exception {
        // The stored copy gives the old name; MxUndefinedToolBoxException is thrown when no
        // toolbox has this id.
        MxToolBox old = read(box.getObjectID());
        boolean renamed = !old.getNameString().equals(box.getNameString());
        if (renamed && find(box.getNameString()) != null) {
            throw new MxDuplicateObjectException();
        }
        // The new row is written before the old one is removed, so a failure between the two
        // leaves both names stored rather than neither.
        MxObjectStore.put(KIND, box.getNameString(), box);
        if (renamed) {
            MxObjectStore.remove(KIND, old.getNameString());
        }
    }

    public synchronized void remove(MxObjectID id) throws Exception {
        MxObjectStore.remove(KIND, read(id).getNameString());
    }

    /** The toolbox of that id (by GUID or name). */
    public synchronized MxToolBox read(MxObjectID id) throws Exception {
        // Each call deserializes every toolbox and returns the first in name order whose object id
        // equals id.
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxToolBox b = (MxToolBox) i.next();
            if (id.equals(b.getObjectID())) {
                return b;
            }
        }
        throw new MxUndefinedToolBoxException(String.valueOf(id));
    }

    public synchronized MxToolBox find(String name) throws Exception {
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxToolBox b = (MxToolBox) i.next();
            if (name.equals(b.getNameString())) {
                return b;
            }
        }
        return null;
    }

    /** The names of the toolboxes of those ids. */
    public synchronized List getNames(List ids) throws Exception {
        List names = new ArrayList();
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxToolBox b = (MxToolBox) i.next();
            // An id that matches no toolbox adds no name; the names come out in the name order of
            // list().
            if (ids.contains(b.getObjectID())) {
                names.add(b.getNameString());
            }
        }
        return names;
    }
}
