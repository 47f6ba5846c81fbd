/*
 * Manages tools through one process-wide instance over the object store's "tool" kind; every
 * lookup reads and deserializes the whole kind and matches by name or object id.
 * listToolsWithToolBoxes joins this with MxToolBoxManager: it turns toolbox ids into names and
 * keeps the tools that name any of them. All methods synchronize on this manager, which is a
 * different lock from the toolbox manager's.
 */
package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxObjectStore;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The tools, kept in the object store (kind "tool") under their names.
 */
public class MxToolManager {

    private static final String KIND = "tool";
    private static MxToolManager ourManager;

    private MxToolManager() {
    }

    public static synchronized MxToolManager getDefaultManager() {
        if (ourManager == null) {
            ourManager = new MxToolManager();
        }
        return ourManager;
    }

    public synchronized List list() throws Exception {
        return MxObjectStore.getAll(KIND);
    }

    public synchronized void add(MxTool tool) throws Exception {
        // Must run before put, since put deletes any row already stored under the same name.
        if (find(tool.getNameString()) != null) {
            throw new MxDuplicateObjectException();
        }
        // A GUID is assigned only when missing, so a tool that already has one keeps the id that
        // read() matches on.
        if (tool.getGUID() == null) {
            tool.setGUID(MxGUID.getNewInstance(tool));
        }
        MxObjectStore.put(KIND, tool.getNameString(), tool);
    }

    public synchronized void modify(MxTool tool) throws Exception {
        // Throws MxUndefinedToolException when no stored tool has this id; the stored copy
        // supplies the old name for a rename.
        MxTool old = read(tool.getObjectID());
        if (!old.getNameString().equals(tool.getNameString())) {
            // On a rename the row under the old name is removed first, then the tool is written
            // under its new name.
            MxObjectStore.remove(KIND, old.getNameString());
        }
        MxObjectStore.put(KIND, tool.getNameString(), tool);
    }

    public synchronized void remove(MxObjectID id) throws Exception {
        MxObjectStore.remove(KIND, read(id).getNameString());
    }

    public synchronized MxTool read(MxObjectID id) throws Exception {
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxTool t = (MxTool) i.next();
            if (id.equals(t.getObjectID())) {
                return t;
            }
        }
        throw new MxUndefinedToolException(String.valueOf(id));
    }

    public synchronized MxTool find(String name) throws Exception {
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxTool t = (MxTool) i.next();
            if (name.equals(t.getNameString())) {
                return t;
            }
        }
        return null;
    }

    /** The tools in any of the toolboxes of those ids. */
    public synchronized List listToolsWithToolBoxes(List toolBoxIDs) throws Exception {
        // Tools refer to their toolboxes by name, so the ids are resolved to names first.
        List names = MxToolBoxManager.getDefaultManager().getNames(toolBoxIDs);
        List tools = new ArrayList();
        for (Iterator i = list().iterator(); i.hasNext();) {
            MxTool t = (MxTool) i.next();
            // A tool is kept when any of its toolbox names is in the list: names [A] and toolboxes
            // [B, A] match, while an empty id list keeps no tools.
            if (!java.util.Collections.disjoint(names, Arrays.asList(t.getToolBoxes()))) {
                tools.add(t);
            }
        }
        return tools;
    }
}
