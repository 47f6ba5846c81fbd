/*
 * Lazily creates one shared manager and forwards template reads and writes to MxObjectStore under
 * one kind key. A lookup by name scans the full template list. Removal looks the template up
 * first, so unknown or non-deletable names are left in place without an error.
 */
package com.hp.mx.core.taskmanager;

import java.util.Iterator;
import java.util.List;

/**
 * The named time filter templates, kept in the object store (kind "timefilter").
 */
public class TimeFilterManager {

    private static final String KIND = "timefilter";
    private static TimeFilterManager ourManager;

    private TimeFilterManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized TimeFilterManager getDefaultManager() {
        if (ourManager == null) {
            ourManager = new TimeFilterManager();
        }
        return ourManager;
    }

    public List getTemplateList() throws Exception {
        return MxObjectStore.getAll(KIND);
    }

    /** The template of that name, or null when there is none. */
    public TimeFilter getTemplate(String name) throws Exception {
        for (Iterator i = getTemplateList().iterator(); i.hasNext();) {
            TimeFilter f = (TimeFilter) i.next();
            // The first template whose name equals the argument is returned.
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public void addTemplate(TimeFilter filter) throws Exception {
        MxObjectStore.put(KIND, filter.getName(), filter);
    }

    public void removeTemplate(String name) throws Exception {
        TimeFilter f = getTemplate(name);
        // Checks for null before asking isDeletable; a refused removal is silent.
        if (f != null && f.isDeletable()) {
            MxObjectStore.remove(KIND, name);
        }
    }
}
