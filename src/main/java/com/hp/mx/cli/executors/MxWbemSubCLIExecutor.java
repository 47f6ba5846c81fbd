package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * Base of the mxwbemsub executors: the nodes (-n, or one a line in the -f file), the CMS the
 * subscriptions point at, and the CIM work on each node's CIM server. A subscription of a CMS is
 * an indication filter, a CIM-XML listener destination named "Nimbus_" + the CMS's short host
 * name with the CMS's indication listener URL, and the CIM_IndicationSubscription joining them.
 */
public abstract class MxWbemSubCLIExecutor extends MxCLIExecutor {
    private static final String TRACER_NAME = "MxWbemSubCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    protected static final String HANDLER_PREFIX = "Nimbus_";
    protected static final String FILTER_QUERY = "SELECT * FROM CIM_AlertIndication";
    protected static final String FILTER_CLASS = "CIM_IndicationFilter";
    protected static final String HANDLER_CLASS = "CIM_ListenerDestinationCIMXML";
    protected static final String SUBSCRIPTION_CLASS = "CIM_IndicationSubscription";

    /** Node names, null until -n or -f gives one. */
    protected List myNodeList;
    /**
     * The node being worked on; ConnecttoNode and keyedPath use it.
     */
    protected String myNodeName;

    /** The CMS the subscriptions are for (-a/-r/-l argument, the new CMS of -m). */
    protected String m_destCms;
    /** The CMS the subscriptions move away from (-m's first argument). */
    protected String m_fromCms;
    /** This host's fully qualified name. */
    protected String m_localCms;

    /** Namespace of the subscription classes on the nodes. */
    protected String m_nameSpace = "root/interop";
    /**
     * The connection to myNodeName's CIM server, null when none is open.
     */
    protected CIMClient m_cc;

    /**
     * Records a CMS name given to the operation option: the first value of -m is the CMS to move
     * from when a second one follows; an absent value leaves this host, a name that does not
     * resolve is invalid.
     */
    protected void setCmsName(String value, int option) throws MxException {
        // An empty value is ignored, like an absent one.
        if (null == value || 0 == value.length()) {
            return;
        }
        // The resolved host name is stored, not the text as typed.
        String cms = MxGetHostName.getHostname(value);
        if (null == cms) {
            throw new MxInvalidArgumentException(value);
        }
        // With "-m old new", the first call sets m_destCms to old. The second moves old to
        // m_fromCms and sets m_destCms to new. With a single -m value, m_fromCms stays null.
        if ('m' == option && null != m_destCms) {
            m_fromCms = m_destCms;
        }
        m_destCms = cms;
    }

    protected void setNodeName(String value) {
        // The list is made with the first node, so null still means no nodes were given.
        if (null == myNodeList) {
            myNodeList = new ArrayList();
        }
        myNodeList.add(value);
    }

    /** Adds the nodes of the file, one a line. */
    protected void setFileValue(String value) throws MxException {
        // Opening the file replaces any earlier reader; nodes already added stay in the list.
        setFileReader(value);
        Collection names = myFileReader.readObjects(new com.hp.mx.cli.scanners.MxGenericCLIScanner());
        for (Iterator i = names.iterator(); i.hasNext(); ) {
            // Names are trimmed, so a line whose first non-blank character is # is skipped as a
            // comment.
            String name = ((String) i.next()).trim();
            if (name.length() > 0 && !name.startsWith("#")) {
                setNodeName(name);
            }
        }
    }

    /** Fills in this host's name and, when none was given, the destination CMS. */
    protected void setupCim() throws MxException {
        m_localCms = MxGetHostName.getHostname();
        if (null == m_destCms) {
            m_destCms = m_localCms;
        }
        // Only reached when this host's own name could not be found either.
        if (null == m_destCms) {
            throw new MxInvalidArgumentException("cms");
        }
    }

