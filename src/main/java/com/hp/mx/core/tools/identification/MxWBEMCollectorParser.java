/*
 * Parses the XML file into a DOM with external entities turned off, and keeps the root element, or
 * null if parsing fails, which is logged. parseAndBuild walks it recursively. Each child element
 * with the given tag becomes an MxWBEMCollectorElement built from its attributes; it is marked
 * multi-valued when its index is not -1. The element gets one mapped attr for every attr under
 * each value child, and its nested queries go into its related list. It is then appended to the
 * caller's list. m_queries is filled only when a caller passes it in.
 */
package com.hp.mx.core.tools.identification;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the WBEM identification query tree of mxwbemcollector.xml:
 * <pre>
 * &lt;wbemcollector&gt;
 *   &lt;wbemquery namespace="root/cimv2" class="CIM_OperatingSystem" property="Caption" index="-1" end="0" postprocess=""&gt;
 *     &lt;value match=""&gt;  (empty: every value)
 *       &lt;attr name="OSNameStr" type="1" map=""/&gt;  (type 1 software, 2 hardware; map replaces the value)
 *     &lt;/value&gt;
 *     &lt;wbemquery ...&gt; ... (asked after this one)
 *   &lt;/wbemquery&gt;
 * &lt;/wbemcollector&gt;
 * </pre>
 */
public class MxWBEMCollectorParser
{
    /**
     * Stays null when the file cannot be read; parseAndBuild then adds nothing.
     */
    private Element m_root = null;
    private Vector m_queries = new Vector();

    public MxWBEMCollectorParser(String fileName)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With external entities off, references to outside files or URLs are not fetched
            // while parsing.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            m_root = dbf.newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
        }
        catch (Exception e)
        {
            MxWBEMIdentifier.wbemDebug.log(5, "MxWBEMCollectorParser: cannot read " + fileName + " " + e);
        }
    }

    public Element getRootElement() { return m_root; }
    public Vector getWbemQueries() { return m_queries; }

    /** Adds an element to list for each child of parent named tag, with the children nested. */
    public void parseAndBuild(Element parent, String tag, Vector list)
    {
        if (parent == null)
            return;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            // Text, comment nodes and elements with other names are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE || !tag.equals(n.getNodeName()))
                continue;
            Element q = (Element)n;
            // A missing attribute reads as "", so toInt falls back to index -1 and end 0.
            MxWBEMCollectorElement elmt = new MxWBEMCollectorElement(new MxWBEMQuery(q.getAttribute("namespace"),
                q.getAttribute("class"), q.getAttribute("property"), toInt(q.getAttribute("index"), -1),
                toInt(q.getAttribute("end"), 0), q.getAttribute("postprocess")));
            // E.g. index="2" marks the element multi-valued, while a missing index gives -1 and a
            // single value.
            if (elmt.getWBEMQuery().getPropertyAtIndex() != -1)
                elmt.setMultiValued();
            NodeList values = q.getChildNodes();
            for (int j = 0; j < values.getLength(); j++)
            {
                if (!"value".equals(values.item(j).getNodeName()))
                    continue;
                Element v = (Element)values.item(j);
                // This finds attr elements at any depth under the value, not only its direct
                // children.
                NodeList attrs = v.getElementsByTagName("attr");
                for (int k = 0; k < attrs.getLength(); k++)
                {
                    Element a = (Element)attrs.item(k);
                    // Every attr is grouped under its value's match string, where an empty match
                    // means any value.
                    elmt.addMappedAttr(v.getAttribute("match"), new MxCollectorNodeAttr(a.getAttribute("name"),
                        toInt(a.getAttribute("type"), 0), a.getAttribute("map")));
                }
            }
            // Nested queries go into this element's related list, not into the caller's list, so
            // the tree keeps its shape.
            parseAndBuild(q, tag, elmt.getRelatedElements());
            list.add(elmt);
        }
    }

    private static int toInt(String s, int def)
    {
        // Null, empty or non-numeric text gives def, and " 3 " gives 3.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }
}
