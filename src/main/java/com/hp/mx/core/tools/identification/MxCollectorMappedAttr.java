/*
 * Holds one match value of a collector element and the node attributes written when a collected
 * value matches it; dump prints the value, then each attribute on its own line.
 */
package com.hp.mx.core.tools.identification;

import java.util.Iterator;
import java.util.Vector;

/** The node attributes set when a collected value matches one value (empty: any value). */
public class MxCollectorMappedAttr
{
    private String m_matchedValue;
    private Vector m_nodeAttrs = new Vector();

    public String getMatchedValue() { return m_matchedValue; }
    public void setMatchedValue(String v) { m_matchedValue = v; }
    public void addNodeAttr(MxCollectorNodeAttr attr) { m_nodeAttrs.add(attr); }
    public Vector getNodeAttrs() { return m_nodeAttrs; }

    /**
     * Prints to standard output.
     */
    public void dump()
    {
        System.out.println("\tmatched value = " + m_matchedValue);
        for (Iterator it = m_nodeAttrs.iterator(); it.hasNext(); )
            ((MxCollectorNodeAttr)it.next()).dump();
    }
}
