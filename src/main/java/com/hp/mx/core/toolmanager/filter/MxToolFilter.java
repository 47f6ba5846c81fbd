package com.hp.mx.core.toolmanager.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The filter of the systems a tool runs on: a list of terms that must all match (an
 * AND filter) or of which one must match (an OR filter).
 */
public class MxToolFilter implements Serializable {

    static final long serialVersionUID = 1L;

    private final List myTerms = new ArrayList();
    private boolean myIsOrFilter = false;

    public void addTerm(MxNameValueOperator term) {
        myTerms.add(term);
    }

    public List getTerms() {
        return myTerms;
    }

    public boolean isOrFilter() {
        return myIsOrFilter;
    }

    public void setIsOrFilter(boolean b) {
        myIsOrFilter = b;
    }

    /** Applies the terms to the attribute values that lookup gives by name. */
    public boolean passes(java.util.Map attributes) {
        // An empty filter passes every system, whether it is an AND or an OR filter.
        if (myTerms.isEmpty()) {
            return true;
        }
        for (Iterator i = myTerms.iterator(); i.hasNext();) {
            MxNameValueOperator t = (MxNameValueOperator) i.next();
            // An attribute absent from the map reaches matches as null; the term decides what null
            // means.
            boolean m = t.matches((String) attributes.get(t.getName()));
            if (m && myIsOrFilter) {
                return true;
            }
            if (!m && !myIsOrFilter) {
                return false;
            }
        }
        // This is reached only when no term decided early: every term of an AND filter matched, or
        // no term of an OR filter did.
        return !myIsOrFilter;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        for (Iterator i = myTerms.iterator(); i.hasNext();) {
            b.append(i.next());
            if (i.hasNext()) {
                // For example, three terms give "a and b and c". An empty filter gives "".
                b.append(myIsOrFilter ? " or " : " and ");
            }
        }
        return b.toString();
    }
}
