// Stand-in for the CIM server of a managed system (no CIM server is served here): answers CIM-XML operations from a data file and sends indications to subscribers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbemcmd.xml.CIMXml;
import org.w3c.dom.Element;

/**
 * Data file: &lt;CIMDATA USER="u" PASSWORD="p"&gt;&lt;NAMESPACEDATA NAME="root/cimv2"&gt; CLASS and INSTANCE elements of
 * CIM-XML &lt;/NAMESPACEDATA&gt;...&lt;/CIMDATA&gt; (USER and PASSWORD optional: with them, requests need Basic
 * authentication). Keys come from the CLASS definitions (Key qualifiers), else from Key qualifiers on the instance,
 * else its references, else those of its Name, CreationClassName, SystemName and SystemCreationClassName.
 * Serves GetClass, GetInstance, EnumerateInstanceNames, EnumerateInstances, CreateInstance and DeleteInstance;
 * indicate() posts an indication to the Destination of every handler that a CIM_IndicationSubscription names.
 * Usage: CimServer [address:]port datafile; then on standard input "indicate file" sends the INSTANCE held in file, "quit" stops.
 */
public class CimServer {
    private final Map classes = new HashMap();      // namespace -> (lower-case class name -> CIMClass)
    private final Map instances = new HashMap();    // namespace -> List of CIMInstance
    private String user, password;
    private HttpServer server;

    public CimServer(File data) throws Exception {
        Element root = CIMXml.parse(new FileInputStream(data)).getDocumentElement();
        if (root.hasAttribute("USER")) { user = root.getAttribute("USER"); password = root.getAttribute("PASSWORD"); }
        for (Iterator n = CIMXml.children(root, "NAMESPACEDATA").iterator(); n.hasNext();) {
            Element nsData = (Element)n.next();
            String ns = nsData.getAttribute("NAME");
            Map cs = new HashMap();
            classes.put(ns, cs);
            instances.put(ns, new ArrayList());
            for (Iterator i = CIMXml.children(nsData, "CLASS").iterator(); i.hasNext();) {
                CIMClass c = CIMXml.toClass((Element)i.next());
                cs.put(c.getName().toLowerCase(), c);
            }
            for (Iterator i = CIMXml.children(nsData, "INSTANCE").iterator(); i.hasNext();)
                ((List)instances.get(ns)).add(keyed(ns, CIMXml.toInstance((Element)i.next())));
        }
    }

    public synchronized void start(int port) throws Exception { start("127.0.0.1", port); }

