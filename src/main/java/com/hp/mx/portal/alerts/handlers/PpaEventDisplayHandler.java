/*
 * Renders a performance event alert in three forms: an HTML detail table, email text and pager
 * text. Each form fetches the event's XML through WbemEventDisplayHandler.getEventInformation and
 * calls setVarsFromXML, which overwrites the instance fields with the subsystem name, the three
 * statuses and the explanation; the form then formats those fields. Because the fields hold only
 * the most recent parse, formatting must follow setVarsFromXML within the same call. The
 * translated-text bundle is loaded only in getHTML; in the other paths getMyString falls back to
 * built-in English defaults until a getHTML call has set the bundle.
 */
package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.receivers.CpqEvent;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PpaEventDisplayHandler extends GenericNoticeHandler {

    public static DebugSubsystem viewDebug = DebugOutput.getDebugSubsystem("CPQHTTPEvent");
    /**
     * Set by getHTML for the request locale. It is null when the bundle is missing, and
     * getMyString then uses its defaults.
     */
    private ResourceBundle rbTranslatedText = null; 
    private int    prevStatInt = 0;
    /**
     * Status numbers after the shift in setVarsFromXML; getEventDetails also uses them to build
     * status image names such as st3.gif.
     */
    private int	   currStatInt = 0;
    private String currentStatus = "";
    private int    overallStatInt= 0;
    private String prevStatus = "";
    private String overallStatus = "";
    private String explanation = "";
    private String descriptionStr = "";
    private String subsysName = "";

    /**
     * The generic handler writes its part to output first, and this method then writes the
     * performance-details table after it, so the two parts appear in that order.
     */
    public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType) throws NullPointerException {

	StringBuffer sTaskText = new StringBuffer(2000);

	// Call the generic handler
	super.getHTML(notice,output,locale,tz,user,msgType);

	// Get the Resource Bundle file for translated strings
	try {
	    rbTranslatedText = ResourceBundle.getBundle("com.hp.mx.portal.alerts.handlers.ppaEventDisplayHandler", locale);
	} catch (MissingResourceException mre) {
	    System.out.println("\nERROR ppaEventDisplayHandler - Could not get ResourceBundle file\n" + mre);
	}
 
	// write title
	String title = getMyString("PPAEventTitle", "HP Performance Event Details");

	sTaskText.append("<BR>");
	sTaskText.append("");
	sTaskText.append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=0 bordercolor='#000000'>\n");
	sTaskText.append("<tr class=groupBoxHeader>");
	sTaskText.append("  <td valign='TOP'><SPAN class=groupBoxHeader >" + title + "</SPAN></td>\n");
	sTaskText.append("</tr>\n");
	sTaskText.append("<tr>\n");
	sTaskText.append("  <td valign=top>\n");

	// Begin task section
	sTaskText.append("      <table border=1 cellspacing=0 cellpadding=0>\n");

	// Get the details
	getEventDetails(notice.getId(), sTaskText, rbTranslatedText, locale);
	
	sTaskText.append("      </table>\n");
	sTaskText.append("  </td>");
	sTaskText.append("</tr>");
	sTaskText.append("</table>");

	try {
	    output.write(sTaskText.toString());
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Fields are reset to their initial values first, so a key that is absent or a parse failure
     * leaves the field empty. A non-numeric severity throws NumberFormatException and skips every
     * later field.
     */
    private void setVarsFromXML( byte [] xmlData, String language ) {

	Integer tmpInteger=null;
	prevStatInt = 0;
	currStatInt = 0;
	overallStatInt = 0;
	currentStatus = "";
	prevStatus = "";
	overallStatus = "";
	explanation = "";
	descriptionStr = "";
	subsysName = "";

	try {

	    // Parsing reads only the given bytes; the three features turn off loading of external
	    // entities and external DTDs.
	    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	    // do not resolve external entities or DTDs
	    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	    // turn into Document object
            java.io.ByteArrayInputStream xmlStream = new java.io.ByteArrayInputStream(xmlData);
	    Document doc = docBuilder.parse(xmlStream);
	    Element eventElem = doc.getDocumentElement();
	    
	    // now retrieve the pertinent info from the xml document
	    // description
	    descriptionStr = CpqEvent.getKeyXlatedValue( eventElem, "description", language );
	    // subsystem:name
	    subsysName = CpqEvent.getAttribute( eventElem, "subsystem", 0, "name" );
	    //severity
	    String tmpStr = CpqEvent.getKeyXlatedValue( eventElem, "severity", language );
	    if( tmpStr != null ) {
		tmpInteger = new Integer(tmpStr);
	    }
	    if(tmpInteger != null) {
		// Example: an XML severity of 2 becomes 3, while 0 and 1 stay as they are. A severity that
		// maps to INFORMATIONAL is shown as UNKNOWN, but only for the current status.
		currStatInt = tmpInteger.intValue();
		if(currStatInt >= 2)  // values of 2 and up shift by one
		    currStatInt++;
		AlertSeverity noticeSeverity = AlertSeverity.getSeverity(currStatInt);
		if(noticeSeverity != null) {
		    if(noticeSeverity == AlertSeverity.INFORMATIONAL)
			noticeSeverity = AlertSeverity.UNKNOWN;
		    currentStatus = noticeSeverity.getNoticeSeverityStr();
		}
	    }
	    // prev_status
	    tmpStr = CpqEvent.getKeyXlatedValue( eventElem, "prev_status", language );
	    // Same numeric shift as the current status, without the INFORMATIONAL substitution; an
	    // absent key leaves prevStatus empty.
	    if (tmpStr != null) {
		tmpInteger = new Integer(tmpStr);
		if(tmpInteger != null) {
		    prevStatInt = tmpInteger.intValue();
		    if(prevStatInt >= 2)  // values of 2 and up shift by one
			prevStatInt++;
		    AlertSeverity noticeSeverity = AlertSeverity.getSeverity(prevStatInt);
		    if(noticeSeverity != null)
			prevStatus = noticeSeverity.getNoticeSeverityStr();
		}
	    }
	    // overall status
	    tmpStr = CpqEvent.getKeyXlatedValue( eventElem, "overall_status", language );
	    // Same rule again for the overall status, which both the pager text and the HTML table
	    // use.
	    if( tmpStr != null ) {
		tmpInteger = new Integer(tmpStr);
		if(tmpInteger != null) {
		    overallStatInt = tmpInteger.intValue();
		    if(overallStatInt >= 2)  // values of 2 and up shift by one
			overallStatInt++;
		    AlertSeverity noticeSeverity = AlertSeverity.getSeverity(overallStatInt);
		    if(noticeSeverity != null) {
			overallStatus = noticeSeverity.getNoticeSeverityStr();
		    }
		}
	    }
	    // explanation
	    explanation = CpqEvent.getKeyXlatedValue( eventElem, "explanation", language );

	} catch (Exception e) {
	    DebugOutput.log(viewDebug, 5,
			    "CpqEvent.defaultEventHandler. XML Parser error " + e);
	}
    } // end setVarsFromXML
	    
    /**
     * Appends table rows to sTaskText; when no XML is found, a single error row is appended
     * instead.
     */
    public void getEventDetails(int noticeId, StringBuffer sTaskText, ResourceBundle rbText, Locale locale) {
	
	NodeList subsysNodeList = null;
	String idStr = null;
	byte [] xmlData = null;
	String language = locale.getLanguage();
    
	// get xml doc for this alert and set sub-objects
	xmlData = WbemEventDisplayHandler.getEventInformation(noticeId);
	if(xmlData == null) {
	    sTaskText.append("\n        <tr>");
	    sTaskText.append(" <td class=groupBoxData>" + getMyString("XMLError", "Failed to read event XML content") + "</td></tr>");
	    return;
	}
		
	// Set the text string vars
	setVarsFromXML(xmlData, language);
	
	// Print out returned values
        if(subsysName != null) {
	    // Rows are skipped only for null fields. A field left as an empty string still gets a row,
	    // so a missing severity shows an empty status with image st0.gif.
	    sTaskText.append("<tr>");
	    sTaskText.append(" <td class=groupBoxData valign='TOP'><b>" + getMyString("SubsystemName", "Subsystem Name:") + "</b></td>");
	    // escapeHtml does not accept null; the null check above keeps it from being called without
	    // a value.
	    sTaskText.append(" <td><IMG border=0 SRC=\"/ui/img/c1/invisi.gif\">&nbsp;"+ escapeHtml(subsysName) + "</td>");
	    sTaskText.append(" </tr>");
	}
    	
	if(currentStatus != null) {
	    sTaskText.append("<tr>");
	    sTaskText.append(" <td  class=groupBoxData valign='TOP'><b>" + getMyString("CurrSubsysStatus", "Current Subsystem Status:") + "</b></td>");
	    sTaskText.append(" <td align=left><img src=\"../img/c1/st" + currStatInt + ".gif\" border=0 alt=\"\">"+ currentStatus+"</td>");
	    sTaskText.append("</tr>");
	}
	if(prevStatus != null) {
	    sTaskText.append("<tr>");
	    sTaskText.append(" <td class=groupBoxData valign='TOP'><b>" + getMyString("PrevSubsysStatus", "Previous Subsystem Status:") + "</b></td>");
	    sTaskText.append(" <td align=left><img src=\"../img/c1/st" + prevStatInt + ".gif\" border=0 alt=\"\">"+ prevStatus+"</td>");
	    sTaskText.append("</tr>");
	}
	if(overallStatus != null) {
	    sTaskText.append("<tr>");
	    sTaskText.append(" <td class=groupBoxData valign='TOP' nowrap><b>" + getMyString("OverallPerfStatus", "Overall Performance Status:") + "</b></td>");
	    sTaskText.append("	<td align=left><img src=\"../img/c1/st" + overallStatInt + ".gif\" border=0 alt=\"\">"+ overallStatus+"</td>");
	    sTaskText.append("</tr>");
	}
		
	if(explanation != null) {
	    sTaskText.append("<tr>");
	    sTaskText.append(" <td class=groupBoxData valign='TOP'><b>" + getMyString("Explanation", "Explanation:") + "</b></td>");
	    sTaskText.append(" <td><IMG border=0 SRC=\"/ui/img/c1/invisi.gif\">&nbsp;"+ escapeHtml(explanation) + "</td>");
	    sTaskText.append("</tr>");
	}
	    
    }


    /**
     * The XML details (subsystem, previous and overall status, explanation) are appended only when
     * the tokenizer returned text and the event's XML was found. The current status is not
     * included in the email.
     */
    public void getEmailText (AlertObject notice, Writer output, String language, MxUser user) {

	// tokenize strings
	StringBuffer emailText = tokenizeEmailEvent(notice, language, user);
    
	if (emailText != null) { 
	    // write out everything after attributes
	    byte [] xmlData = WbemEventDisplayHandler.getEventInformation(notice.getAlertId());
	    if(xmlData != null) {
		setVarsFromXML(xmlData, language);
		emailText.append(getMyString("SubsystemName", "Subsystem Name: "));
		emailText.append(subsysName);
		emailText.append("\n");
		emailText.append(getMyString("PrevSubsysStatus", "Previous Subsystem Status: "));
		emailText.append(prevStatus);
		emailText.append("\n");
		emailText.append(getMyString("OverallPerfStatus", "Overall Performance Status: "));
		emailText.append(overallStatus);
		emailText.append("\n");
		emailText.append(getMyString("Explanation", "Explanation: "));
		emailText.append(explanation);
		emailText.append("\n");
	    }
	}    

	// write out emailText string
	try {
	    output.write(emailText.toString());
	} catch (Exception ex) {
	    System.out.println("in ppaEventDisplayHandler - error outputing email string");
	    ex.printStackTrace();
	}
	
    }

    /**
     * The severity comes from the notice itself, not from the XML; the XML supplies the subsystem
     * name and overall status.
     */
    public void getPagingText (AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user)
    {
	String severity = notice.getSeverity().getNoticeSeverityStr();

	// tokenize strings
	StringBuffer pgrText = tokenizePagerEvent(notice, maxLength, language, user);

	// add on subsystem, severity and overall status
	byte [] xmlData = WbemEventDisplayHandler.getEventInformation(notice.getAlertId());
	// maxLength is passed only to the tokenizer; the appended part, e.g. "-" + subsystem + ":" +
	// severity + ",Overall Perf:" + status, is added after it.
	if((pgrText != null) && (xmlData != null)) {
	    setVarsFromXML(xmlData, language);
	    pgrText.append("-");
	    pgrText.append(subsysName);
	    pgrText.append(":");
	    pgrText.append(severity);
	    pgrText.append(",");
	    pgrText.append(getMyString("OverallPerfShort", "Overall Perf:"));
	    pgrText.append(overallStatus);
	}

	// write out everything
	try {
	    output.write (pgrText.toString());
	} catch (Exception ex) {}
    }

    
    /**
     * Replaces the five HTML-special characters with entities, e.g. "a<b" becomes "a&lt;b", and
     * copies every other character unchanged.
     */
    private static String escapeHtml(String s) {
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c); break;
	    }
	}
	return sb.toString();
    }

    /**
     * Returns the bundle text for label. It falls back to defaultStr when the bundle is null or
     * the lookup throws, for example on a missing key.
     */
    private String getMyString(String label, String defaultStr) {
	String retStr=null;
	try {
	    if(rbTranslatedText != null)
		retStr = rbTranslatedText.getString(label);
	} catch (Exception e){
	    System.out.println("Get message " + label + " error: " + e);
	}
	if(retStr == null) {
	    retStr = defaultStr;
	}
	return retStr;
    }
}
