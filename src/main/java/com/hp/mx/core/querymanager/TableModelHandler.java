package com.hp.mx.core.querymanager;

import com.hp.mx.core.querymanager.datamodel.ServerQueryViewHandler;
import com.hp.mx.portal.session.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The table model of one open view: it runs the view's query through a ViewQueryBuilder and keeps
 * the rows. When the topology of racks and enclosures changes every open view is rebuilt.
 */
public class TableModelHandler implements ServerQueryViewHandler {
    /**
     * Every handler between open and close, guarded by its own monitor; notifyViewTopoHasChanged
     * reads it.
     */
    private static Set ourOpenHandlers = new HashSet();

    private View myView;
    private ViewContext myViewContext;
    private ViewQueryBuilder myBuilder;
    private List myRows = new ArrayList();
    private List myNewRows = null;
    private boolean myRefreshSession = false;
    private boolean myComplete = false;
    private int myStatus = 0;

    public TableModelHandler(UserSession session, View view, ViewContext viewContext) {
        myView = view;
        myViewContext = viewContext;
        myBuilder = new ViewQueryBuilder(session, this, view.getId(), viewContext);
    }

    /** Opens the view and starts building its rows. */
    public void open() {
        synchronized (ourOpenHandlers) {
            ourOpenHandlers.add(this);
        }
        myView.open();
        myBuilder.start();
    }

    /** Closes the view and stops its builder. */
    public void close() {
        synchronized (ourOpenHandlers) {
            ourOpenHandlers.remove(this);
        }
        myView.close();
        myBuilder.stop();
    }

    /** Rebuilds every open view after a rack or enclosure topology change. */
    public static void notifyViewTopoHasChanged() {
        List handlers;
        synchronized (ourOpenHandlers) {
            // Copied under the lock so refreshView runs without holding it, and handlers opening
            // or closing meanwhile do not disturb the loop.
            handlers = new ArrayList(ourOpenHandlers);
        }
        Iterator iter = handlers.iterator();
        while (iter.hasNext()) {
            ((TableModelHandler) iter.next()).myBuilder.refreshView();
        }
    }

    public void setRefreshSession(boolean refresh) {
        myRefreshSession = refresh;
    }

    public void preProcess() {
        myNewRows = new ArrayList();
        // A refresh session keeps the old rows readable until endProcess swaps in the new list;
        // otherwise rows are cleared and getRows waits again.
        if (!myRefreshSession) {
            synchronized (this) {
                myRows = new ArrayList();
                myComplete = false;
            }
        }
    }

    public String getQueryStatement() {
        return myView.getQuery().getQueryStatement(myViewContext.getLocale());
    }

    public void processData(Vector row) {
        // Each row is copied into its own list, so later changes to the Vector do not reach the
        // stored row.
        myNewRows.add(new ArrayList(row));
    }

    /**
     * The new list replaces the rows in one step and wakes waiting readers; the refresh flag lasts
     * for one build only.
     */
    public synchronized void endProcess(int operationStatus) {
        myStatus = operationStatus;
        myRows = myNewRows;
        myRefreshSession = false;
        myComplete = true;
        notifyAll();
    }

    /** The rows of the last complete build; waits up to the timeout for the first build. */
    public synchronized List getRows(long timeoutMillis) throws InterruptedException {
        // Waits only while no build has completed; after the timeout the rows returned may be an
        // empty list.
        if (!myComplete) {
            wait(timeoutMillis);
        }
        return myRows;
    }

    public int getStatus() {
        return myStatus;
    }
}
