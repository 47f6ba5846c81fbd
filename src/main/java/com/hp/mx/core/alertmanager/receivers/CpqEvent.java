package com.hp.mx.core.alertmanager.receivers;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The receiver of the events managed systems post to /cpqevent. Each post is fired on the
 * automation engine as the message named by its eventType parameter (else the name of the
 * XML root element), with a Vector of the sender's address and the XML bytes as data. The
 * HTTP event handlers are started with the servlet. Also the XML helpers of the event
 * display handlers.
 */
public class CpqEvent extends HttpServlet {

    public static final DebugSubsystem defaultEventHandler = DebugOutput.getDebugSubsystem("CpqEvent",
        "Events posted by managed systems over HTTP ");

    /**
     * Loaded by name. Each must implement HTTPEventHandlerInterface and have a no-argument
     * constructor.
     */
    private static final String[] HANDLERS = {"com.hp.mx.core.alertmanager.receivers.weEventHandler",
        "com.hp.mx.core.alertmanager.receivers.SWComponentEventHandler"};

    /**
     * One handler failing to start fails the servlet's init. Handlers already started stay
     * registered.
     */
    public void init() throws ServletException {
        for (int i = 0; i < HANDLERS.length; i++) {
            try {
                ((HTTPEventHandlerInterface) Class.forName(HANDLERS[i]).getDeclaredConstructor().newInstance()).start();
            } catch (Exception e) {
                throw new ServletException("Cannot start " + HANDLERS[i], e);
            }
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = request.getInputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop. The whole body is held in
        // memory.
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        byte[] xml = bytes.toByteArray();
        String type = request.getParameter("eventType");
        // Only a post without eventType is parsed. With the parameter, the body is passed on as it
        // came.
        if (type == null || type.length() == 0) {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                // A document carrying a DOCTYPE declaration fails to parse and is answered with
                // 400.
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // The root tag becomes the event type. A body whose root is <method> fires as
                // "method".
                type = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement().getTagName();
            } catch (Exception e) {
                DebugOutput.log(defaultEventHandler, 2, "Rejected event from " + request.getRemoteAddr() + ": " + e);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The event is not well-formed XML.");
                return;
            }
        }
        // The order is read by the handlers: element 0 is the sender's address, element 1 the XML
        // bytes.
        Vector data = new Vector(2);
        data.addElement(request.getRemoteAddr());
        data.addElement(xml);
        DebugOutput.log(defaultEventHandler, 10, "Event " + type + " from " + request.getRemoteAddr());
        InterconnectEngine.maEngine.fireEvent(new GenericEvent(this, type, data));
        // The 200 says only that the event was fired, not that any handler took it.
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /** The text of the first tag element: its child element named by the language when it has one. */
    public static String getKeyXlatedValue(Element parent, String tag, String language) {
        // Searches all descendants in document order, not only direct children.
        NodeList nl = parent.getElementsByTagName(tag);
        if (nl.getLength() == 0) {
            // A missing tag gives null; a present but empty one gives "".
            return null;
        }
        Element e = (Element) nl.item(0);
        if (language != null) {
            NodeList l = e.getElementsByTagName(language);
            if (l.getLength() > 0) {
                return l.item(0).getTextContent().trim();
            }
        }
        // Only the element's own text and CDATA children are joined; text inside child elements is
        // left out. <desc>Disk<en>Drive</en></desc> with language "fr" gives "Disk".
        StringBuffer text = new StringBuffer();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    /** An attribute of the index-th tag element, or null. */
    public static String getAttribute(Element parent, String tag, int index, String attribute) {
        NodeList nl = parent.getElementsByTagName(tag);
        // Checked first because getAttribute gives "" for a missing attribute, and null is wanted
        // here.
        if (index >= nl.getLength() || !((Element) nl.item(index)).hasAttribute(attribute)) {
            return null;
        }
        return ((Element) nl.item(index)).getAttribute(attribute);
    }

    public static void closeConnection(Connection con, Statement stmt, ResultSet rs) {
        // Delegates so both classes release database resources the same way.
        SWComponentEventHandler.closeConnection(con, stmt, rs);
    }
}