    /**
     * Connects to the CIM server of myNodeName (the SSL port, then the plain one) with the
     * default WBEM credentials; prints why and returns false when neither answers.
     */
    protected boolean ConnecttoNode() {
        final String METHOD_NAME = "ConnecttoNode()";
        DEBUG.enter(METHOD_NAME);
        // Any earlier connection is closed first, so a loop over nodes holds one connection at a
        // time.
        closeNode();
        // If the default credential cannot be read, an empty user and password are tried.
        String user = "";
        String password = "";
        try {
            MxDefaultCredential cred = MxNodeAccessControllerFactory.getNodeAccessController().getDefaultNodeCredential("wbem");
            user = cred.getUsername();
            password = cred.getPassword();
        } catch (MxProtocolException e) {
            DEBUG.exception(e);
        }
        // The SSL port (default 5989) is tried first, then the plain port (default 5988), both
        // taken from the global settings.
        String[] urls = {
            "https://" + myNodeName + ":" + GlobalSettings.getPropertyAsInt("WBEM_SSL_Port", 5989),
            "http://" + myNodeName + ":" + GlobalSettings.getPropertyAsInt("WBEM_NonSSL_Port", 5988) };
        CIMException last = null;
        for (int i = 0; i < urls.length; i++) {
            CIMClient cc = null;
            try {
                cc = new CIMClient(new CIMNameSpace(urls[i], m_nameSpace), user, password, 2);
                // Each call waits at most 30 seconds.
                cc.setTimeout(30000);
                // The enumeration only probes whether the server answers; its result is dropped.
                cc.enumerateInstanceNames(new CIMObjectPath(FILTER_CLASS, m_nameSpace));
            } catch (CIMException e) {
                DEBUG.exception(e);
                last = e;
                // a CIM error (not a client one) is an answer: the server is there
                if (null == cc || String.valueOf(e.getID()).startsWith("CIMCLIENT_ERR")) {
                    continue;
                }
            }
            // Reached on success and on a server-side CIM error alike; the client is kept in
            // either case.
            m_cc = cc;
            DEBUG.exit(METHOD_NAME);
            return true;
        }
        // last holds the error from the plain port, the last one tried.
        myOutPrintWriter.println("Cannot connect to the CIM server of " + myNodeName + ": " + last);
        DEBUG.exit(METHOD_NAME);
        return false;
    }

    protected void closeNode() {
        if (null != m_cc) {
            try {
                m_cc.close();
            } catch (CIMException e) {
                DEBUG.exception(e);
            }
            m_cc = null;
        }
    }

    /** The URL of the plain-HTTP indication listener the server starts (IndConsumer) on the CMS of the given full host name. */
    protected String getDestination(String cmsFullName) {
        return "http://" + cmsFullName + ":"
            + GlobalSettings.getPropertyAsInt("WBEM_Indications_Listener_Port", 50004);
    }

    /**
     * The four keys identify the instance on the node: its system, its class and its Name. Filter
     * and handler paths are both built this way.
     */
    private CIMObjectPath keyedPath(String className, String name) {
        CIMObjectPath path = new CIMObjectPath(className, m_nameSpace);
        path.addKey("SystemCreationClassName", new CIMValue("CIM_ComputerSystem"));
        path.addKey("SystemName", new CIMValue(myNodeName));
        path.addKey("CreationClassName", new CIMValue(className));
        path.addKey("Name", new CIMValue(name));
        return path;
    }

