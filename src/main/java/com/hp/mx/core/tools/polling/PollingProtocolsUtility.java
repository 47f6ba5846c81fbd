/*
 * Finds hardware status polling plug-ins by reading each XML file that MxXMLFilenameFilter accepts
 * in the POLLING directory and turning each one into a PollingProtocols entry. getDefaultManager
 * creates one shared instance, whose constructor loads the files only while the static cache is
 * empty, and getProtocolObjects hands out that cache. For each parsed file, the property-file tag
 * names a ResourceBundle whose Name key gives the protocol name, and the class-name tag gives the
 * implementing class. A file is left out when it fails to parse, lacks property-file, lacks its
 * bundle or Name key, or names DMI on a non-Windows host.
 */
package com.hp.mx.core.tools.polling;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.xml.MxXMLFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PollingProtocolsUtility {
    public DebugSubsystem pollingDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling");

    /**
     * Static list of PollingProtocols entries shared by all callers; it is filled during loading
     * and never cleared here.
     */
    private static Vector ourObjectCache = new Vector();
    private static PollingProtocolsUtility ourPollingProtocolsUtility =
            null;

    private PollingProtocolsUtility() {
        if (ourObjectCache.isEmpty()) {
            loadPlugInFiles();
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance and the plug-ins are loaded
     * once.
     */
    public static synchronized PollingProtocolsUtility getDefaultManager() {
        if (null == ourPollingProtocolsUtility) {
            ourPollingProtocolsUtility = new PollingProtocolsUtility();
        }
        return ourPollingProtocolsUtility;
    }


    /**
     * loads the polling plug-in xml files from the POLLING directory
     */
    private void loadPlugInFiles() {
        ResourceBundle ksTranslatedText = null;
        try {

            pollingDebug.log(10, "Loading Polling Plugins");

            File mxPollingFilesDir = MxPathProperty.getExpandedPath("POLLING");
            FilenameFilter filter = new MxXMLFilenameFilter();

            DebugOutput.log(pollingDebug, 10, "Filter : " + mxPollingFilesDir.toString());

            // listFiles returns null when the directory is missing or cannot be read. That case is
            // logged below rather than treated as an error.
            File[] xmlFiles = mxPollingFilesDir.listFiles(filter);
            if (xmlFiles != null) {
                Document doc = null;
                String propertyFileName = null;
                String protocolName = null;

                for (int i = 0; i < xmlFiles.length; i++) {
                    DebugOutput.log(pollingDebug, 10, "File Name : " + xmlFiles[i].toString());
                    doc = parsePluginXml(xmlFiles[i]);
                    if (doc != null) {
                        // A missing property-file tag yields null. That file is skipped so the
                        // remaining files still load.
                        propertyFileName = getElementTagValue(doc, "property-file");
                        DebugOutput.log(pollingDebug, 10, "PROPERTY FILE NAME : " + propertyFileName);
                        if (propertyFileName == null)
                            continue;
                        try {
                            // try to get the ResourceBundle for the protocol
                            ksTranslatedText =
                                    ResourceBundle.getBundle(propertyFileName, Locale.getDefault());
                            // getString throws MissingResourceException when Name is absent, so
                            // such a file is skipped by the catch below, just like a missing
                            // bundle.
                            protocolName = ksTranslatedText.getString("Name");
                            // hide DMI on non-Windows systems
                            if (!MxCMS.isWindows() && protocolName.equalsIgnoreCase("dmi"))
                                continue;
                            PollingProtocols pp = new PollingProtocols();
                            pp.setPropertyFileName(propertyFileName);
                            pp.setProtocolName(protocolName);
                            // class-name may be absent; in that case the entry is still added,
                            // with a null class name.
                            pp.setProtocolClassName(getElementTagValue(doc, "class-name"));
                            ourObjectCache.add(pp);

                        } catch (MissingResourceException mre) {
                            System.out.println("\nERROR In Hardware Status POlling - Could not get ResourceBundle " +
                                    "containing translated text! \n" + mre);
                        }
                    }
                }
            } else {
                DebugOutput.log(pollingDebug, 10, "XML Files LIst is null");
            }
        } catch (Exception ioe) {
            DebugOutput.log(pollingDebug, 10, "Error loading Polling Plugins" + ioe);
        }
    }


    /**
     * Returns the shared Vector itself, so changes made by one caller are seen by all others.
     */
    public Vector getProtocolObjects() {
        return ourObjectCache;
    }


    /**
     * returns tag value for the given element tag name
     */
    private String getElementTagValue(Document doc, String elementTagName) {
        // getLength never returns -1, so this check only requires a non-null list. A document
        // without a hardware-status-polling-plugin element is still searched.
        NodeList hspp = doc.getElementsByTagName("hardware-status-polling-plugin");

        if (hspp != null && hspp.getLength() != -1) {

            // Searches the whole document and uses the first element with the tag; any later
            // elements with the same tag are ignored.
            NodeList tagName = doc.getElementsByTagName(elementTagName);

            if (tagName != null && tagName.getLength() > 0) {

                String cname = getTagValue(tagName.item(0), elementTagName);
                return cname;
            } else
                DebugOutput.log(pollingDebug, 15, elementTagName + " not sent in hardware status polling");
        }
        return null;
    }


    private Document parsePluginXml(File xmlFile) {
        Document doc = null;
        try {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setValidating(false);
                // external entities are not resolved
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // On a parse failure doc stays null, and the caller treats null as a file to skip.
                doc = db.parse(xmlFile);
            } catch (Exception ex) {
                if (pollingDebug.check(10)) {
                    DebugOutput.log(pollingDebug, 5, "ERROR parsing XML " + ex);
                    ex.printStackTrace();
                    DebugOutput.log(pollingDebug, 10, doc.toString());

                }
            }
        } catch (Throwable e) {
            return (doc);
        }
        return (doc);
    }

    /**
     * gets the tag value for a Node
     */
    private String getTagValue(Node dataNode, String tagName) {

        // Only an element whose tag matches exactly yields a value. The value is the first child's
        // node value, trimmed. A first child that is itself an element has a null node value in
        // DOM, so it also gives null.
        if (dataNode instanceof Element) {
            Element dataElement = (Element) dataNode;
            if (dataElement.getTagName().equals(tagName)) {
                Node valNode = dataElement.getFirstChild();
                // An empty element has no first child, so its value is treated as null.
                String valueString = valNode == null ? null : valNode.getNodeValue();
                if (valueString != null) {
                    pollingDebug.log(15, "Value of  " + tagName + " IS " + valueString);
                    return valueString.trim();
                }
            }
        }
        return null;
    }
}
