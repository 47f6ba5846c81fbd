package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.core.protocol.snmp.trap.components.TrapForwarding;
import com.hp.mx.core.protocol.snmp.trap.components.TrapForwardingQueue;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XeDateAndTime;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/** 
*
* Generic notice handler: presents alerts as HTML, e-mail text, pager text
* and forwarded SNMP traps.
*/
public class GenericNoticeHandler implements NoticeHandlerInterface {

  protected static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("NoticeHandler");

  public static String NOTICE_EVENT_DESCR = "EVENT DESCRIPTION:";
  public static String NOTICE_EVENT_SHORT_DESCR = "EVENT:";
  public static String NOTICE_EVENT_ID = "EVENT IDENTIFICATION:";
  public static String NOTICE_EVENT_DETAILS = "EVENT DETAILS:";
  public static DeviceStatusSource StatusSourceOverall = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.OverallStatus");
  public static final int HTML_MSG_BROWSER_LINKS = 1;
  public static final int HTML_MSG_EMAIL_LINKS = 2;
  public static final int MSG_STD_EMAIL=3;
  public static final int MSG_STD_PAGER=4;
  private String trapEventText = "";
  private ResourceBundle rb = null;
  public static final String PAGER_DELIM = ",";
  protected TaskClient myTaskClient = null;

  
  public void getAppLaunchHashTable(AlertObject notice, Hashtable appData, Locale locale, MxUser theUser) {

    StringWriter writer = new StringWriter(); 
    // The plain-text copy of the notice is the e-mail rendering, so it follows the global e-mail
    // keyword setting.
    getEmailText(notice, writer, locale.getLanguage(), theUser);
    appData.put("NOTICEPLAINTEXT",writer.toString());

    appData.put("NOTICESTATE",""+notice.getState());
    appData.put("NOTICECOMMENTS",""+notice.getComments());
    appData.put("NOTICEASSIGNEDTO",""+notice.getAssignedTo());
    appData.put("NOTICESEVERITY",""+notice.getSeverity().getNoticeSeverity());
    appData.put("NOTICESEVERITYSTR",notice.getSeverity().toString());
    appData.put("NOTICERAWDATA",getNoticeRawData(notice));

    appData.put("DEVICENAME",notice.getDevice().getDeviceName());

    appData.put("DEVICEIPADDRESSCOUNT",""+notice.getDevice().getIpAddressCount());
    // Addresses are stored under indexed keys from 0 up to count - 1, next to a count key, so
    // readers can iterate over them.
    for (int i = 0; i < notice.getDevice().getIpAddressCount(); i++)
    appData.put("DEVICEIPADDRESS"+i,notice.getDevice().getIpAddress(i));

    appData.put("DEVICEIPXADDRESSCOUNT",""+notice.getDevice().getIpxAddressCount());
    for (int i = 0; i < notice.getDevice().getIpxAddressCount(); i++)
    appData.put("DEVICEIPXADDRESS"+i,notice.getDevice().getIpxAddress(i));

    appData.put("DEVICEMACADDRESSCOUNT",""+notice.getDevice().getMACAddressCount());
    String [] s = notice.getDevice().getMACAddresses();
    // Relies on the MAC array holding at least getMACAddressCount() entries.
    for (int i = 0; i < notice.getDevice().getMACAddressCount(); i++)
    appData.put("DEVICEMACADDRESS"+i,s[i]);


  }

  
  public String getSource(AlertObject notice, String language) {

    // Generic
    return (notice.getDevice().getDeviceName());
  }

  
  public Device getAssociatedDevice(AlertObject notice) {

    // Generic Device
    return (notice.getDevice());
  }

  
     /**
     * Returns spaces and tabs that will line up the next piece of text after the
     * passed in text.  Keeps things all lined up in an email.
     * 
     * @param text java.lang.String
     * @param maxTabs int
     * @return java.lang.String
     */
  public String getEmailTabs(String text, int maxTabs) {

    int txtLen = 0;

    if (text != null)
      txtLen = text.trim().length();

    // Column math assumes tab stops every 8 characters. For text of 10 characters and maxTabs 4,
    // tabCnt is 3 - 1 = 2 and spcCnt is 8 - 2 = 6, so 22 characters of padding follow.
    int tabCnt = (maxTabs - 1) - (txtLen / 8) ;

    int spcCnt = 8 - (txtLen % 8);

    // Once the text reaches the last column, no tab groups are added. spcCnt can never be 0 here,
    // because txtLen % 8 is at most 7, so at least one space always separates the text from the
    // value.
    if (tabCnt < 1) {
      if (spcCnt == 0) {
        spcCnt = 1;
      }
      tabCnt = 0;
    }

    StringBuffer tabs = new StringBuffer(36);

    // Each "tab" is written as eight spaces rather than a tab character, so alignment does not
    // depend on the mail reader's tab width.
    for (int c2 = 0; c2 < tabCnt; c2++)
      tabs.append("        ");

    for (int c2 = 0; c2 < spcCnt; c2++)
      tabs.append(" ");

    return tabs.toString();

  }

