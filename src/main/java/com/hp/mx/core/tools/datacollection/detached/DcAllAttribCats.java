/*
 * Loads the attribute and ingredient set definitions on first use, then answers lookups by name,
 * poll id, group and category. Every public lookup calls load first. The two static maps are
 * filled once, keyed by name in file order, and are not replaced afterward. Lookups return the
 * stored DcAttribute and DcIngrAttrSet objects themselves, so a caller's changes to them are seen
 * by later lookups.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.DcGlobals;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The catalog of attributes the detached (CIM) collectors collect, by category, read once from
 * DATACOL/dcattributes.xml:
 * <pre>
 * &lt;dcattributes&gt;
 *   &lt;attribute name="CIM_OperatingSystem.Caption" pollid="501" catid="5" catname="Inventory"
 *      group="OS" keydata="false" historical="true" protocols="wmi,linuxwbem,hpuxwbem"
 *      handler="...CimBasicParser" operation="#linuxwbem:=;"&gt;
 *     &lt;cimtable name="CIM_OperatingSystem" column="Caption"/&gt;
 *     &lt;updateobj name="DB_DeviceInfoEx" attribute="OSName"/&gt;
 *   &lt;/attribute&gt;
 *   &lt;set name="..." pollid="..." protocols="..." handler="..." operation="..."&gt;
 *     &lt;member name="..."/&gt; &lt;cimtable .../&gt; &lt;updateobj .../&gt;
 *   &lt;/set&gt;
 * &lt;/dcattributes&gt;
 * </pre>
 * An attribute with a set="..." is an ingredient of that set.
 */
public class DcAllAttribCats {
    public static final String ATTRIB_FILE = "dcattributes.xml";
    /**
     * Stays null until load finishes and is assigned last, so a non-null value means ourSets is
     * set too.
     */
    private static Map ourAttribs = null;
    private static Map ourSets;

    /**
     * Splits on commas and spaces and compares ignoring case, so "WMI, linuxwbem" contains "wmi"
     * but "wmi2" does not.
     */
    static boolean has(String list, String proto) {
        if (list == null)
            return false;
        for (StringTokenizer st = new StringTokenizer(list, ", "); st.hasMoreTokens();)
            if (st.nextToken().equalsIgnoreCase(proto))
                return true;
        return false;
    }

    /**
     * Synchronized together with the null check, so concurrent first calls read the file only
     * once.
     */
    private static synchronized void load() {
        if (ourAttribs != null)
            return;
        Map attribs = new LinkedHashMap();
        Map sets = new LinkedHashMap();
        try {
            File f = MxPathProperty.getExpandedFilePath("DATACOL", ATTRIB_FILE);
            Element root = new SAXBuilder().build(f).getRootElement();
            for (Iterator i = root.getChildren("attribute").iterator(); i.hasNext();) {
                Element e = (Element) i.next();
                DcAttribute a = new DcAttribute(e.getAttributeValue("name"), e.getAttributeValue("group"));
                if (e.getAttributeValue("catid") != null)
                    a.setCatId(e.getAttributeValue("catid"));
                a.setCatName(e.getAttributeValue("catname"));
                if (e.getAttributeValue("pollid") != null)
                    a.setPollId(e.getAttributeValue("pollid"));
                // keydata is false unless it is exactly "true", and historical is true unless it
                // is exactly "false". A missing keydata therefore gives false, and a missing
                // historical gives true.
                a.setKeyData("true".equals(e.getAttributeValue("keydata")));
                a.setHistorical(!"false".equals(e.getAttributeValue("historical")));
                a.setSetName(e.getAttributeValue("set"));
                a.setHandler(e.getAttributeValue("handler"));
                a.setOperation(e.getAttributeValue("operation"));
                String p = e.getAttributeValue("protocols");
                a.setCollectWmi(has(p, "wmi"));
                a.setCollectLinuxWbem(has(p, "linuxwbem"));
                a.setCollectHpuxWbem(has(p, "hpuxwbem"));
                a.setCollectHpuxDmi(has(p, "hpuxdmi"));
                targets(e, a.getCimTableEntries(), a);
                // A repeated name replaces the earlier attribute but keeps the first one's
                // position in the LinkedHashMap.
                attribs.put(a.getAttribName(), a);
            }
            // Sets are read after all attributes because members are looked up in attribs; a
            // member name with no attribute is dropped.
            for (Iterator i = root.getChildren("set").iterator(); i.hasNext();) {
                Element e = (Element) i.next();
                DcIngrAttrSet s = new DcIngrAttrSet(e.getAttributeValue("name"), e.getAttributeValue("pollid"),
                                                    e.getAttributeValue("handler"), e.getAttributeValue("operation"));
                s.setProtocols(e.getAttributeValue("protocols"));
                for (Iterator m = e.getChildren("member").iterator(); m.hasNext();) {
                    Object a = attribs.get(((Element) m.next()).getAttributeValue("name"));
                    if (a != null)
                        s.getAttribList().add(a);
                }
                // Passing null makes targets add only the cimtable entries, so the set's updateobj
                // entries are added to its own list just below.
                targets(e, s.getCimTableEntries(), null);
                for (Iterator u = e.getChildren("updateobj").iterator(); u.hasNext();) {
                    Element ue = (Element) u.next();
                    s.getUpdateObjEntries().add(new DcAttrUpdateObjEntry(ue.getAttributeValue("name"), ue.getAttributeValue("attribute")));
                }
                sets.put(s.getSetName(), s);
            }
        } catch (Exception e) {
            // Whatever was read before the failure is kept, and since ourAttribs then becomes
            // non-null, the file is not read again.
            DcGlobals.dcDebug.log(2, "DcAllAttribCats: cannot read " + ATTRIB_FILE + ": " + e);
        }
        ourSets = sets;
        ourAttribs = attribs;
    }

