package com.hp.mx.core.querymanager;

import com.hp.mx.utilities.DebugOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The displayable form of a saved query, kept in a cache keyed by the query id. A view is open
 * while at least one table model shows it.
 */
public class View {
    /**
     * A TreeMap keyed by Integer id, so getViews lists views in ascending id order; only static
     * synchronized methods touch it.
     */
    private static Map ourViews = new TreeMap();

    private Query myQuery;
    private int myOpenCount = 0;

    private View(Query query) {
        myQuery = query;
    }

    /** Loads every stored query into the view cache. */
    public static synchronized void initializeCache() {
        // Every view is replaced by a new View whose open count is zero.
        ourViews.clear();
        Iterator iter = Query.getAllQueries().iterator();
        while (iter.hasNext()) {
            Query q = (Query) iter.next();
            ourViews.put(new Integer(q.getId()), new View(q));
        }
        DebugOutput.log(Query.viewDebug, 5, "View cache holds " + ourViews.size() + " views");
    }

    /** Returns the view of the query with that id, or null. */
    public static synchronized View getView(int id) {
        View view = (View) ourViews.get(new Integer(id));
        // A miss loads the stored query and caches its view; an unknown id caches nothing and
        // returns null.
        if (view == null) {
            Query q = Query.getQuery(id);
            if (q != null) {
                view = new View(q);
                ourViews.put(new Integer(id), view);
            }
        }
        return view;
    }

    /** Every cached view, in id order. */
    public static synchronized List getViews() {
        return new ArrayList(ourViews.values());
    }

    static synchronized void addView(Query q) {
        // Replaces any view already cached under that id.
        ourViews.put(new Integer(q.getId()), new View(q));
    }

    static synchronized void removeView(int id) {
        ourViews.remove(new Integer(id));
    }

    public int getId() {
        return myQuery.getId();
    }

    public Query getQuery() {
        return myQuery;
    }

    /** The category (folder) the view is listed under. */
    public String getGroup() {
        return myQuery.getCategory();
    }

    public String getDisplayName(Locale locale) {
        return myQuery.getDisplayName(locale);
    }

    public synchronized boolean isOpened() {
        return myOpenCount > 0;
    }

    synchronized void open() {
        myOpenCount++;
    }

    synchronized void close() {
        // Extra closes are ignored so the count never drops below zero.
        if (myOpenCount > 0) {
            myOpenCount--;
        }
    }
}
