package com.hp.mx.core.tools.identification;

import java.util.Vector;

/** A collector element of a wbemquery, with the wbemquery elements nested in it. */
public class MxWBEMCollectorElement extends MxCollectorElement
{
    private MxWBEMQuery m_query;
    /**
     * The nested wbemquery elements, filled by MxWBEMCollectorParser.parseAndBuild through
     * getRelatedElements.
     */
    private Vector m_related = new Vector();

    public MxWBEMCollectorElement(MxWBEMQuery query)
    {
        m_query = query;
    }

    public MxWBEMQuery getWBEMQuery() { return m_query; }
    public Vector getRelatedElements() { return m_related; }
}