    /** on a loopback address of its own (127.0.0.2, ...), a second system */
    public synchronized void start(String address, int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() { server.stop(0); }

    /** Sends the indication to every subscribed handler's Destination; returns how many took it. */
    public int indicate(CIMInstance indication) throws Exception {
        List destinations = new ArrayList();
        synchronized (this) {
            for (Iterator n = instances.keySet().iterator(); n.hasNext();) {
                String ns = (String)n.next();
                for (Iterator i = ((List)instances.get(ns)).iterator(); i.hasNext();) {
                    CIMInstance sub = (CIMInstance)i.next();
                    CIMProperty h = sub.getProperty("Handler");
                    // Every subscription's handler gets the indication here, whatever its filter
                    // says, whereas a CIM server delivers an indication only to subscriptions
                    // whose CIM_IndicationFilter query the indication matches.
                    if (!sub.getClassName().equalsIgnoreCase("CIM_IndicationSubscription") || h == null || h.getValue() == null) continue;
                    CIMInstance handler = find(ns, (CIMObjectPath)h.getValue().getValue());
                    if (handler != null && handler.getProperty("Destination") != null) destinations.add(handler.getProperty("Destination").getValue().toString());
                }
            }
        }
        int sent = 0;
        for (Iterator d = destinations.iterator(); d.hasNext();) {
            HttpURLConnection c = (HttpURLConnection)new URL((String)d.next()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
            c.setRequestProperty("CIMExport", "MethodRequest");
            c.setRequestProperty("CIMExportMethod", "ExportIndication");
            OutputStream out = c.getOutputStream();
            out.write(CIMXml.exportIndication("1", indication).getBytes(StandardCharsets.UTF_8));
            out.close();
            if (c.getResponseCode() == 200 && c.getInputStream().readAllBytes().length >= 0) sent++;
        }
        return sent;
    }

    private void handle(HttpExchange x) throws java.io.IOException {
        String id = "0", method = "", reply;
        if (user != null && !("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
                .equals(x.getRequestHeaders().getFirst("Authorization"))) {
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
            x.sendResponseHeaders(401, -1);
            x.close();
            return;
        }
        try {
            Element msg = CIMXml.find(CIMXml.parse(x.getRequestBody()).getDocumentElement(), "MESSAGE");
            id = msg.getAttribute("ID");
            Element call = CIMXml.find(msg, "IMETHODCALL");
            method = call.getAttribute("NAME");
            reply = CIMXml.methodResponse(id, method, operate(method, CIMXml.nameSpace(CIMXml.child(call, "LOCALNAMESPACEPATH")), call), null);
        } catch (CIMException e) {
            reply = CIMXml.methodResponse(id, method, null, e);
        } catch (Exception e) {
            reply = CIMXml.methodResponse(id, method, null, new CIMException("CIM_ERR_FAILED", String.valueOf(e)));
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
        x.getResponseHeaders().set("CIMOperation", "MethodResponse");
        x.sendResponseHeaders(200, b.length);
        OutputStream out = x.getResponseBody();
        out.write(b);
        out.close();
    }

    private static Element param(Element call, String name) {
        for (Iterator i = CIMXml.children(call, "IPARAMVALUE").iterator(); i.hasNext();) {
            Element p = (Element)i.next();
            if (p.getAttribute("NAME").equals(name)) return CIMXml.children(p, null).isEmpty() ? null : (Element)CIMXml.children(p, null).get(0);
        }
        return null;
    }

    /** the IRETURNVALUE content of the operation */
    private synchronized String operate(String method, String ns, Element call) throws CIMException {
        List list = (List)instances.get(ns);
        if (list == null) throw new CIMException("CIM_ERR_INVALID_NAMESPACE", ns);
        StringBuilder s = new StringBuilder();
        if (method.equals("GetClass")) {
            String name = param(call, "ClassName").getAttribute("NAME");
            CIMClass c = (CIMClass)((Map)classes.get(ns)).get(name.toLowerCase());
            // When the namespace has no CLASS definition for the name, a class is built from the
            // first instance of that name, with property types taken from that instance's values,
            // whereas a CIM server answers CIM_ERR_NOT_FOUND for a class it does not define.
            for (Iterator i = list.iterator(); c == null && i.hasNext();) {
                CIMInstance inst = (CIMInstance)i.next();
                if (!inst.getClassName().equalsIgnoreCase(name)) continue;
                c = new CIMClass(inst.getClassName(), null);
                for (Iterator p = inst.getProperties().iterator(); p.hasNext();) {
                    CIMProperty ip = (CIMProperty)p.next(), cp = new CIMProperty(ip.getName(), new CIMValue(null, ip.getValue().getType()));
                    cp.setKey(ip.isKey());
                    c.getProperties().add(cp);
                }
            }
            if (c == null) throw new CIMException("CIM_ERR_NOT_FOUND", name);
            CIMXml.cimClass(s, c);
        } else if (method.equals("GetInstance")) {
            // Only InstanceName is read, so LocalOnly, IncludeQualifiers and PropertyList are
            // ignored and the instance comes back with all its properties, where a CIM server
            // would filter by those parameters.
            CIMObjectPath op = CIMXml.toPath(param(call, "InstanceName"));
            CIMInstance inst = find(ns, op);
            if (inst == null) throw new CIMException("CIM_ERR_NOT_FOUND", op.toString());
            CIMXml.instance(s, inst);
        } else if (method.equals("EnumerateInstanceNames") || method.equals("EnumerateInstances")) {
            // Only ClassName is read, so DeepInheritance, LocalOnly and PropertyList are ignored:
            // subclass instances are always included and every property is returned, where a CIM
            // server would honour those parameters.
            String name = param(call, "ClassName").getAttribute("NAME");
            for (Iterator i = list.iterator(); i.hasNext();) {
                CIMInstance inst = (CIMInstance)i.next();
                if (!isA(ns, inst.getClassName(), name)) continue;
                if (method.equals("EnumerateInstances")) s.append("<VALUE.NAMEDINSTANCE>");
                CIMXml.instanceName(s, inst.getObjectPath());
                if (method.equals("EnumerateInstances")) { CIMXml.instance(s, inst); s.append("</VALUE.NAMEDINSTANCE>"); }
            }
        } else if (method.equals("CreateInstance")) {
            // An instance of any class is accepted, defined or not, with its keys chosen by
            // keyed(), whereas a CIM server rejects a class it does not define with
            // CIM_ERR_INVALID_CLASS.
            CIMInstance inst = keyed(ns, CIMXml.toInstance(param(call, "NewInstance")));
            if (find(ns, inst.getObjectPath()) != null) throw new CIMException("CIM_ERR_ALREADY_EXISTS", inst.getObjectPath().toString());
            list.add(inst);
            CIMXml.instanceName(s, inst.getObjectPath());
        } else if (method.equals("DeleteInstance")) {
            CIMInstance inst = find(ns, CIMXml.toPath(param(call, "InstanceName")));
            if (inst == null) throw new CIMException("CIM_ERR_NOT_FOUND", CIMXml.toPath(param(call, "InstanceName")).toString());
            list.remove(inst);
            return null;
        } else throw new CIMException("CIM_ERR_NOT_SUPPORTED", method);
        return s.toString();
    }

    private CIMInstance find(String ns, CIMObjectPath op) {
        for (Iterator i = ((List)instances.get(ns)).iterator(); i.hasNext();) {
            CIMInstance inst = (CIMInstance)i.next();
            if (inst.getObjectPath().equals(op)) return inst;
        }
        return null;
    }

    /** whether the class is the named one or derives from it through the CLASS definitions */
    private boolean isA(String ns, String className, String name) {
        for (String c = className; c != null;) {
            if (c.equalsIgnoreCase(name)) return true;
            CIMClass def = (CIMClass)((Map)classes.get(ns)).get(c.toLowerCase());
            c = def == null ? null : def.getSuperClass();
        }
        return false;
    }

    private CIMInstance keyed(String ns, CIMInstance inst) {
        List keys = new ArrayList();
        for (String c = inst.getClassName(); c != null && keys.isEmpty();) {
            CIMClass def = (CIMClass)((Map)classes.get(ns)).get(c.toLowerCase());
            for (Iterator i = def == null ? new ArrayList().iterator() : def.getProperties().iterator(); i.hasNext();) {
                CIMProperty p = (CIMProperty)i.next();
                if (p.isKey()) keys.add(p.getName());
            }
            c = def == null ? null : def.getSuperClass();
        }
        for (Iterator i = inst.getProperties().iterator(); keys.isEmpty() && i.hasNext();) {
            CIMProperty p = (CIMProperty)i.next();
            if (p.isKey()) return inst;
        }
        for (Iterator i = inst.getProperties().iterator(); keys.isEmpty() && i.hasNext();) {
            CIMProperty p = (CIMProperty)i.next();
            if ("reference".equals(p.getValue().getType())) p.setKey(true);
        }
        if (keys.isEmpty() && inst.getObjectPath().getKeys().isEmpty())
            keys.addAll(java.util.Arrays.asList("SystemCreationClassName", "SystemName", "CreationClassName", "Name"));
        for (Iterator i = keys.iterator(); i.hasNext();) {
            CIMProperty p = inst.getProperty((String)i.next());
            if (p != null) p.setKey(true);
        }
        return inst;
    }

    public static void main(String[] args) throws Exception {
        CimServer s = new CimServer(new File(args[1]));
        String[] at = args[0].split(":");
        s.start(at.length > 1 ? at[0] : "127.0.0.1", Integer.parseInt(at[at.length - 1]));
        System.out.println("CIM server stand-in on " + (at.length > 1 ? "" : "127.0.0.1:") + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].equals("indicate") && w.length == 2)
                System.out.println("sent to " + s.indicate(CIMXml.toInstance(CIMXml.parse(new FileInputStream(w[1])).getDocumentElement())) + " destinations");
        }
        s.stop();
    }
}
