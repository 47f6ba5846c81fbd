// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbemcmd.xml.CIMXml;
import org.w3c.dom.Element;

/**
 * A CIM-XML client of one CIM server: each call is one POST of an intrinsic method to host/cimom. HTTPS uses the
 * JVM's default trust store (javax.net.ssl.trustStore). The connect timeout is the system property
 * java.net.connectiontimeout (ms) when set, else the timeout.
 */
public class CIMClient {
    /** the protocol number of CIM-XML over HTTP, the only one served */
    public static final int CIM_XML = 2;
    private final CIMNameSpace nameSpace;
    private final URL url;
    private final String authorization;
    private int timeout;
    private int messageId;

    public CIMClient(CIMNameSpace nameSpace, String user, String password, int protocol) throws CIMException {
        if (protocol != CIM_XML) throw new CIMException("CIM_ERR_NOT_SUPPORTED", "protocol " + protocol);
        this.nameSpace = nameSpace;
        try {
            url = new URL(nameSpace.getHostURL() + "/cimom");
        } catch (IOException e) {
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", String.valueOf(e.getMessage()));
        }
        authorization = user == null ? null
            : "Basic " + Base64.getEncoder().encodeToString((user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
    }

    public CIMNameSpace getNameSpace() { return nameSpace; }
    /** the read timeout of each call in ms, 0 for none */
    public void setTimeout(int ms) { timeout = ms; }
    /** Nothing stays open between calls. */
    public void close() throws CIMException {}

    public CIMClass getClass(CIMObjectPath op, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        StringBuilder p = new StringBuilder();
        CIMXml.param(p, "ClassName", "<CLASSNAME NAME=\"" + CIMXml.escape(op.getObjectName()) + "\"/>");
        flags(p, localOnly, includeQualifiers, includeClassOrigin, propertyList);
        Element r = call("GetClass", op, p);
        if (CIMXml.child(r, "CLASS") == null) throw new CIMException("CIM_ERR_NOT_FOUND", op.getObjectName());
        return CIMXml.toClass(CIMXml.child(r, "CLASS"));
    }

    public CIMInstance getInstance(CIMObjectPath op, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        StringBuilder p = new StringBuilder();
        instanceNameParam(p, op);
        flags(p, localOnly, includeQualifiers, includeClassOrigin, propertyList);
        Element r = call("GetInstance", op, p);
        if (CIMXml.child(r, "INSTANCE") == null) throw new CIMException("CIM_ERR_NOT_FOUND", op.toString());
        return keyed(CIMXml.toInstance(CIMXml.child(r, "INSTANCE")), op);
    }

    /** the paths (CIMObjectPath) of the instances of the class */
    public Enumeration enumerateInstanceNames(CIMObjectPath op) throws CIMException {
        StringBuilder p = new StringBuilder();
        CIMXml.param(p, "ClassName", "<CLASSNAME NAME=\"" + CIMXml.escape(op.getObjectName()) + "\"/>");
        Vector v = new Vector();
        for (Iterator i = CIMXml.children(call("EnumerateInstanceNames", op, p), "INSTANCENAME").iterator(); i.hasNext();) {
            CIMObjectPath found = CIMXml.toPath((Element)i.next());
            found.setNameSpace(ns(op));
            v.addElement(found);
        }
        return v.elements();
    }

    /** the instances (CIMInstance) of the class, and of its subclasses when deep */
    public Enumeration enumerateInstances(CIMObjectPath op, boolean deep, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        StringBuilder p = new StringBuilder();
        CIMXml.param(p, "ClassName", "<CLASSNAME NAME=\"" + CIMXml.escape(op.getObjectName()) + "\"/>");
        CIMXml.param(p, "DeepInheritance", Boolean.valueOf(deep));
        flags(p, localOnly, includeQualifiers, includeClassOrigin, propertyList);
        Vector v = new Vector();
        for (Iterator i = CIMXml.children(call("EnumerateInstances", op, p), "VALUE.NAMEDINSTANCE").iterator(); i.hasNext();) {
            Element named = (Element)i.next();
            v.addElement(keyed(CIMXml.toInstance(CIMXml.child(named, "INSTANCE")), CIMXml.toPath(CIMXml.child(named, "INSTANCENAME"))));
        }
        return v.elements();
    }

    /** Creates the instance in the namespace of op; returns the path the server gives it. */
    public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance instance) throws CIMException {
        StringBuilder p = new StringBuilder("<IPARAMVALUE NAME=\"NewInstance\">");
        CIMXml.instance(p, instance);
        p.append("</IPARAMVALUE>");
        Element r = CIMXml.child(call("CreateInstance", op, p), "INSTANCENAME");
        if (r == null) throw new CIMException("CIMCLIENT_ERR_HTTP_ERROR", "CreateInstance returned no instance name");
        CIMObjectPath created = CIMXml.toPath(r);
        created.setNameSpace(ns(op));
        return created;
    }

    public void deleteInstance(CIMObjectPath op) throws CIMException {
        StringBuilder p = new StringBuilder();
        instanceNameParam(p, op);
        call("DeleteInstance", op, p);
    }

    private String ns(CIMObjectPath op) { return op.getNameSpace() != null ? op.getNameSpace() : nameSpace.getNameSpace(); }

    /** marks the properties that are keys of the path as keys of the instance */
    private static CIMInstance keyed(CIMInstance inst, CIMObjectPath op) {
        for (Iterator i = op.getKeys().iterator(); i.hasNext();) {
            CIMProperty k = (CIMProperty)i.next();
            if (inst.getProperty(k.getName()) != null) inst.getProperty(k.getName()).setKey(true);
        }
        return inst;
    }

    private static void instanceNameParam(StringBuilder p, CIMObjectPath op) {
        StringBuilder n = new StringBuilder();
        CIMXml.instanceName(n, op);
        CIMXml.param(p, "InstanceName", n.toString());
    }

    private static void flags(StringBuilder p, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) {
        CIMXml.param(p, "LocalOnly", Boolean.valueOf(localOnly));
        CIMXml.param(p, "IncludeQualifiers", Boolean.valueOf(includeQualifiers));
        CIMXml.param(p, "IncludeClassOrigin", Boolean.valueOf(includeClassOrigin));
        if (propertyList != null) CIMXml.param(p, "PropertyList", propertyList);
    }

    /** Posts the method call and returns the IRETURNVALUE of the reply (null when it has none). */
    private Element call(String method, CIMObjectPath op, StringBuilder params) throws CIMException {
        String ns = ns(op);
        byte[] body;
        synchronized (this) {
            body = CIMXml.methodCall(String.valueOf(++messageId), method, ns, params.toString()).getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection)url.openConnection();
            c.setConnectTimeout(Integer.getInteger("java.net.connectiontimeout", timeout).intValue());
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(body.length);
            c.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
            c.setRequestProperty("CIMOperation", "MethodCall");
            c.setRequestProperty("CIMMethod", method);
            c.setRequestProperty("CIMObject", URLEncoder.encode(ns, "UTF-8"));
            if (authorization != null) c.setRequestProperty("Authorization", authorization);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int status = c.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
                throw new CIMException("CIM_ERR_ACCESS_DENIED", "HTTP " + status);
            if (status != HttpURLConnection.HTTP_OK)
                throw new CIMException("CIMCLIENT_ERR_HTTP_ERROR", "HTTP " + status + " " + c.getResponseMessage()
                    + (c.getHeaderField("CIMError") != null ? " CIMError: " + c.getHeaderField("CIMError") : ""));
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            in.close();
            return CIMXml.returnValue(CIMXml.parse(new java.io.ByteArrayInputStream(buf.toByteArray())));
        } catch (CIMException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new CIMException("CIMCLIENT_ERR_TIMED_OUT", String.valueOf(e.getMessage()));
        } catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", e.getClass().getSimpleName() + ": " + e.getMessage());
        } catch (SSLHandshakeException e) {
            throw new CIMException("CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED", String.valueOf(e.getMessage()));
        } catch (SSLException e) {
            throw new CIMException("CIMCLIENT_ERR_HTTP_ERROR", String.valueOf(e.getMessage()));
        } catch (IOException e) {
            throw new CIMException("CIMCLIENT_ERR_CONNECTION_FAILED", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            throw new CIMException("CIMCLIENT_ERR_HTTP_ERROR", "bad reply: " + e);
        }
    }
}
