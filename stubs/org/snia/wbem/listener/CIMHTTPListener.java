// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.listener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLContext;
import org.snia.wbem.cim.CIMException;
import org.snia.wbemcmd.xml.CIMXml;
import org.snia.wbemcmd.xml.OperationContext;
import org.w3c.dom.Element;

/**
 * Takes in CIM-XML ExportIndication requests posted over HTTP, or HTTPS with the JVM's default key store
 * (javax.net.ssl.keyStore), and hands each indication to every consumer.
 */
public class CIMHTTPListener {
    private final int port;
    private final boolean ssl;
    private final List consumers = new CopyOnWriteArrayList();
    private HttpServer server;

    public CIMHTTPListener(int port, boolean ssl) { this.port = port; this.ssl = ssl; }
    public void addConsumer(CIMIndicationConsumer consumer) { consumers.add(consumer); }

    public synchronized void start() throws IOException {
        if (ssl) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
            try {
                s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (Exception e) {
                throw new IOException("no TLS context: " + e);
            }
            server = s;
        } else server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange x) throws IOException {
        String id = "0", reply;
        int status = 200;
        try {
            if (!"POST".equals(x.getRequestMethod())) throw new CIMException("CIM_ERR_NOT_SUPPORTED", x.getRequestMethod());
            Element msg = CIMXml.find(CIMXml.parse(x.getRequestBody()).getDocumentElement(), "MESSAGE");
            id = msg.getAttribute("ID");
            Element call = CIMXml.find(msg, "EXPMETHODCALL");
            if (call == null || !"ExportIndication".equals(call.getAttribute("NAME"))) throw new CIMException("CIM_ERR_NOT_SUPPORTED", "not an ExportIndication");
            CIMIndication ind = new CIMIndication(CIMXml.toInstance(CIMXml.find(call, "INSTANCE")));
            String url = (ssl ? "https://" : "http://") + x.getLocalAddress().getHostString() + ":" + port + x.getRequestURI();
            for (Iterator i = consumers.iterator(); i.hasNext();)
                ((CIMIndicationConsumer)i.next()).consumeIndication(new OperationContext(), url, ind);
            reply = CIMXml.exportResponse(id, null);
        } catch (CIMException e) {
            reply = CIMXml.exportResponse(id, e);
        } catch (Exception e) {
            status = 400;
            reply = CIMXml.exportResponse(id, new CIMException("CIM_ERR_FAILED", String.valueOf(e)));
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
        x.getResponseHeaders().set("CIMExport", "MethodResponse");
        x.sendResponseHeaders(status, b.length);
        OutputStream out = x.getResponseBody();
        out.write(b);
        out.close();
    }
}