    private CIMInstance newInstance(CIMObjectPath path) {
        // Every key of the path becomes a property with the same name and value.
        CIMInstance instance = new CIMInstance(path.getObjectName());
        Vector keys = path.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty key = (CIMProperty) keys.elementAt(i);
            instance.setProperty(key.getName(), key.getValue());
        }
        return instance;
    }

    /**
     * Creates the filter, handler and subscription for the CMS of the short host name on the
     * connected node (m_cc) and prints the result; the handler points at m_destCms.
     */
    protected void createSubscriptions(String cmsHostName) throws MxException {
        final String METHOD_NAME = "createSubscriptions(String)";
        DEBUG.enter(METHOD_NAME);
        // Without a connection, nothing is done and nothing is printed.
        if (null == m_cc) {
            DEBUG.exit(METHOD_NAME);
            return;
        }
        try {
            // For the CMS short name c, the filter is named Nimbus_c_Filter and the handler
            // Nimbus_c.
            CIMObjectPath filter = keyedPath(FILTER_CLASS, HANDLER_PREFIX + cmsHostName + "_Filter");
            CIMInstance filterInstance = newInstance(filter);
            filterInstance.setProperty("Query", new CIMValue(FILTER_QUERY));
            filterInstance.setProperty("QueryLanguage", new CIMValue("WQL"));
            filterInstance.setProperty("SourceNamespace", new CIMValue("root/cimv2"));
            // The filter and handler must exist before the subscription that references them.
            m_cc.createInstance(filter, filterInstance);

            CIMObjectPath handler = keyedPath(HANDLER_CLASS, HANDLER_PREFIX + cmsHostName);
            CIMInstance handlerInstance = newInstance(handler);
            // The destination uses m_destCms, the full name, while the instance names use the
            // short cmsHostName.
            handlerInstance.setProperty("Destination", new CIMValue(getDestination(m_destCms)));
            m_cc.createInstance(handler, handlerInstance);

            CIMObjectPath subscription = new CIMObjectPath(SUBSCRIPTION_CLASS, m_nameSpace);
            // The subscription is keyed only by its two references.
            subscription.addKey("Filter", new CIMValue(filter));
            subscription.addKey("Handler", new CIMValue(handler));
            m_cc.createInstance(subscription, newInstance(subscription));
            myOutPrintWriter.println("Subscription created for " + m_destCms);
        } catch (CIMException e) {
            DEBUG.exception(e);
            myOutPrintWriter.println("Cim Exception thrown: " + e.toString());
        }
        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Deletes, on the connected node, each subscription whose handler is named after the CMS of
     * the short host name, with its handler and filter.
     */
    protected void deleteSubscriptions(String cmsHostName) throws MxException {
        final String METHOD_NAME = "deleteSubscriptions(String)";
        DEBUG.enter(METHOD_NAME);
        if (null == m_cc) {
            DEBUG.exit(METHOD_NAME);
            return;
        }
        int deleted = 0;
        try {
            Enumeration subscriptions =
                m_cc.enumerateInstanceNames(new CIMObjectPath(SUBSCRIPTION_CLASS, m_nameSpace));
            // All names are read before any deletion, so nothing is deleted while the enumeration
            // runs.
            List toDelete = new ArrayList();
            while (subscriptions.hasMoreElements()) {
                toDelete.add(subscriptions.nextElement());
            }
            for (Iterator i = toDelete.iterator(); i.hasNext(); ) {
                CIMObjectPath subscription = (CIMObjectPath) i.next();
                CIMObjectPath filter = null;
                CIMObjectPath handler = null;
                Vector keys = subscription.getKeys();
                for (int j = 0; j < keys.size(); j++) {
                    CIMProperty key = (CIMProperty) keys.elementAt(j);
                    // Every key of a subscription is taken as a reference; any key not named
                    // Filter is taken as the handler.
                    CIMObjectPath ref = (CIMObjectPath) key.getValue().getValue();
                    // The reference is set to m_nameSpace so the later getInstance and
                    // deleteInstance calls address this namespace.
                    ref.setNameSpace(m_nameSpace);
                    if (key.getName().equals("Filter")) {
                        filter = ref;
                    } else {
                        handler = ref;
                    }
                }
                if (null == handler) {
                    continue;
                }
                // The handler's Name is read from the node, not from the keys of the reference.
                CIMInstance handlerInstance = m_cc.getInstance(handler, true, false, false, null);
                CIMProperty name = handlerInstance.getProperty("Name");
                // Matching ignores case and surrounding blanks, so Nimbus_c matches " nimbus_C ".
                if (null == name || !name.getValue().toString().trim()
                                          .equalsIgnoreCase(HANDLER_PREFIX + cmsHostName)) {
                    continue;
                }
                // The subscription is deleted first, then the handler and filter it referenced.
                m_cc.deleteInstance(subscription);
                m_cc.deleteInstance(handler);
                if (null != filter) {
                    m_cc.deleteInstance(filter);
                }
                deleted++;
            }
            myOutPrintWriter.println("Subscriptions deleted: " + deleted);
        } catch (CIMException e) {
            DEBUG.exception(e);
            // A failure stops the pass; earlier deletions stay done, and the count is not printed.
            myOutPrintWriter.println("Cim Exception thrown: " + e.toString());
        }
        DEBUG.exit(METHOD_NAME);
    }
}
