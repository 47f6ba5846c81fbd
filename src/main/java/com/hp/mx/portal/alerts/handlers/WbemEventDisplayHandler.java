package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.receivers.CpqEvent;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XeDateAndTime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.snia.wbem.cim.CIMDateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** NoticeHandler for HTTP (WBEM CIM) events. */
public class WbemEventDisplayHandler extends GenericNoticeHandler {

    /** Debug subsystem for browser presentations. */
    public static DebugSubsystem viewDebug = DebugOutput.getDebugSubsystem("CPQHTTPEvent");

    /** Internal rb handler for picking messages for appropriate language, locale */
    private ResourceBundle rbTranslatedText = null;

    public WbemEventDisplayHandler() {
    }

    /**
     * Returns the HTML for the specified notice.
     * The HTML is appended to the <i>output</i> Writer.
     *
     * @param notice Notice object for the HTML to display.
     * @param output print Writer to write the HTML into.
     * @param locale Locale for this notice.
     * @param tz TimeZone for which to translate dates and times.
     * @param user User with access rights to device.
     */
    public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType)
            throws NullPointerException {
        // Room for 2000 characters, so that a typical details table can be built without growing
        // the buffer.
        StringBuffer sTaskText = new StringBuffer(2000);
        // The base handler writes its own HTML to the same Writer first, so that output comes
        // before the WBEM details table, which is written only at the end.
        super.getHTML(notice, output, locale, tz, user, msgType);

        /////////////////////////////////////////////////////////////////////////////////////
        // Get the locale specific message info.
        /////////////////////////////////////////////////////////////////////////////////////
        try {
            // The bundle is kept in a field and reloaded on every call, so the last locale
            // requested decides what getMyString returns. If loading fails, the field keeps the
            // value from the previous call, which is null if no call has succeeded yet.
            rbTranslatedText = ResourceBundle.getBundle("com.hp.mx.portal.res.httpEventDisplayHandler", locale);
        } catch (MissingResourceException mre) {
            System.out.println("\nERROR WbemEventDisplayHandler - Could not get ResourceBundle file\n" + mre);
        }

        // Falls back to the English text when the bundle is missing or has no such key.
        String title = getMyString("WBEMEventTitle", "HP WBEM Event Details");

        sTaskText.append("<BR>");
        sTaskText.append("");
        sTaskText.append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=6 bordercolor='#000000'>\n");
        sTaskText.append("<tr class=groupBoxHeader>");
        sTaskText.append("  <td valign='TOP'><SPAN class=groupBoxHeader >" + title + "</SPAN></td>\n");
        sTaskText.append("</tr>\n");

        sTaskText.append("<tr>\n");
        sTaskText.append("  <td valign=top>\n");
        sTaskText.append("      <table border=1 cellspacing=0 cellpadding=0>\n");

        // Appends the property rows into the inner border=1 table opened just above. The closing
        // tags that follow must stay matched with those opening tags.
        getEventDetails(notice.getId(), sTaskText, rbTranslatedText, locale);

        sTaskText.append("      </table>\n");
        sTaskText.append("  </td>");
        sTaskText.append("</tr>");
        sTaskText.append("</table>");

        /////////////////////////////////////////////////////////////////////////////////////
        // Done getting the messages. Write the stuff to the browser.
        /////////////////////////////////////////////////////////////////////////////////////
        try {
            // Nothing has been written for this handler until this point, so a failure while
            // building the details never leaves a partial table in the output.
            output.write( sTaskText.toString() );
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the event details for HTTP events - the event data is XML, we need to strip
     * out the details for display here.
     * @param noticeId Notice id for this notice.
     * @param sTaskText Data so far, details will be appended here.
     * @param rbText Resource bundle for the locale-specific text
     * @param locale Requested locale
     */
    public void getEventDetails(int noticeId,
            StringBuffer sTaskText,
            ResourceBundle rbText,
            Locale locale) {

        String idStr = null;
        String descriptionStr = null;

        byte[] xmlData = null;

        // Null means no row was found, the read failed, or the column could not be converted to
        // bytes. All three cases show the same error row.
        xmlData = getEventInformation(noticeId);

        if (xmlData==null) {
            sTaskText.append("\n        <tr class=groupBoxData>");
            sTaskText.append(" <td>"+getMyString("XMLError", "Failed to read event XML content")+"</td></tr>");

        } else {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs from the event XML.
                try {
                    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (ParserConfigurationException pce) {
                }
                docFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlData);

                Document doc = docBuilder.parse(xmlStream);

                // Now pick apart the document
                Element eventElem = doc.getDocumentElement();
                // The return value is not used, so the class name never appears in the output.
                eventElem.getAttribute("CLASSNAME");
                // getElementsByTagName matches descendants at every depth, so PROPERTY elements
                // nested anywhere inside the root are listed too.
                NodeList propList = eventElem.getElementsByTagName("PROPERTY");
                NodeList propArrayList = eventElem.getElementsByTagName("PROPERTY.ARRAY");

                Element prop = null;
                String propName = null;
                Node propValue = null;
                Node propValueVal = null;
                String indTime = null;
                Node propArrayValue = null;

                for (int i=0; i<propList.getLength(); i++) {
                    prop = (Element)propList.item(i);
                    propName = prop.getAttribute("NAME");
                    sTaskText.append("<tr><td class=groupBoxData valign='TOP'><b>"+htmlEncode(propName)+"</b></td>");
                    if (prop.hasChildNodes()) {
                        // Expects the layout PROPERTY > VALUE > text. Text nodes before the first
                        // element are skipped, and only the first child of VALUE is read.
                        propValue = prop.getFirstChild();
                        while (propValue != null && propValue.getNodeType() != Node.ELEMENT_NODE) {
                            propValue = propValue.getNextSibling();
                        }
                        propValueVal = (propValue == null) ? null : propValue.getFirstChild();
                        // Adjust dates into local time.
                        if (propValueVal == null) {
                            sTaskText.append("<td> &nbsp; </td>");
                        } else if (propName.trim().endsWith("Time")) {
                            // The CIM datetime string carries its own UTC offset. The time shown
                            // is converted from the resulting Date, not from the tz argument
                            // passed to getHTML.
                            CIMDateTime cdt = new CIMDateTime(propValueVal.getNodeValue());
                            indTime = XeDateAndTime.getXeDateAndTime(cdt.getCalendar().getTime(), true /*print seconds*/);
                            sTaskText.append("<td>"+htmlEncode(indTime)+"</td>");

                        } else {
                            sTaskText.append("<td>"+htmlEncode(propValueVal.getNodeValue())+"</td>");
                        }
                    } else {
                        // A property with no value still gets a row, so the name column stays
                        // aligned with the value column.
                        sTaskText.append("<td> &nbsp; </td>");
                    }
                    sTaskText.append("</tr>");
                }
                for (int i=0; i<propArrayList.getLength(); i++) {
                    // Expects PROPERTY.ARRAY > VALUE.ARRAY > VALUE. Text nodes before the first
                    // element are skipped, and only the first array element is shown.
                    prop = (Element)propArrayList.item(i);
                    propName = prop.getAttribute("NAME");
                    sTaskText.append("<tr><td class=groupBoxData valign='TOP'><b>"+htmlEncode(propName)+"</b></td>");
                    propArrayValue = prop.getFirstChild();
                    while (propArrayValue != null && propArrayValue.getNodeType() != Node.ELEMENT_NODE) {
                        propArrayValue = propArrayValue.getNextSibling();
                    }
                    propValue = (propArrayValue == null) ? null : propArrayValue.getFirstChild();
                    while (propValue != null && propValue.getNodeType() != Node.ELEMENT_NODE) {
                        propValue = propValue.getNextSibling();
                    }
                    if (propValue != null && propValue.hasChildNodes()) {
                        propValueVal = propValue.getFirstChild();
                        sTaskText.append("<td>"+htmlEncode(propValueVal.getNodeValue())+"</td>");
                    } else {
                        sTaskText.append("<td> &nbsp; </td>");
                    }
                    sTaskText.append("</tr>");
                }

            } catch (Exception e) {
                DebugOutput.log(viewDebug, 5, "CpqEvent.defaultEventHandler. XML Parser error " + e);
            }

            // These closing tags do not match any opening tag within this method.
            sTaskText.append("</td> </tr>");
        }
    }

    /**
     * Returns the email text for the specified object, such as a notice.
     * The format of the text is a short paragraph.
     * The text is appended to the Writer <i>output</i>.
     *
     * @param notice Object to display.
     * @param output print Writer to write the email text into.
     * @param language Language for the email message.
     */
    public void getEmailText(AlertObject notice, Writer output, String language, MxUser user) {
        super.getEmailText(notice, output, language, user);
    }

    /**
     * Returns the paging message for the specified object, such as a notice.
     * The length of the message is controlled by <i>maxLength</i>.
     * The paging message is appended to the Writer <i>output</i>.
     *
     * @param notice Object to display. Generally a notice.
     * @param output PrintWriter in which to put the HTML.
     * @param maxLength maximum length of the text (chars)
     * @param language Language for the paging message.
     */
    public void getPagingText(AlertObject notice, Writer output, int maxLength, String language, MxUser user) {
        super.getPagingText(notice, output, maxLength, language, user);
    }

    /**
     * This method is called to get the list of variables used for filtering.
     * @param notice Notice object for this notice.
     * @param raw Hashtable to fill in.
     */
    public void getRaw(AlertObject notice, Hashtable raw) {
        super.getRaw(notice, raw);
    }

    /**
     * This method is called to delete the specified notice from the handler's persistent data.
     *
     * @param noticeId Notice ID for the notice to delete.
     */
    public void deleteNotices(int noticeId) {
        // The base handler's data is removed first, then the XML row that belongs to the same
        // notice id.
        super.deleteNotices(noticeId);
        removeHTTPEvents(noticeId);
    }

    /**
     * Delete this notice from the data store.
     * @param noticeId  Id of the notice to be removed.
     */
    public void removeHTTPEvents(int noticeId) {
        DebugOutput.log(viewDebug, 10,
                "httpEventDisplayHandler.removeHTTPEvents. remove noticeId " + noticeId);

        Connection myConnection = null;
        Statement stmt = null;

        try {
            // Get a statement object, and execute the SQL statements.
            myConnection =
                    DatabaseManager.getDefaultDatabase().getConnection("httpEventDisplayHandler.remove notice");
            stmt = myConnection.createStatement();
            // noticeId is an int, so concatenating it produces only a numeric literal. Failures
            // are logged and not thrown, so the caller cannot tell whether the row was deleted.
            stmt.executeUpdate("delete from noticeXMLData where noticeId=" + noticeId);

        } catch (Exception se) {
            DebugOutput.log(viewDebug, 5,
                    "httpEventDisplayHandler.remove HTTP Events. Error " + se);
        }
        finally {
            // Runs on every path, including when getting the connection failed and both values are
            // still null.
            CpqEvent.closeConnection(myConnection, stmt, null);
        }
    }

    /**
     * Get the event information - the data in the event table has been built from WBEM CIM XML.
     * @param noticeId Id of the notice whose XML is read.
     * @return byte array with xml data, or null if none could be read.
     */
    public static byte[] getEventInformation(int noticeId) {
        byte[] xmlBytes = null;

        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("httpEventDisplayHandler.getEventInformation");
            stmt = con.createStatement();
            DebugOutput.log(viewDebug, 5,
                    "httpEventDisplayHandler. Get event " + noticeId + " information");
            // The id is quoted as a string here, although the delete statement uses it as a bare
            // number.
            rset = stmt.executeQuery("select XMLData from noticeXMLData where noticeId='"+noticeId+"'");
            // Only the first matching row is read. No matching row leaves the result null.
            if (rset.next()) {
                // We have the record, get the byte array.
                try {
                    xmlBytes = rset.getBytes("XMLData");
                } catch (NegativeArraySizeException naes) {
                    xmlBytes = null;
                }
            }
        } catch (Exception se) {
            DebugOutput.log(viewDebug, 5,
                    "httpEventDisplayHandler.Get HTTP Event info. Error " + se);
        }
        finally {
            CpqEvent.closeConnection(con, stmt, rset);
        }

        if (xmlBytes != null) {
            DebugOutput.log(viewDebug, 15,
                    "httpEventDisplayHandler. event XML size:" + xmlBytes.length);
            DebugOutput.log(viewDebug, 25,
                    "httpEventDisplayHandler. XMLData:\n" + new String(xmlBytes));
        }
        return xmlBytes;
    }


    /** Get the specified string from the bundle with a default string. */
    private String getMyString(String label, String defaultStr) {
        String retStr = null;

        try {
            if(rbTranslatedText!=null){
                // Any failure in the lookup, such as a missing key, is printed, and the default
                // text is used instead.
                retStr = rbTranslatedText.getString(label);
            }
        } catch (Exception e) {
            System.out.println("Get message " + label + " error: " + e);
        }

        if(retStr==null) retStr=defaultStr;

        return retStr;
    }

    /** Encodes text for display as HTML element content. */
    private static String htmlEncode(String text) {
        // Null passes through unchanged. When concatenated into HTML, a null shows up as the text
        // "null".
        if (text == null) {
            return null;
        }
        // Adds 16 spare characters for entity expansion. For example, a 10-character string gets
        // room for 26 before the buffer has to grow.
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Quotes are escaped as well as angle brackets, so the same output can also be
                // placed inside attribute values.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