    private static void targets(Element e, Vector cimEntries, DcAttribute a) {
        for (Iterator t = e.getChildren("cimtable").iterator(); t.hasNext();) {
            Element te = (Element) t.next();
            cimEntries.add(new DcAttrCimTableEntry(te.getAttributeValue("name"), te.getAttributeValue("column")));
        }
        if (a != null)
            for (Iterator u = e.getChildren("updateobj").iterator(); u.hasNext();) {
                Element ue = (Element) u.next();
                a.addUpdateObjEntry(new DcAttrUpdateObjEntry(ue.getAttributeValue("name"), ue.getAttributeValue("attribute")));
            }
    }

    public static DcAttribute getAttribute(String name) {
        load();
        return (DcAttribute) ourAttribs.get(name);
    }

    /**
     * Returns the first match in file order, comparing the poll id as text after String.valueOf.
     */
    public static DcAttribute getAttributeByPollId(String pollId) {
        load();
        for (Iterator i = ourAttribs.values().iterator(); i.hasNext();) {
            DcAttribute a = (DcAttribute) i.next();
            if (String.valueOf(a.getPollId()).equals(pollId))
                return a;
        }
        return null;
    }

    public static DcIngrAttrSet getIngrAttrSet(String setName) {
        load();
        return (DcIngrAttrSet) ourSets.get(setName);
    }

    public static DcIngrAttrSet getIngrAttrSetByPollId(String pollId) {
        load();
        for (Iterator i = ourSets.values().iterator(); i.hasNext();) {
            DcIngrAttrSet s = (DcIngrAttrSet) i.next();
            if (pollId.equals(s.getPollId()))
                return s;
        }
        return null;
    }

    /** @return the names of the ingredient attributes of the set */
    public static Vector getSetAttributeNames(String setName) {
        load();
        Vector names = new Vector();
        // An unknown set name gives an empty Vector.
        DcIngrAttrSet s = (DcIngrAttrSet) ourSets.get(setName);
        if (s != null)
            for (Iterator i = s.getAttribList().iterator(); i.hasNext();)
                names.add(((DcAttribute) i.next()).getAttribName());
        return names;
    }

    /** @return the key data attribute names of the attribute's group */
    public static Collection getGroupKeyAttribNames(String attrName) {
        load();
        Vector names = new Vector();
        DcAttribute a = (DcAttribute) ourAttribs.get(attrName);
        // An unknown name, or one without a group, gives an empty Vector. The result includes the
        // named attribute itself when it is key data.
        if (a == null || a.getGroupName() == null)
            return names;
        for (Iterator i = ourAttribs.values().iterator(); i.hasNext();) {
            DcAttribute k = (DcAttribute) i.next();
            if (k.getKeyData() && a.getGroupName().equals(k.getGroupName()))
                names.add(k.getAttribName());
        }
        return names;
    }

    /** @return the category ids (String) that have attributes */
    public static Collection getAllCats() {
        // Each category id appears once, in order of first appearance.
        load();
        Vector cats = new Vector();
        for (Iterator i = ourAttribs.values().iterator(); i.hasNext();) {
            String id = String.valueOf(((DcAttribute) i.next()).getCatId());
            if (!cats.contains(id))
                cats.add(id);
        }
        return cats;
    }

    /** @return the attributes (DcAttribute) of the category, or null when it has none */
    public static Collection getCatAttributes(String catId) {
        load();
        Vector attrs = new Vector();
        for (Iterator i = ourAttribs.values().iterator(); i.hasNext();) {
            DcAttribute a = (DcAttribute) i.next();
            if (String.valueOf(a.getCatId()).equals(catId))
                attrs.add(a);
        }
        // Unlike getAllCats, an empty result comes back as null, so callers must check for it.
        return attrs.isEmpty() ? null : attrs;
    }
}
