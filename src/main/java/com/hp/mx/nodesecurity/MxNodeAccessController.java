/*
 * Loads the node security file into two in-memory lists, defaults and per-node credentials, and
 * answers lookups from those lists. setNodeCredential and deleteNode change the lists first and
 * then rewrite the whole file from them through save. The public methods synchronize on the
 * controller, so lookups, changes and rewrites run one at a time.
 */
package com.hp.mx.nodesecurity;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the protocol credentials of the nodes and the defaults of each
 * protocol in the node security file:
 * <pre>
 * &lt;nodesecurity&gt;
 *   &lt;default protocol="snmp" username="public" password="private"/&gt;
 *   &lt;node name="host" protocol="wbem" username="user" password="secret"/&gt;
 * &lt;/nodesecurity&gt;
 * </pre>
 */
public class MxNodeAccessController {

    private static final MxTracer DEBUG = new MxTracer(MxNodeAccessController.class);

    private final File myFile;
    /**
     * Default credentials in file order; getDefaultNodeCredential takes the first of a protocol,
     * so this order decides which one is tried first.
     */
    private final List myDefaults = new ArrayList();
    private final List myNodes = new ArrayList();

    MxNodeAccessController(File file) throws MxProtocolException {
        myFile = file;
        // With no file the lists stay empty, and the file is first written by the first change.
        if (!file.exists()) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // "*" matches every element below the root at any depth, in document order; tags other
            // than default and node are skipped.
            NodeList list = doc.getDocumentElement().getElementsByTagName("*");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if ("default".equals(e.getTagName())) {
                    // DOM getAttribute gives "" for an absent attribute, so a missing username or
                    // password is read as empty text, not null.
                    myDefaults.add(new MxDefaultCredential(e.getAttribute("protocol"),
                        e.getAttribute("username"), e.getAttribute("password")));
                } else if ("node".equals(e.getTagName())) {
                    myNodes.add(new MxCredential(e.getAttribute("name"), e.getAttribute("protocol"),
                        e.getAttribute("username"), e.getAttribute("password")));
                }
            }
        } catch (Exception e) {
            // Any parse or I/O failure becomes an MxProtocolException carrying the file and the
            // cause's message.
            throw new MxProtocolException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    /** The node's credential of the protocol, or null. */
    public synchronized MxCredential getNodeCredential(String nodeName, String protocol)
        throws MxProtocolException {
        for (Iterator it = myNodes.iterator(); it.hasNext();) {
            MxCredential c = (MxCredential) it.next();
            // Node names match ignoring case ("HOST" finds "host"), but protocols only exactly
            // ("WBEM" does not find "wbem").
            if (c.getNodeName().equalsIgnoreCase(nodeName) && c.getProtocol().equals(protocol)) {
                return c;
            }
        }
        return null;
    }

    /** Stores the credential, replacing the node's credential of the same protocol. */
    public synchronized void setNodeCredential(MxCredential cred) throws MxProtocolException {
        MxCredential old = getNodeCredential(cred.getNodeName(), cred.getProtocol());
        if (old != null) {
            // Replacing rather than adding keeps a single entry for this node and protocol; the
            // new entry moves to the end of the list, and so of the file.
            myNodes.remove(old);
        }
        myNodes.add(cred);
        // The list is changed before the write, so if save throws, the change still stands in
        // memory.
        save();
    }

    /** Removes every credential of the credential's node. */
    public synchronized void deleteNode(MxCredential cred) throws MxProtocolException {
        boolean changed = false;
        for (Iterator it = myNodes.iterator(); it.hasNext();) {
            if (((MxCredential) it.next()).getNodeName().equalsIgnoreCase(cred.getNodeName())) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /** The first default credential of the protocol. */
    public synchronized MxDefaultCredential getDefaultNodeCredential(String protocol)
        throws MxProtocolException {
        List list = getDefaultNodeCredentialList(protocol);
        if (list.isEmpty()) {
            // Having no default for the protocol is an error here, while
            // getDefaultNodeCredentialList returns an empty list instead.
            throw new MxProtocolException("No default " + protocol + " credential in " + myFile);
        }
        return (MxDefaultCredential) list.get(0);
    }

    /** The default credentials of the protocol, in the order they are tried. */
    public synchronized List getDefaultNodeCredentialList(String protocol)
        throws MxProtocolException {
        List list = new ArrayList();
        for (Iterator it = myDefaults.iterator(); it.hasNext();) {
            MxDefaultCredential c = (MxDefaultCredential) it.next();
            if (c.getProtocol().equals(protocol)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Rebuilds the file from memory, defaults first and then nodes, so after a save every default
     * element precedes every node element, whatever order was read.
     */
    private void save() throws MxProtocolException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("nodesecurity");
            doc.appendChild(root);
            List all = new ArrayList(myDefaults);
            all.addAll(myNodes);
            for (Iterator it = all.iterator(); it.hasNext();) {
                MxDefaultCredential c = (MxDefaultCredential) it.next();
                Element e = doc.createElement(c instanceof MxCredential ? "node" : "default");
                if (c instanceof MxCredential) {
                    e.setAttribute("name", ((MxCredential) c).getNodeName());
                }
                e.setAttribute("protocol", c.getProtocol());
                // A null username or password, possible through the setters, is written as an
                // empty attribute.
                e.setAttribute("username", c.getUsername() == null ? "" : c.getUsername());
                e.setAttribute("password", c.getPassword() == null ? "" : c.getPassword());
                root.appendChild(e);
            }
            myFile.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(myFile));
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxProtocolException("Cannot write " + myFile + ": " + e.getMessage());
        }
    }
}
