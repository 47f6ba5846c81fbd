package com.hp.mx.core.foldermanager;

import com.hp.mx.core.querymanager.View;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Walks the saved queries a user may see (not hidden, and shared or the user's own), by category
 * and name, handing each view to a listener.
 */
public class QueryEnumerator {
    /** Receives the views, in category order. */
    public interface Listener {
        void queryFound(String category, View view);
    }

    private MxUser myUser;

    public QueryEnumerator(MxUser user) {
        myUser = user;
    }

    public void enumerate(Listener listener) {
        String userName = (myUser == null) ? null : myUser.getName().toString();
        Iterator iter = View.getViews().iterator();
        TreeMap sorted = new TreeMap();
        while (iter.hasNext()) {
            View view = (View) iter.next();
            String owner = view.getQuery().getOwner();
            // the shipped lists (All Systems, ...) are the full-rights default user's (InitQueryInfo): shared too
            if (!view.getQuery().isHidden() && (owner == null || owner.length() == 0 || owner.equalsIgnoreCase(userName)
                    || owner.equalsIgnoreCase(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME))) {
                sorted.put(view.getGroup() + "\u0000" + view.getDisplayName(null) + "\u0000" + view.getId(), view);
            }
        }
        iter = sorted.values().iterator();
        while (iter.hasNext()) {
            View view = (View) iter.next();
            listener.queryFound(view.getGroup(), view);
        }
    }
}
