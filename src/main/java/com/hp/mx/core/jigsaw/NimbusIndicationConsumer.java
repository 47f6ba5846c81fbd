/*
 * Turns incoming WBEM indications into management alerts. consumeIndication passes each indication
 * to handleIndication, which reads the network address, provider name and perceived severity,
 * serializes the indication to XML and hands the bytes to defaultEventHandler. That method parses
 * the XML for category text, maps the severity, registers the alert type on first sight, finds the
 * device by IP address, raises an active alert and then stores the XML bytes against the new
 * notice id through storeEventXMLData. The static XML and JDBC helpers share only the myDebug
 * logger.
 */
package com.hp.mx.core.jigsaw;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.listener.CIMIndication;
import org.snia.wbem.listener.CIMIndicationConsumer;
import org.snia.wbemcmd.xml.OperationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NimbusIndicationConsumer implements CIMIndicationConsumer{
    /**
     * Shared logger for every method here; level 5 is used for received events and failures, level
     * 15 for per-key and per-notice detail.
     */
    public static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("CPQHTTPEvent");

    /**
     * Package-private, so only code in this package creates the consumer; the name is printed and
     * not kept.
     */
    NimbusIndicationConsumer(String name){
        System.out.println("WBEM indications cosumer " + name);
    }

    /**
     * Defaults matter here: persev stays 100 and ipAddr and providerName stay null when a property
     * is missing. Any exception during extraction is printed and processing goes on with whatever
     * was gathered before it.
     */
    void handleIndication (CIMInstance ind, String indURL) {
        String ipAddr=null;
        String providerName=null;
        int persev=100;
        try {
            Object o = null;
            // The embedded class definition or source instance is only printed; nothing later
            // reads it.
            if (ind.getClassName().startsWith("CIM_Class")){
                o = ind.getProperty("classdefinition").getValue().getValue();
            }
            if (ind.getClassName().startsWith("CIM_Inst")){
                o = ind.getProperty("sourceinstance").getValue().getValue();
            }

            if (o instanceof CIMInstance){
                CIMInstance eo = (CIMInstance)o;
                System.out.println("--- Embedded Instance: " + eo);
            } else
                if ( o instanceof CIMClass){
                    CIMClass eo = (CIMClass)o;
                    System.out.println("--- Embedded Class: " + eo);
                }
            // get IPs from indication
            CIMProperty cimip = ind.getProperty("NetworkAddresses");
            CIMValue cimipvalue = cimip.getValue();
            if ((cimipvalue != null) && (cimipvalue.getValue() != null)) {
                ipAddr = cimipvalue.toString();
                StringBuffer ipbuf = new StringBuffer(ipAddr);
                int i = ipbuf.indexOf("[");
                ipbuf.deleteCharAt(i);
                i = ipbuf.indexOf("]");
                ipbuf.deleteCharAt(i);
                ipAddr = ipbuf.toString();
            }
            CIMValue cimval = ind.getProperty("ProviderName").getValue();
            if ((cimval != null) && (cimval.getValue() != null)) {
                // Trimmed and lower-cased because it becomes the alert type id suffix, e.g. "
                // Storage " gives "hp.wbem.storage"; a null name yields "hp.wbem.null" by string
                // concatenation.
                providerName = cimval.toString().trim().toLowerCase();
            }
            cimval = ind.getProperty("PerceivedSeverity").getValue();
            if ((cimval != null) && (cimval.getValue() != null)) {
                // A non-numeric value throws NumberFormatException, caught below, and leaves
                // persev at 100.
                persev = Integer.parseInt(cimval.toString());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        byte respBuff[] = null;
        String eventCategory = null;
        eventCategory = "hp.wbem." +  providerName;

        String indData=null;
        try {
            // The same XML text is both parsed for display strings and stored verbatim as the
            // notice's XML data.
            indData = ind.toXml();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        // getBytes uses the platform default charset, so the stored bytes follow that encoding.
        respBuff = indData.getBytes();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(respBuff);
        defaultEventHandler(eventCategory, ipAddr, persev, respBuff);
    }

    /**
     * Listener callback; all work happens synchronously in handleIndication on the caller's
     * thread.
     */
    public void consumeIndication(OperationContext context,String URL, CIMIndication cime) {
        handleIndication(cime.getIndication(), URL);
    }

    /**
     * Nothing is thrown out of this method: parse, lookup and alert errors are all caught at the
     * end and logged.
     */
    public void defaultEventHandler(String eventCategory, String ipAddr, int severityValue, byte[] content)
    {
        // Fixed language used to choose among the translated "_xlate" elements.
        String language    = "en";
        try
        {
            // Parse the HP WSF XML Content blob
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();;
            // Do not resolve external entities in the received content
            try {
                // If the parser rejects these features the error is ignored, and only
                // setExpandEntityReferences(false) remains in effect.
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
            }
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(content);
            Document doc = docBuilder.parse(xmlStream);
            Element eventElem = doc.getDocumentElement();
            // These strings become the short and long descriptions when a new alert type is
            // registered below; severityStr is only logged.
            String categoryStr = getKeyXlatedValue(eventElem, "category", language);
            String categoryDesStr = getKeyXlatedValue(eventElem, "category_description", language);
            String severityStr = getKeyValue( eventElem, "severity");

            myDebug.log(5,"hpEventHandler.defaultEventHandler. Received event" +
                        "\n\tEventType " + eventCategory +
                        "\n\tCategory " + categoryStr +
                        "\n\tDescription " + categoryDesStr +
                        "\n\tSeverity " + severityStr);

            // Worked mapping from the code below: 4, 5 and 6 drop by one to 3, 4 and 5; 7 becomes
            // 5; 1 and 2 become 100; 0, 3 and the default 100 pass through unchanged before
            // getSeverity is called.
            AlertSeverity severity = null;
            // Map the WBEM PerceivedSeverity to the alert severity value:
            // 0: Unknown, 1: Other, 2: Information, 3: Degraded/Warning, 4: Minor,
            // 5: Major, 6: Critical, 7: Fatal/NonRecoverable
            
            if (severityValue==4||severityValue==5|severityValue==6)
            	severityValue=severityValue-1;
            else if (severityValue==7)
            	severityValue=5;
            else if (severityValue==1|severityValue==2)
            	severityValue=100; 
            
            // then map to Mx internal severity of alert
            severity=AlertSeverity.getSeverity(severityValue); 
            
            
            // Any value that getSeverity does not map falls back to INFORMATIONAL, so an alert is
            // always given a severity.
            if (severity == null)
            {
                severity = AlertSeverity.INFORMATIONAL;
            }

            // The event category is the alert type id, so one alert type exists per provider name.
            String eventType = eventCategory;
            // Add this entry to the event table if we do not already have it
            try { AlertController.getDefaultController().getAlertType(eventType); }
            catch (UndefinedAlertTypeException udat) {
                myDebug.log(5,"hpEventHandler.defaultEventHandler. Add new event type " + eventType);

                // Reached only when getAlertType throws UndefinedAlertTypeException, so the type
                // is registered on the first event from a provider and reused afterwards.
                AlertTypeObject alertType = new AlertTypeObject();
                alertType.setHandlerClassName("com.hp.mx.portal.alerts.handlers.WbemEventDisplayHandler");
                alertType.setTypeIdStr(eventType);
                alertType.setShortDescription(categoryStr);
                alertType.setLongDescription(categoryDesStr);
                alertType.setLocale(Locale.getDefault());

                // A failure to register is only logged; the code still goes on to raise the alert
                // with this type id.
                try { AlertController.getDefaultController().addAlertType(alertType); }
                catch (Exception ex) {
                    myDebug.exception(ex);
                }
            }

            // Look up the device by its IP address
            Device dev = AddressableDevice.getDeviceByIpAddress(ipAddr);
            // Events from an address with no known device raise no alert and store no XML.
            if (dev != null)
            {
                // Add the new alert entry
                int noticeId = AlertController.getDefaultController().addNewAlert(eventType,
                                                                                  AlertState.ACTIVE,
                                                                                  severity,
                                                                                  dev);
                // noticeId is the key that links the stored XML row to this alert.
                myDebug.log(15,"hpEventHandler.defaultEventHandler. add new notice " + noticeId);
                // Store the XML blob in the database
                storeEventXMLData(noticeId, content);
            }
            else
            {
                myDebug.log(15,"hpEventHandler.defaultEventHandler: Received an event form invalid device IP addr " +
                            ipAddr);
            }
        }
        catch(Exception e) {
            // Covers parse errors, device lookup and alert creation; the indication is dropped
            // after logging.
            myDebug.log(5,"hpEventHandler.defaultEventHandler. Failed to add new notice " + e);
            e.printStackTrace();
        }
        return;
    }
    /**
     * Writes one noticeXMLData row: the notice id is placed in the SQL text and the XML bytes are
     * bound as a binary stream of exact length. Insert errors are only logged.
     */
    public static void storeEventXMLData(int noticeId, byte[] content)
    {
        Connection myConnection = null;
        PreparedStatement stmt = null;
        try
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(content);

            myConnection = DatabaseManager.getDefaultDatabase().getConnection("hpEventHandler.defaultEventHandler");

            stmt = myConnection.prepareStatement("insert into noticeXMLData (noticeId, XMLData) " +
                                                 " Values(" + noticeId + ",?)");

            stmt.setBinaryStream(1, new ByteArrayInputStream(outStream.toByteArray()),outStream.size());
            stmt.executeUpdate();
            stmt.clearParameters();
        }
        catch (Exception e)
        {
            myDebug.log(15,"hpEventHandler.defaultEventHandler. add new notice into " + "CPQHTTPEvent" + " error" + e);
        }
        // Runs whether or not the insert succeeded, so the statement is closed and the connection
        // released on both paths.
        closeConnection(myConnection, stmt, null);
    }

    /**
     * Looks for key + "_xlate" elements anywhere under curElement, e.g. "category_xlate", and
     * takes the first whose lang attribute equals language. If none matches, it uses the last "en"
     * entry. The result is the trimmed text of that element's first child, or null. When no
     * "_xlate" element exists, the plain key element is read instead.
     */
    public static String getKeyXlatedValue(Element curElement, String key, String language)
    {
        String returnValStr = null;

        String languageTag = key + "_xlate";
        NodeList keyList = curElement.getElementsByTagName(languageTag);
        if (keyList != null && keyList.getLength() > 0)
        {
            Element eReturn = null;
            for(int i=0; i<keyList.getLength(); i++)
            {
                Element eName = (Element)keyList.item(i);
                if (eName == null)
                    break;
                String eLang = eName.getAttribute("lang");
                if (eLang == null)
                    break;
                // exact match to desktop language
                if (eLang.equalsIgnoreCase(language))
                {
                    eReturn = eName;
                    break;
                }

                // find the english entry
                if (eLang.equalsIgnoreCase("en"))
                {
                   // No break here, so a later exact language match still replaces an English
                   // entry found earlier.
                   eReturn = eName;
                }
            }
            if (eReturn != null)
            {
                Node valNode = eReturn.getFirstChild();
                if (valNode != null)
                {
                    returnValStr = valNode.getNodeValue();
                    if (returnValStr != null)
                    {
                        returnValStr = returnValStr.trim();
                    }
                }
            }
        }
        else
        {
            // get the text value normally since it does not have language specific information
            returnValStr = getKeyValue(curElement, key);
        }
        return returnValStr;
    }

    /**
     * getElementsByTagName searches all descendants, so the first matching element in document
     * order is used. When its first child has no node value, such as a nested element, the loop
     * returns the first child node that does have one (text, CDATA or comment). The result is
     * trimmed, or null if nothing is found.
     */
    protected static String getKeyValue(Element curElement, String key)
    {
        String keyValString = null;
        NodeList keyValue = curElement.getElementsByTagName(key);
        if (keyValue != null && keyValue.getLength() > 0)
        {
            Node valNode = keyValue.item(0).getFirstChild();
            if (valNode != null)
            {
                keyValString = valNode.getNodeValue();
                if(keyValString == null)
                {
                    NodeList nodes = valNode.getParentNode().getChildNodes();
                    if (nodes != null)
                    {
                        for (int i=0; i<nodes.getLength(); i++)
                        {
                            keyValString = nodes.item(i).getNodeValue();
                            if (keyValString != null)
                                break;
                        }
                    }
                }
            }
        }
        if (keyValString != null)
        {
            keyValString = keyValString.trim();
        }
        myDebug.log(15,"httpEventDisplayHandler.getKeyValue. Key " + key + " Value " + keyValString + ".");
        return keyValString;
    }

    /**
     * occurrence is a zero-based index among matching descendants; item returns null when the
     * index equals the list length, which leaves attribString null. A missing attribute yields an
     * empty string per DOM rules.
     */
    public static String getAttribute(Element curElement, String  elemName, int occurrence, String attribute)
    {
        String attribString = null;
        Element tmpElement = null;
        NodeList keyValue = curElement.getElementsByTagName(elemName);
        if (keyValue != null && keyValue.getLength() >= occurrence )
        {
            tmpElement = (Element)keyValue.item(occurrence);
            if (tmpElement != null)
                attribString = tmpElement.getAttribute(attribute);
        }

        if (attribString != null)
        {
            attribString = attribString.trim();
        }
        myDebug.log(15,"httpEventDisplayHandler.getKeyValue. Key " + elemName + " Attrib " +  attribute + " Value " + attribString + ".");
        return attribString;
    }

    /**
     * The result set is closed before the statement; an SQLException from either is logged and
     * skips any remaining close. Releasing the connection is attempted afterwards in any case, and
     * its errors are ignored.
     */
    public static void closeConnection(Connection myConnection, Statement stmt, ResultSet rSet)
    {
        try
        {
            if (rSet != null)
            {
                rSet.close();
                rSet = null;
            }
            if (stmt != null)
            {
                stmt.close();
                stmt = null;
            }
        }
        catch(SQLException sqle)
        {
            myDebug.log(5,"httpEventDisplayHandler.removeHTTPEvents. Close connection error " + sqle);
        }
        try
        {
            DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        }
        catch (SQLException sqle)
        {
        }
    }
}
