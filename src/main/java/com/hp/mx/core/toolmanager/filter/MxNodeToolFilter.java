/*
 * Pairs every tool that has an include OS filter with every node held here, and collects one
 * failure for each pair the filter refuses. For each pair it looks up the node's values for the
 * filter's term names and hands that map to MxToolFilter.passes. Failures come out grouped by
 * tool, then in node order.
 */
package com.hp.mx.core.toolmanager.filter;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.toolmanager.MxTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Checks nodes against the OS filters of tools; each node that a tool's filter refuses
 * gives one MxFilterFailureException.
 */
public class MxNodeToolFilter {

    private final Collection myNodes;

    public MxNodeToolFilter(Collection nodes) {
        myNodes = nodes;
    }

    public List getFailureReasons(Collection tools) {
        List reasons = new ArrayList();
        for (Iterator t = tools.iterator(); t.hasNext();) {
            MxTool tool = (MxTool) t.next();
            MxToolFilter filter = tool.getIncludeOSFilter();
            // Tools without an include OS filter never produce a failure.
            if (filter == null) {
                continue;
            }
            for (Iterator n = myNodes.iterator(); n.hasNext();) {
                MxNode node = (MxNode) n.next();
                Map attrs = new HashMap();
                for (Iterator i = filter.getTerms().iterator(); i.hasNext();) {
                    String name = ((MxNameValueOperator) i.next()).getName();
                    String v = node.getSWAttribute(name);
                    // The software attribute is used first; the hardware attribute is used only
                    // when the software one is null, and null in both gives a null value.
                    attrs.put(name, v != null ? v : node.getHWAttribute(name));
                }
                if (!filter.passes(attrs)) {
                    reasons.add(new MxFilterFailureException(node.getObjectID(), node.getNameString(), tool.getNameString()));
                }
            }
        }
        return reasons;
    }
}