  private void setRB() {
    try {
      rb = ResourceBundle.getBundle("com.hp.mx.portal.alerts.handlers.GenericNoticeHandler", Locale.getDefault());
    } catch (MissingResourceException mre) {
       System.out.println("\nERROR In GenericNoticeHandler - Could not get ResourceBundle containing translated text! \n"+mre);
    }
  }

  /**
  * Escapes characters that have a meaning in HTML.
  */
  private static String escapeHtml(String text) {
    // Initial capacity is the input length; escaped entities grow the buffer as needed. A null
    // text throws.
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
  * The notice information is returned in html text.  The text provided
  * is used in a table with two columns: first column is the event info (label),
  * the second column is the value (e.g. EVENT SEVERITY Minor),
  * one row per label and value.
  * Returns without output if the device status cannot be read.
  *
  * @param notice The notice to be presented.
  * @param output The Writer used to get the text to HTML. 
  */
  public void getHTML(AlertObject notice, Writer output, Locale locale,
                      TimeZone tz, MxUser user, int msgType)
                      throws NullPointerException {

    // The bundle is reloaded on every call and always uses the JVM default locale, not the locale
    // argument. If loading fails, rb stays null or keeps its previous value, and the getString
    // calls below throw.
    setRB();

    String eventSeverity = notice.getSeverity().getNoticeSeverityStr(locale);
    int eventSeverityOrd = notice.getSeverity().getNoticeSeverity();

    String eventSource = getSource(notice, locale.getLanguage());

      // The associated device object is also needed for its status below.
    Device assocDevObj = getAssociatedDevice(notice);
    String associatedDevice = assocDevObj.getDeviceName();

    NodeStatus overallStatus = null;
    AlertTypeObject alType;
    String description;

    try {
        // The overall-status lookup must succeed before anything is written. On a persistence
        // failure the method returns without writing to output at all.
        overallStatus = NodeStatusManager.getDefaultManager().getNodeStatus(assocDevObj.getDeviceDbKey(), StatusSourceOverall);
        alType = null;
        description = "";
    } catch (NodeStatusPersistenceException nspe) {
        return;
    }

    try {
        // Any failure to resolve the alert type, including a null type object, falls back to
        // showing the numeric type as the description.
        alType = AlertController.getDefaultController().getAlertType(notice.getType(), locale);
        description = alType.getLongDescription();
    } catch (Exception ex) {
        description = ""+notice.getType();
    }

    // Assumes the status map holds an entry for StatusSourceOverall. Without one, the label lookup
    // below throws a NullPointerException.
    DeviceStatusType overallStatusType = (DeviceStatusType)(overallStatus.getStatusValues().get(StatusSourceOverall));

    String associatedDeviceStatus = overallStatusType.getLabel(locale);
    int associatedDeviceStatusOrd = overallStatusType.getStatusValue();

    String receivedDateAndTime = XeDateAndTime.getXeDateAndTime(notice.getGenerated().getTime(), tz, true);
    String assignedTo = notice.getAssignedTo();
    String comments = notice.getComments();

    // Any state other than cleared or in progress is shown as active.
    String clearedStatus = AlertState.ACTIVE.getAlertStateStr(locale);
    if (notice.getState() == AlertState.CLEARED.getEventStateId()) {
      clearedStatus = AlertState.CLEARED.getAlertStateStr(locale);
    } else if (notice.getState() == AlertState.INPROGRESS.getEventStateId()) {
      clearedStatus = AlertState.INPROGRESS.getAlertStateStr(locale);
    }

    /*** create the HTML text ***/
    StringBuffer sEventText = new StringBuffer();
    sEventText.append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=6 bordercolor='#000000'>");
    sEventText.append(" <tr class=groupBoxHeader>");
    sEventText.append("    <td valign=\"TOP\"><SPAN class=groupBoxHeader >"
        + rb.getString("EventIdentificationandDetails") + "</SPAN></td>");

    sEventText.append(" </tr>");
    sEventText.append(" <tr>");

    sEventText.append("    <td valign=top>");
    sEventText.append("        <table border=1 cellspacing=\"0\" cellpadding=\"0\">");

      /*** Event Severity ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("EventSeverity") + "</b>&nbsp;</td>");

    // Severity icons are only emitted for browser output. The image file name is built from the
    // numeric severity, e.g. severity 2 gives st2.gif.
    if (msgType == HTML_MSG_BROWSER_LINKS) {
      sEventText.append("         <td valign=TOP><img src=\"../img/c1/st"
          + eventSeverityOrd + ".gif\" border=0 align=\"absmiddle\" >");
    } else {
      sEventText.append("         <td>");
    }
    sEventText.append("&nbsp;" + eventSeverity + "</td>");
    sEventText.append("        </tr>");

      /*** Cleared Status ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("ClearedStatus") + "</b>&nbsp;</td>");
    sEventText.append("        \t<td>" + clearedStatus + "</td>");
    sEventText.append("        </tr>");

      /*** Event Source ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("EventSource") + "</b>&nbsp;</td>");
    // A null source is appended as the text "null", not as an empty cell.
    sEventText.append("        \t<td>" + (eventSource == null ? null : escapeHtml(eventSource)) + "</td>");
    sEventText.append("        </tr>");

      /*** Associated Device ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("AssociatedDevice") + "</b>&nbsp;</td>\n");
    sEventText.append("        \t<td>");
    sEventText.append(associatedDevice == null ? null : escapeHtml(associatedDevice));
    sEventText.append("        </td></tr>");

      /*** Associated Device Status ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("AssociatedDeviceStatus") + "</b>&nbsp;</td>");
    if (msgType == HTML_MSG_BROWSER_LINKS) {
      sEventText.append("         <td><img src=\"../img/c1/st" + associatedDeviceStatusOrd + ".gif\" border=0 alt=\"\">");
    } else {
      sEventText.append("         <td>");
    }
    sEventText.append("&nbsp;" + associatedDeviceStatus + "</td>");
    sEventText.append("        </tr>");

      /*** Received ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("Received") + "</b>&nbsp;</td>");
    sEventText.append("        \t<td>" + receivedDateAndTime + "</td>");
    sEventText.append("        </tr>");

      /*** Event Description ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("Description") + "</b>&nbsp;</td>");
    // The description is escaped, like the source, device, assignee and
    // comments.
    sEventText.append("        \t<td>" + (description == null ? null : escapeHtml(description)) + "</td>");
    sEventText.append("        </tr>");

      /*** Assignee ***/
    sEventText.append("        <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("Assignee") + "</b>&nbsp;</td>");
    sEventText.append("        \t<td>");

    // An empty cell would collapse in some table renderers, so a non-breaking space keeps the row
    // height.
    if (assignedTo == null || assignedTo.length() == 0) {
      assignedTo = "&nbsp;";
    } else {
      assignedTo = escapeHtml(assignedTo);
    }

    sEventText.append(assignedTo);

    sEventText.append("        \t</td>");
    sEventText.append("        </tr>");

      /*** Comments ***/
    sEventText.append("         <tr>");
    sEventText.append("        \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
        + rb.getString("Comments") + "</b>&nbsp;</td>");
    sEventText.append("        \t<td>");

    if (comments == null || comments.length() == 0) {
      comments = "&nbsp;";
    } else {
      comments = escapeHtml(comments);
    }

    sEventText.append(comments);

    sEventText.append("     </td>");
    sEventText.append("    </tr>");

    sEventText.append("   </table>");
    sEventText.append("  </td>");
    sEventText.append(" </tr>");
    sEventText.append("</table>");

    try {
      output.write(sEventText.toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
  * Set the trap event text.
  */
  public void setTrapEventText(String txt) {
    trapEventText = txt;
  }

  /**
  * Method to tokenize the keywords provided by the global paging keywords setting.
  * The setting is a comma separated value string; text is appended only while
  * the result has not exceeded maxLength.
  */
  protected StringBuffer tokenizePagerEvent( AlertObject notice, int maxLength, String language, MxUser user ) {
    String globalPagingKeywords = GlobalSettings.getProperty("PagingKeywords", "");
    MsgTokenizer tokens = new MsgTokenizer(globalPagingKeywords, null);
    String temp = "";
    StringBuffer pgrText = new StringBuffer(1024);

    while ( tokens.hasMoreTokens() ) {
      temp = tokens.nextToken();
      if ( temp == null ) {
        continue;
      }
      MsgParser parsedToken = new MsgParser();
      String s = parsedToken.parseToken( temp, notice, null, language);
      if ( s == null ) {
        continue;
      }
      if ( s.length() == 0 ) {
        continue;
      }
      // The limit is checked before appending, so the result can go past maxLength by up to one
      // keyword and one delimiter. For example, with maxLength 10 and 9 characters already
      // present, a 12-character keyword still gets appended.
      if ( pgrText.length() <= maxLength )
        pgrText.append(s);
      // A delimiter is added only while within the limit and more tokens remain. A later token
      // that parses to empty or null can therefore leave a trailing comma.
      if (( s.length() != 0 ) && ( pgrText.length() <= maxLength ) && tokens.hasMoreTokens() )
        pgrText.append(PAGER_DELIM);
    }
    return pgrText;
  }

  /**
  * This method writes the pager text, formatted from the global paging
  * keywords setting.
  */
  public void getPagingText( AlertObject notice, Writer output, int maxLength, String language, MxUser user ) {
    StringBuffer pgrText = tokenizePagerEvent( notice, maxLength, language, user);
    try {
      // Write failures are ignored, so the caller receives partial or no pager text without any
      // signal.
      output.write( pgrText.toString());
    } catch ( Exception ex ) {
    }
  }

  /**
  * Extract the raw contents of the notice into a hashtable.
  * @param notice the notice created from the raw event.
  * @param raw will be populated with the contents of the notice.
  */
  
  public void getRaw(AlertObject notice, Hashtable raw) {

    raw.put("NOTICE_ID",notice.getAlertId());
    // States and types are boxed because a Hashtable cannot hold primitives.
    raw.put("NOTICE_STATE", new Integer (notice.getState()));
    raw.put("NOTICE_TYPE", new Integer(notice.getType()));

    Calendar timeObject = notice.getGenerated();
    // Absent timestamps are left out rather than stored, since a Hashtable rejects null values.
    if (timeObject != null)
      raw.put("GENERATED",timeObject);

    timeObject = notice.getClearedTime();
    if (timeObject != null)
      raw.put("FIXED",timeObject);

    timeObject = notice.getCompleted();
    if (timeObject != null)
      raw.put("COMPLETED",timeObject);

    // Common fields.
    Device d = notice.getDevice();

    if (d != null)
      raw.put("DEVICE",d);
  }

  /**
  * Extract the raw contents of the notice into a formatted string
  * of key=value pairs separated by '|'.
  * @param notice AlertObject the AlertObject to be parsed.
  * @return String the formatted raw data for the alert.
  */
  public String getNoticeRawData(AlertObject notice) {

    Hashtable h = new Hashtable();
    getRaw(notice, h);

    String s = new String("");
    String hashKey = null;
    Object o = null;

    // Hashtable key order is not defined, so the order of the pairs in the result string can vary
    // between calls.
    for(Enumeration e = h.keys(); e.hasMoreElements();) {

      hashKey = (String)e.nextElement();
      o = h.get(hashKey);

      // The separator goes before every pair except the first, so there is no leading or trailing
      // '|'.
      if (s.length() > 0) {
        s = s + '|';
      }
      s = s + hashKey + "=" + o.toString();
    }

    return s;

  }

  /**
  * Tells whether the notice may be removed; notices in progress may not.
  * @param notice The notice to look at.
  * @return True if the notice may be removed.
  */
   public boolean canAlertBeRemoved(AlertObject notice) {
     // Only the in-progress state blocks removal; every other state may be removed.
     if (notice.getState() == AlertState.INPROGRESS.getEventStateId()) {
       return false;
     } else {
       return true;
     }
   }

  /**
  * Called on the handlers when notices are deleted.
  * If a Handler has additional templates or records that are associated with
  * the notices that are being deleted they should be deleted from here.
  *
  * @param noticeId the id of the notice being deleted
  */
  public void deleteNotices(int noticeId) {
  }

  /*
  *  Not used here.
  */
  public void insertAlertExtraData(AlertObject alert) {
    return;
  }

  /*
  *  Not used here.
  */
  public void loadAlertExtraData(AlertObject alert) {
    return;
  }

  /*
  *  Not used here.
  */
  public void modifyAlertExtraData(AlertObject alert) {
    return;
  }

  public boolean forwardAlertAsTrap(AlertObject alert, List destinationList, Locale locale, MxUser user) {
    try {
      TrapInfo trapInfo = new TrapInfo();

      String ovSeverity = "";
      // Maps the alert severity onto the severity names carried in the trap; any unmatched value
      // is sent as "Unknown".
      if (AlertSeverity.CRITICAL.getNoticeSeverity() == alert.getSeverity().getNoticeSeverity())
        ovSeverity = "Critical";
      else if (AlertSeverity.MAJOR.getNoticeSeverity() == alert.getSeverity().getNoticeSeverity())
        ovSeverity = "Major";
      else if (AlertSeverity.MINOR.getNoticeSeverity() == alert.getSeverity().getNoticeSeverity())
        ovSeverity = "Minor";
      else if (AlertSeverity.OK.getNoticeSeverity() == alert.getSeverity().getNoticeSeverity())
        ovSeverity = "Normal";
      else
        ovSeverity = "Unknown";

      StringWriter ovStr = new StringWriter(); 
      // The trap text comes from the handler registered for the alert's type, not necessarily from
      // this class.
      alert.getAlertTypeObj().getHandlerClass().getEmailText(alert, ovStr, locale.getLanguage(), user);
      String ovData = ovStr.toString();

      String ovSource = alert.getDevice().getDeviceName();

      trapInfo.setTrapCommunity(GlobalSettings.getProperty("SnmpCommunityString", "public"));
      trapInfo.setTrapEnterprise("1.3.6.1.4.1.11.2.17.1");
      // Generic trap type 6 means the specific ID below identifies the trap.
      trapInfo.setTrapGenericId("6");                       // enterpriseSpecific
      trapInfo.setTrapSpecificId("58916872");
   
      // The count is set before the four indexed varbinds, at positions 0 through 3, are filled
      // in.
      trapInfo.setTrapVarbindCount(4);
   
      trapInfo.setTrapVarbindName("1.3.6.1.4.1.11.2.17.2.1.0", 0);
      trapInfo.setTrapVarbindType("ASN_INTEGER", 0);
      trapInfo.setTrapVarbindValue("14", 0);
   
      trapInfo.setTrapVarbindName("1.3.6.1.4.1.11.2.17.2.2.0", 1);
      trapInfo.setTrapVarbindType("ASN_OCTETSTRING" , 1);
      trapInfo.setTrapVarbindValue(ovSource, 1);
   
      trapInfo.setTrapVarbindName("1.3.6.1.4.1.11.2.17.2.4.0", 2);
      trapInfo.setTrapVarbindType("ASN_OCTETSTRING" , 2);
      trapInfo.setTrapVarbindValue(ovData, 2);
   
      trapInfo.setTrapVarbindName("1.3.6.1.4.1.11.2.17.2.5.0", 3);
      trapInfo.setTrapVarbindType("ASN_OCTETSTRING" , 3);
      trapInfo.setTrapVarbindValue(ovSeverity, 3);

      trapInfo.setTrapTime(Long.toString(System.currentTimeMillis()));

      // Use the device's first IP address if the agent address is unknown, loopback or 0.0.0.0
      if (trapInfo.getTrapStackAddress() == null)
          trapInfo.setTrapStackAddress(alert.getDevice().getIpAddress(0));
      if (trapInfo.getTrapStackAddress().equals("0.0.0.0") || trapInfo.getTrapStackAddress().equals("127.0.0.1") || trapInfo.getTrapStackAddress().equals(""))
          trapInfo.setTrapStackAddress(alert.getDevice().getIpAddress(0));

      ListIterator iter = destinationList.listIterator();
      while (iter.hasNext()) {
          String dest = (String)iter.next();
          // The same TrapInfo is changed for each destination, so every push wraps the one shared
          // object. Each queued TrapForwarding sees the trap address that was set last unless it
          // takes its own copy at construction.
          trapInfo.setTrapAddress(dest);
	  // Hand this trap to a queue to forward to the destination
	  TrapForwardingQueue.getDefaultQueue().push(new TrapForwarding(trapInfo));
          DebugOutput.log(myDebug, 5, "forwarded trap to " + dest);
      }

      return true;
    } catch (Exception e) {
      myDebug.exception(e);
      DebugOutput.log(myDebug, 5, "forward trap failed: " + e);
    }
    return false;
  }

  /**
  * Method to tokenize the keywords provided by the global e-mail keywords setting.
  * Each non-empty parsed keyword becomes one line of the text.
  */
  protected StringBuffer tokenizeEmailEvent( AlertObject notice, String language, MxUser user ) {
    // When no setting exists, the fallback string itself is tokenized and parsed.
    String globalEmailKeywords = GlobalSettings.getProperty("EmailKeywords", "need email keywords");
    MsgTokenizer tokens = new MsgTokenizer(globalEmailKeywords, null);
    String temp = "";
    StringBuffer emailText = new StringBuffer(1024);

    while ( tokens.hasMoreTokens() ) {
      temp = tokens.nextToken();
      if ( temp == null ) {
        continue;
      }
      MsgParser parsedToken = new MsgParser();
      String s = parsedToken.parseToken( temp, notice, null, language);
      if ( s == null ) {
        continue;
      }
      if ( s.length() == 0 ) {
        continue;
      }
      // Each non-empty keyword result becomes one line, and the last line also ends with a
      // newline.
      emailText.append(s);
      emailText.append("\n");
    }
    return emailText;
  }

  /**
  * Writes the e-mail text of the notice, built from the global e-mail keywords.
  * @param output Writer output
  */
  
  public void getEmailText(AlertObject notice, Writer output, 
                          String language, MxUser user) {
    StringBuffer emailText = tokenizeEmailEvent( notice, language, user);
    try {
      output.write( emailText.toString());
    } catch ( Exception ex ) {
      System.out.println("in GenericNoticeHandler - error outputing email string");
      ex.printStackTrace();
    }
  }


  public void setTaskClient(TaskClient theTaskClient) {
    this.myTaskClient = theTaskClient;
  }



}
