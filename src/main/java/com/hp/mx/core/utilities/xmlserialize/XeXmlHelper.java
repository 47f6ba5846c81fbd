/*
 * Writers build XML by string concatenation: a caller joins classHeader, one property string per
 * setting and classTrailer, each ending in a newline. Readers take the parsed class element and
 * find its direct property children by their name attribute, so writer and reader must use the
 * same names. Names and values are escaped on write and decoded by the DOM on read, so text
 * round-trips unchanged. Booleans and ints travel as their string form, and a missing property or
 * bad number raises XeXmlException.
 */
package com.hp.mx.core.utilities.xmlserialize;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Writes an object's settings as XML and reads them back from the DOM:
 * &lt;class name="..." classVersion="..."&gt; holding one &lt;property name="..."&gt; per setting;
 * a null string has null="true", a string list holds &lt;item&gt; elements.
 */
public class XeXmlHelper
{
    public static String classHeader(String className, String version)
    {
        return "<class name=\"" + escape(className) + "\" classVersion=\"" + escape(version) + "\">\n";
    }

    public static String classTrailer()
    {
        return "</class>\n";
    }

    /**
     * Null is marked by the null attribute rather than by empty text, so getSimplePropertyByName
     * can tell null apart from the empty string, which is written as an empty element.
     */
    public static String simpleStringProperty(String name, String value)
    {
        if (value == null) {
            return "<property name=\"" + escape(name) + "\" null=\"true\"/>\n";
        }
        return "<property name=\"" + escape(name) + "\">" + escape(value) + "</property>\n";
    }

    public static String simpleBooleanProperty(String name, boolean value)
    {
        return simpleStringProperty(name, String.valueOf(value));
    }

    public static String simpleIntProperty(String name, int value)
    {
        return simpleStringProperty(name, String.valueOf(value));
    }

    /**
     * A null list and an empty list both give an empty property and read back as an empty list;
     * each element goes through String.valueOf, so a null element comes back as the text "null".
     */
    public static String stringListProperty(String name, List values)
    {
        StringBuffer sb = new StringBuffer("<property name=\"" + escape(name) + "\">");
        if (values != null) {
            for (Iterator i = values.iterator(); i.hasNext();) {
                sb.append("<item>").append(escape(String.valueOf(i.next()))).append("</item>");
            }
        }
        return sb.append("</property>\n").toString();
    }

    public static String getAttribute(String name, Node n) throws XeXmlException
    {
        // The check comes first because DOM getAttribute returns an empty string for an absent
        // attribute, which could not be told apart from an empty value.
        if (!(n instanceof Element) || !((Element) n).hasAttribute(name)) {
            throw new XeXmlException("Missing attribute " + name);
        }
        return ((Element) n).getAttribute(name);
    }

    private static Element property(String name, Node n) throws XeXmlException
    {
        NodeList children = n.getChildNodes();
        // Only direct children are searched, and the first property with a matching name wins.
        for (int i = 0; i < children.getLength(); i++) {
            Node c = children.item(i);
            if (c instanceof Element && "property".equals(c.getNodeName())
                && name.equals(((Element) c).getAttribute("name"))) {
                return (Element) c;
            }
        }
        throw new XeXmlException("Missing property " + name);
    }

    public static String getSimplePropertyByName(String name, Node n) throws XeXmlException
    {
        Element p = property(name, n);
        return "true".equals(p.getAttribute("null")) ? null : p.getTextContent();
    }

    public static boolean getSimplebooleanPropertyByName(String name, Node n) throws XeXmlException
    {
        // Boolean.valueOf yields true only for "true" in any letter case, so a null property or
        // any other text gives false rather than an error.
        return Boolean.valueOf(getSimplePropertyByName(name, n)).booleanValue();
    }

    public static int getSimpleIntPropertyByName(String name, Node n) throws XeXmlException
    {
        String value = getSimplePropertyByName(name, n);
        // A null property makes trim throw NullPointerException, which is caught here too, so both
        // null and text like "12a" end as XeXmlException; surrounding spaces are accepted.
        try {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e) {
            throw new XeXmlException("Property " + name + " is not a number: " + value);
        }
    }

    public static List getStringListByName(String name, Node n) throws XeXmlException
    {
        List result = new Vector();
        NodeList children = property(name, n).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node c = children.item(i);
            if (c instanceof Element && "item".equals(c.getNodeName())) {
                result.add(c.getTextContent());
            }
        }
        return result;
    }

    private static String escape(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
