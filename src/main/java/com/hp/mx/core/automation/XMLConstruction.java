/*
 * Parses a construction script with DOM in two passes. The first creates each component through
 * its class's no-argument constructor, applies its property elements and registers a location by
 * id. The second resolves onTrue, onFalse, input sources and the start id against those ids, so a
 * component may refer forward to a later one. An unknown id raises IllegalArgumentException and
 * aborts the read.
 */
package com.hp.mx.core.automation;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A construction read from a script in CONSTRUCTION:
 * <pre>
 * &lt;construction name="N" priority="5" canCombineEvents="false" start="id"&gt;
 *   &lt;component id="id" class="java.class" onTrue="id" onFalse="id"&gt;
 *     &lt;property name="interval" value="60000"/&gt;        (setter with a converted text value)
 *     &lt;input name="event" from="id" property="event"/&gt;  (setEvent(from.getEvent()) before each run)
 *   &lt;/component&gt;
 * &lt;/construction&gt;
 * </pre>
 * The start location is the component named by start, else the first one. A missing
 * onTrue/onFalse ends the run on that path.
 */
public class XMLConstruction extends Construction {

    public void readScript(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // With this feature set, the parser rejects any document containing a DOCTYPE declaration.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();
        name = root.getAttribute("name");
        // getAttribute returns an empty string for a missing attribute, so priority keeps its
        // default unless given; a non-numeric value throws NumberFormatException.
        if (root.getAttribute("priority").length() > 0) {
            priority = Integer.parseInt(root.getAttribute("priority").trim());
        }
        // Only "true", in any case, enables combining; a missing attribute gives false.
        canCombineEvents = Boolean.valueOf(root.getAttribute("canCombineEvents")).booleanValue();
        NodeList comps = root.getElementsByTagName("component");
        for (int i = 0; i < comps.getLength(); i++) {
            Element c = (Element) comps.item(i);
            ManagementAutomatableAdapter maa = (ManagementAutomatableAdapter)
                Class.forName(c.getAttribute("class")).getDeclaredConstructor().newInstance();
            NodeList props = c.getElementsByTagName("property");
            for (int j = 0; j < props.getLength(); j++) {
                Element p = (Element) props.item(j);
                // The value is a String, so the text-converting setProperty overload is used:
                // value "60000" on setInterval(int) becomes 60000.
                setProperty(maa, p.getAttribute("name"), p.getAttribute("value"));
            }
            Location loc = new Location(c.getAttribute("id"), maa);
            locations.addElement(loc);
            // A repeated id replaces the earlier entry here, so references resolve to the last
            // component with that id, while both stay in locations.
            locationsById.put(loc.id, loc);
        }
        for (int i = 0; i < comps.getLength(); i++) {
            Element c = (Element) comps.item(i);
            // Index i matches because the first pass appended one location per component in the
            // same order.
            Location loc = (Location) locations.elementAt(i);
            loc.onTrue = find(c.getAttribute("onTrue"));
            loc.onFalse = find(c.getAttribute("onFalse"));
            NodeList ins = c.getElementsByTagName("input");
            for (int j = 0; j < ins.getLength(); j++) {
                Element e = (Element) ins.item(j);
                Input input = new Input();
                input.property = e.getAttribute("name");
                input.from = find(e.getAttribute("from"));
                input.sourceProperty = e.getAttribute("property");
                // from is required: an empty from attribute makes find return null, which is
                // rejected here.
                if (input.from == null) {
                    throw new IllegalArgumentException("input " + input.property + " of " + loc.id + ": no component " + e.getAttribute("from"));
                }
                loc.inputs.addElement(input);
            }
        }
        // A given start must name a component; without it the first component starts, or the start
        // is null when there are none.
        startLocation = root.getAttribute("start").length() > 0 ? find(root.getAttribute("start"))
            : (locations.isEmpty() ? null : (Location) locations.elementAt(0));
    }

    private Location find(String id) {
        // An empty reference means no successor on that path, which ends the run there.
        if (id == null || id.length() == 0) {
            return null;
        }
        Location l = (Location) locationsById.get(id);
        if (l == null) {
            throw new IllegalArgumentException("construction " + name + ": no component " + id);
        }
        return l;
    }
}
