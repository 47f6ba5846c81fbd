// Replacement of the unavailable SNIA CIM client API: writes and reads the CIM-XML (DSP0201) messages of its client and listener.
package org.snia.wbemcmd.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDateTime;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CIMXml {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"";

    // ---- writing ----

    public static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** An IMETHODCALL request on a namespace; params holds its IPARAMVALUE elements. */
    public static String methodCall(String id, String method, String nameSpace, String params) {
        StringBuilder s = new StringBuilder(HEAD).append(id).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\"").append(method).append("\">");
        localNameSpace(s, nameSpace);
        return s.append(params).append("</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>").toString();
    }

    /** An IMETHODRESPONSE carrying the IRETURNVALUE content, or the error. */
    public static String methodResponse(String id, String method, String returnValue, CIMException error) {
        StringBuilder s = new StringBuilder(HEAD).append(id).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><IMETHODRESPONSE NAME=\"").append(method).append("\">");
        if (error != null) error(s, error);
        else if (returnValue != null) s.append("<IRETURNVALUE>").append(returnValue).append("</IRETURNVALUE>");
        return s.append("</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>").toString();
    }

    /** An ExportIndication request carrying the indication. */
    public static String exportIndication(String id, CIMInstance indication) {
        StringBuilder s = new StringBuilder(HEAD).append(id).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPREQ><EXPMETHODCALL NAME=\"ExportIndication\"><EXPPARAMVALUE NAME=\"NewIndication\">");
        instance(s, indication);
        return s.append("</EXPPARAMVALUE></EXPMETHODCALL></SIMPLEEXPREQ></MESSAGE></CIM>").toString();
    }

    public static String exportResponse(String id, CIMException error) {
        StringBuilder s = new StringBuilder(HEAD).append(id).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPRSP><EXPMETHODRESPONSE NAME=\"ExportIndication\">");
        if (error != null) error(s, error);
        return s.append("</EXPMETHODRESPONSE></SIMPLEEXPRSP></MESSAGE></CIM>").toString();
    }

    private static void error(StringBuilder s, CIMException e) {
        s.append("<ERROR CODE=\"").append(CIMException.codeOf(e.getID())).append('"');
        if (e.getParams().length > 0) s.append(" DESCRIPTION=\"").append(escape(String.valueOf(e.getParams()[0]))).append('"');
        s.append("/>");
    }

    public static void param(StringBuilder s, String name, Object value) {
        s.append("<IPARAMVALUE NAME=\"").append(name).append("\">");
        if (value instanceof Boolean) s.append("<VALUE>").append(((Boolean)value).booleanValue() ? "TRUE" : "FALSE").append("</VALUE>");
        else if (value instanceof String[]) {
            s.append("<VALUE.ARRAY>");
            for (String v : (String[])value) s.append("<VALUE>").append(escape(v)).append("</VALUE>");
            s.append("</VALUE.ARRAY>");
        } else if (value != null) s.append(value);
        s.append("</IPARAMVALUE>");
    }

    public static void localNameSpace(StringBuilder s, String nameSpace) {
        s.append("<LOCALNAMESPACEPATH>");
        for (String n : nameSpace.split("/")) if (n.length() > 0) s.append("<NAMESPACE NAME=\"").append(escape(n)).append("\"/>");
        s.append("</LOCALNAMESPACEPATH>");
    }

    public static void instance(StringBuilder s, CIMInstance inst) {
        s.append("<INSTANCE CLASSNAME=\"").append(escape(inst.getClassName())).append("\">");
        for (Iterator i = inst.getProperties().iterator(); i.hasNext();) property(s, (CIMProperty)i.next(), false);
        s.append("</INSTANCE>");
    }

    public static void cimClass(StringBuilder s, CIMClass c) {
        s.append("<CLASS NAME=\"").append(escape(c.getName())).append('"');
        if (c.getSuperClass() != null) s.append(" SUPERCLASS=\"").append(escape(c.getSuperClass())).append('"');
        s.append('>');
        for (Iterator i = c.getProperties().iterator(); i.hasNext();) property(s, (CIMProperty)i.next(), true);
        s.append("</CLASS>");
    }

    public static void property(StringBuilder s, CIMProperty p, boolean qualifiers) {
        CIMValue v = p.getValue();
        String type = v == null ? "string" : v.getType();
        Object o = v == null ? null : v.getValue();
        String key = qualifiers && p.isKey() ? "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>" : "";
        String name = escape(p.getName());
        if ("reference".equals(type)) {
            s.append("<PROPERTY.REFERENCE NAME=\"").append(name).append("\">").append(key);
            if (o != null) { s.append("<VALUE.REFERENCE>"); reference(s, (CIMObjectPath)o); s.append("</VALUE.REFERENCE>"); }
            s.append("</PROPERTY.REFERENCE>");
        } else if (o instanceof Vector) {
            s.append("<PROPERTY.ARRAY NAME=\"").append(name).append("\" TYPE=\"").append(type).append("\">").append(key).append("<VALUE.ARRAY>");
            for (Iterator i = ((Vector)o).iterator(); i.hasNext();) value(s, i.next());
            s.append("</VALUE.ARRAY></PROPERTY.ARRAY>");
        } else {
            s.append("<PROPERTY NAME=\"").append(name).append("\" TYPE=\"").append(type).append('"');
            if (o instanceof CIMInstance || o instanceof CIMClass) s.append(" EmbeddedObject=\"object\"");
            s.append('>').append(key);
            if (o != null) value(s, o);
            s.append("</PROPERTY>");
        }
    }

    private static void value(StringBuilder s, Object o) {
        s.append("<VALUE>");
        if (o instanceof Boolean) s.append(((Boolean)o).booleanValue() ? "TRUE" : "FALSE");
        else if (o instanceof CIMInstance) { StringBuilder e = new StringBuilder(); instance(e, (CIMInstance)o); s.append(escape(e.toString())); }
        else if (o instanceof CIMClass) { StringBuilder e = new StringBuilder(); cimClass(e, (CIMClass)o); s.append(escape(e.toString())); }
        else s.append(escape(String.valueOf(o)));
        s.append("</VALUE>");
    }

    /** LOCALINSTANCEPATH when the path has a namespace, else INSTANCENAME */
    public static void reference(StringBuilder s, CIMObjectPath op) {
        if (op.getNameSpace() == null) { instanceName(s, op); return; }
        s.append("<LOCALINSTANCEPATH>");
        localNameSpace(s, op.getNameSpace());
        instanceName(s, op);
        s.append("</LOCALINSTANCEPATH>");
    }

    public static void instanceName(StringBuilder s, CIMObjectPath op) {
        s.append("<INSTANCENAME CLASSNAME=\"").append(escape(op.getObjectName())).append("\">");
        for (Iterator i = op.getKeys().iterator(); i.hasNext();) {
            CIMProperty k = (CIMProperty)i.next();
            Object v = k.getValue() == null ? null : k.getValue().getValue();
            s.append("<KEYBINDING NAME=\"").append(escape(k.getName())).append("\">");
            if (v instanceof CIMObjectPath) { s.append("<VALUE.REFERENCE>"); reference(s, (CIMObjectPath)v); s.append("</VALUE.REFERENCE>"); }
            else {
                String vt = v instanceof Boolean ? "boolean" : v instanceof Number ? "numeric" : "string";
                s.append("<KEYVALUE VALUETYPE=\"").append(vt).append("\" TYPE=\"").append(k.getValue().getType()).append("\">");
                s.append(v instanceof Boolean ? (((Boolean)v).booleanValue() ? "TRUE" : "FALSE") : escape(String.valueOf(v))).append("</KEYVALUE>");
            }
            s.append("</KEYBINDING>");
        }
        s.append("</INSTANCENAME>");
    }

    // ---- reading ----

    public static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(in);
    }

    public static List children(Element e, String tag) {
        List l = new ArrayList();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) l.add(n);
        return l;
    }

    public static Element child(Element e, String tag) {
        List l = children(e, tag);
        return l.isEmpty() ? null : (Element)l.get(0);
    }

    /** the first element of that tag anywhere below e */
    public static Element find(Element e, String tag) {
        return (Element)e.getElementsByTagName(tag).item(0);
    }

    /** The IRETURNVALUE of a method response (null when it has none); an ERROR is thrown. */
    public static Element returnValue(Document d) throws CIMException {
        Element r = find(d.getDocumentElement(), "IMETHODRESPONSE");
        if (r == null) throw new CIMException("CIMCLIENT_ERR_HTTP_ERROR", "reply holds no IMETHODRESPONSE");
        Element err = child(r, "ERROR");
        if (err != null) throw new CIMException(CIMException.idOf(Integer.parseInt(err.getAttribute("CODE"))), err.getAttribute("DESCRIPTION"));
        return child(r, "IRETURNVALUE");
    }

    public static String nameSpace(Element localNameSpacePath) {
        StringBuilder s = new StringBuilder();
        for (Iterator i = children(localNameSpacePath, "NAMESPACE").iterator(); i.hasNext();)
            s.append(s.length() > 0 ? "/" : "").append(((Element)i.next()).getAttribute("NAME"));
        return s.toString();
    }

    public static CIMInstance toInstance(Element e) throws CIMException {
        CIMInstance inst = new CIMInstance(e.getAttribute("CLASSNAME"));
        for (Iterator i = children(e, null).iterator(); i.hasNext();) {
            CIMProperty p = toProperty((Element)i.next());
            if (p != null) inst.addProperty(p);
        }
        return inst;
    }

    public static CIMClass toClass(Element e) throws CIMException {
        CIMClass c = new CIMClass(e.getAttribute("NAME"), e.hasAttribute("SUPERCLASS") ? e.getAttribute("SUPERCLASS") : null);
        for (Iterator i = children(e, null).iterator(); i.hasNext();) {
            CIMProperty p = toProperty((Element)i.next());
            if (p != null) c.getProperties().addElement(p);
        }
        return c;
    }

    /** a PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE element; null for other elements */
    public static CIMProperty toProperty(Element e) throws CIMException {
        String tag = e.getNodeName(), type = e.getAttribute("TYPE");
        String embedded = e.hasAttribute("EmbeddedObject") ? "object" : e.hasAttribute("EMBEDDEDOBJECT") ? "object" : null;
        CIMValue value;
        if (tag.equals("PROPERTY")) {
            Element v = child(e, "VALUE");
            value = new CIMValue(v == null ? null : toValue(v.getTextContent(), type, embedded), type);
        } else if (tag.equals("PROPERTY.ARRAY")) {
            Element a = child(e, "VALUE.ARRAY");
            Vector vs = null;
            if (a != null) {
                vs = new Vector();
                for (Iterator i = children(a, "VALUE").iterator(); i.hasNext();)
                    vs.addElement(toValue(((Element)i.next()).getTextContent(), type, embedded));
            }
            value = new CIMValue(vs, type);
        } else if (tag.equals("PROPERTY.REFERENCE")) {
            Element r = child(e, "VALUE.REFERENCE");
            value = new CIMValue(r == null ? null : toPath(r), "reference");
        } else return null;
        CIMProperty p = new CIMProperty(e.getAttribute("NAME"), value);
        for (Iterator i = children(e, "QUALIFIER").iterator(); i.hasNext();) {
            Element q = (Element)i.next();
            if (q.getAttribute("NAME").equalsIgnoreCase("Key")) p.setKey(!"FALSE".equalsIgnoreCase(q.getTextContent().trim()));
            if (q.getAttribute("NAME").equalsIgnoreCase("EmbeddedObject") && embedded == null && p.getValue().getValue() instanceof String)
                p.setValue(new CIMValue(toValue((String)p.getValue().getValue(), type, "object"), type));
        }
        return p;
    }

    /** The Java value of a VALUE text of a CIM type; an embedded object is parsed into a CIMInstance or CIMClass. */
    public static Object toValue(String text, String type, String embedded) throws CIMException {
        try {
            if (embedded != null && text.trim().startsWith("<")) {
                Element o = parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                return o.getNodeName().equals("CLASS") ? (Object)toClass(o) : toInstance(o);
            }
            if (type == null || type.length() == 0 || type.equals("string")) return text;
            String t = text.trim();
            if (type.equals("boolean")) return Boolean.valueOf(t.equalsIgnoreCase("true"));
            if (type.equals("uint32") || type.equals("sint64")) return Long.valueOf(t);
            if (type.equals("uint64")) return new BigInteger(t);
            if (type.startsWith("uint") || type.startsWith("sint")) return Integer.valueOf(t);
            if (type.equals("real32")) return Float.valueOf(t);
            if (type.equals("real64")) return Double.valueOf(t);
            if (type.equals("char16")) return Character.valueOf(text.length() > 0 ? text.charAt(0) : ' ');
            if (type.equals("datetime")) return new CIMDateTime(t);
            return text;
        } catch (CIMException e) {
            throw e;
        } catch (Exception e) {
            throw new CIMException("CIM_ERR_TYPE_MISMATCH", "bad " + type + " value: " + text);
        }
    }

    /** An INSTANCENAME, LOCALINSTANCEPATH, INSTANCEPATH, CLASSNAME, LOCALCLASSPATH, CLASSPATH or VALUE.REFERENCE element. */
    public static CIMObjectPath toPath(Element e) throws CIMException {
        String tag = e.getNodeName();
        if (tag.equals("VALUE.REFERENCE")) return toPath((Element)children(e, null).get(0));
        if (tag.equals("CLASSNAME")) return new CIMObjectPath(e.getAttribute("NAME"));
        if (tag.equals("INSTANCENAME")) {
            CIMObjectPath op = new CIMObjectPath(e.getAttribute("CLASSNAME"));
            for (Iterator i = children(e, "KEYBINDING").iterator(); i.hasNext();) {
                Element k = (Element)i.next();
                Element kv = child(k, "KEYVALUE");
                if (kv != null) {
                    String vt = kv.getAttribute("VALUETYPE"), t = kv.getAttribute("TYPE");
                    if (t.length() == 0) t = vt.equals("boolean") ? "boolean" : vt.equals("numeric") ? (kv.getTextContent().indexOf('.') >= 0 ? "real64" : "sint64") : "string";
                    op.addKey(k.getAttribute("NAME"), new CIMValue(toValue(kv.getTextContent(), t, null), t));
                } else op.addKey(k.getAttribute("NAME"), new CIMValue(toPath(child(k, "VALUE.REFERENCE")), "reference"));
            }
            return op;
        }
        Element inner = child(e, tag.endsWith("CLASSPATH") ? "CLASSNAME" : "INSTANCENAME");
        CIMObjectPath op = toPath(inner);
        Element ns = child(e, "LOCALNAMESPACEPATH");
        if (ns == null && child(e, "NAMESPACEPATH") != null) ns = child(child(e, "NAMESPACEPATH"), "LOCALNAMESPACEPATH");
        if (ns != null) op.setNameSpace(nameSpace(ns));
        return op;
    }
}
