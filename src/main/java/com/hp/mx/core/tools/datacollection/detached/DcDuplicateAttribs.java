/*
 * Rewrites a list of DcAttribute objects in place so that numbered variants such as "disk#1" and
 * "disk#2" are replaced by a single "disk" attribute that records those names. It also provides a
 * helper that logs a list's attribute names.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DcDuplicateAttribs {

    /**
     * Public and true by default, so tracing runs unless another class turns it off.
     */
    public static boolean tr20 = true;
    private static final String TRACER_NAME = "DcController";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);

    
    /**
     * Three passes over a modifiable list: collect the '#' attributes and build one representative
     * per base name, remove the collected ones, then append the representatives. For [a, b#1, b#2]
     * the result is [a, b], with b holding the names b#1 and b#2 and the other fields copied from
     * b#1. Representatives come from a Hashtable, so their order is not fixed. Every attribute
     * name must be non-null.
     */
    public static void replaceDupAttrsWithRepAttrInList(Collection dcAttrList) {
        String m = "   DcDuplicateAttribs.replaceDupAttrsWithRepAttrInList(dcAttrs) -- ";

        if (tr20) {
            dbg.log(20, "  ENTER" + m);
        }

        Hashtable repAttrTable = new Hashtable();
        Collection dupAttrList = new Vector();
        DcAttribute dcAttr;
        String attrName;
        DcAttribute repAttr;
        String repName;

        Iterator itr = dcAttrList.iterator();

        while (itr.hasNext()) {
            dcAttr = (DcAttribute) itr.next();
            attrName = dcAttr.getAttribName();
            // Names containing '[' are left as they are, even when they also contain '#'.
            if (-1 < attrName.indexOf('[')) {
                continue; // skip already squirrelled attributes
            }
            int dupIndex = attrName.indexOf('#');
            if (-1 < dupIndex) {
                if (!dupAttrList.contains(dcAttr)) {
                    dupAttrList.add(dcAttr);
                    // The base name ends at the first '#', so "disk#2#1" groups under "disk".
                    repName = attrName.substring(0, dupIndex);
                    repAttr = (DcAttribute) repAttrTable.get(repName);
                    if (null == repAttr) {
                        // The first duplicate seen for a base name supplies all the
                        // representative's other fields; later duplicates only add their names.
                        repAttr = new DcAttribute(repName, dcAttr);
                        repAttrTable.put(repName, repAttr);
                    }
                    repAttr.addDupAttrName(attrName);
                }
            }
        }

        if (tr20) {
            dbgPrintDcAttrList(m + "original dcAttrList = ", dcAttrList);
            dbgPrintDcAttrList(m + "dupAttrList = ", dupAttrList);
            dbgPrintDcAttrList(m + "repAttrList = ", repAttrTable.values());
        }

        itr = dupAttrList.iterator();

        while (itr.hasNext()) {
            // DcAttribute does not override equals, so removal matches by object identity.
            dcAttrList.remove(itr.next());
        }

        if (tr20) {
            dbgPrintDcAttrList(m + "dcAttrList - dupAttrList = ", dcAttrList);
        }

        for (Enumeration enumeration = repAttrTable.elements(); enumeration.hasMoreElements();) {
            repAttr = (DcAttribute) enumeration.nextElement();
            // Also an identity check, so an attribute already in the list that is merely named
            // like the representative is not matched, and both stay in the list.
            if (dcAttrList.contains(repAttr)) {
                continue;
            }
            dcAttrList.add(repAttr);
        }

        if (tr20) {
            dbgPrintDcAttrList(m + "dcAttrList + repAttrList = ", dcAttrList);
            dbg.log(20, "  EXIT " + m);
        }
    }

    /**
     * Builds one trace line of quoted attribute names, e.g. {"a" "b" }, or prints null} for a null
     * collection; it does nothing when tr20 is off.
     */
    public static void dbgPrintDcAttrList(String vName, Collection c) {
        if (tr20) {
            String s = vName + "{";

            Iterator entries;
            if (null != c) {
                entries = c.iterator();
                while (entries.hasNext()) {
                    s += ("\"" + ((DcAttribute) entries.next()).getAttribName() + "\" ");
                }
                dbg.log(20, s + "}");
            } else {
                dbg.log(20, s + "null}");
            }
        }
    }


}
