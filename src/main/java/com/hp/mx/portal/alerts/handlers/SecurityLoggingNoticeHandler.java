/*
 * Records security events such as logins, logouts and rejected login attempts, and renders them
 * for display. The static addNewSecurityNotice writes every event to the session log and then,
 * depending on the auditSetting global setting, calls reallyLogTheNotice. That method raises an
 * alert and stores the user name, IP address and device name in securityNoticesData under the new
 * alert's id. getHTML, getEmailText and getPagingText first emit the generic notice output from
 * the base class. For users with the security modification privilege, they then call getUserData
 * to load that row into the instance fields and append it.
 */
package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.logmanager.MxLog;
import com.hp.mx.core.logmanager.MxLogAction_t;
import com.hp.mx.core.logmanager.MxLogCategory_t;
import com.hp.mx.core.logmanager.MxLogLevel_t;
import com.hp.mx.core.logmanager.MxLogResult_t;
import com.hp.mx.core.logmanager.MxLogSessionClient;
import com.hp.mx.core.logmanager.MxLogSessionClientImpl;
import com.hp.mx.core.logmanager.MxLogType_t;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * This class is for logging various Security Notices (mainly about login
 * attempts, by whom and from where). Each notice is written to the security
 * log and, depending on the audit setting, also added as an alert together
 * with the user name, IP address and device name of the attempt.
 * 
 */
public class SecurityLoggingNoticeHandler
    extends
      GenericNoticeHandler {
  public SecurityLoggingNoticeHandler() {
  }

  // Static defintions for the various notices pertaining to security issues.
  public static final String INVALID_USER = "compaq.security.LoginByInvalidUser";
  public static final String DISSALLOWED_IP = "compaq.security.LoginFromDisallowedIP";
  public static final String FAILED_AUTH = "compaq.security.LoginFailedAuthentication";
  public static final String ACCOUNT_MODIFIED = "compaq.security.UnauthorizedUserAccountModification";
  /**
   * LOGIN_SUCCESS and LOGOUT are the only types treated as successes: they get a success result
   * and note level in the log and an informational alert, while every other type gets a failure
   * result, warning level and a major alert.
   */
  public static final String LOGIN_SUCCESS = "compaq.security.SuccessfulLogin";
  public static final String LOGOUT = "compaq.security.Logout";

  /**
   * These three fields are filled only by getUserData; if no row matches the notice, they keep
   * whatever an earlier call on this instance loaded, or stay null on a new instance.
   */
  private String userName;
  private String ipAddress;
  private String deviceName;
  /**
   * Only getHTML loads this, through setRB; the email text uses fixed English strings instead.
   */
  private ResourceBundle rb = null; // the resource bundle containing the
  // translated text

  private void setRB() {
    // The bundle is looked up for the server's default locale, not the locale passed to getHTML;
    // on failure only a message is printed and rb keeps its previous value.
    try {
      rb = ResourceBundle.getBundle(
          "com.hp.mx.portal.alerts.handlers.SecurityLoggingNoticeHandler",
          Locale.getDefault());
    } catch (MissingResourceException mre) {
      System.out
          .println("\nERROR In SecurityLoggingNoticeHandler - Could not get ResourceBundle containing translated text! \n"
              + mre);
    }
  }

  public void getHTML(AlertObject notice, Writer output, Locale locale,
      TimeZone tz, MxUser user, int msgType) throws NullPointerException {
    // The bundle is reloaded on every call, so rb.getString below always reads from the latest
    // lookup.
    setRB();

    StringBuffer sSecurityNoticesText = new StringBuffer();

    // Both branches write the generic notice first through super.getHTML, so the security table
    // always follows the standard alert output.
    if (user.hasPrivilege(MxSubjectPrivilege.SECURITY_MODIFICATION_PRIVILEGE)) {
      super.getHTML(notice, output, locale, tz, user, msgType);

      // This must run before the table reads userName, ipAddress and deviceName, because those
      // fields carry the row for this notice id.
      getUserData(notice.getId());

      // This is just to show a title for the caption.
      sSecurityNoticesText.append("<BR>");
      sSecurityNoticesText.append("");

      sSecurityNoticesText
          .append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=6 bordercolor='#000000'>");
      sSecurityNoticesText.append("<tr class=groupBoxHeader>");
      sSecurityNoticesText
          .append("  <td valign=\"TOP\"><SPAN class=groupBoxHeader >"
              + rb.getString("SecurityEventDetails") + "</SPAN></td>");
      sSecurityNoticesText.append("</tr>");
      sSecurityNoticesText.append("<tr>");
      sSecurityNoticesText.append("  <td valign=top>");
      sSecurityNoticesText
          .append("      <table border=\"1\" cellspacing=\"0\" cellpadding=\"0\"> ");
      sSecurityNoticesText.append("      <tr>");
      sSecurityNoticesText
          .append("      \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
              + rb.getString("UserName") + "</b>&nbsp;</td>");
      // Values read from the database are passed through transformHTML before being placed inside
      // the table cells.
      sSecurityNoticesText.append("        <td>"
          + InvalidCharCheck.transformHTML(userName) + "</td>");
      sSecurityNoticesText.append("      </tr>");
      sSecurityNoticesText.append("      <tr>");
      sSecurityNoticesText
          .append("      \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
              + rb.getString("IPAddress") + "</b>&nbsp;</td>");
      sSecurityNoticesText.append("      \t<td>"
          + InvalidCharCheck.transformHTML(ipAddress) + " </td>");
      sSecurityNoticesText.append("      </tr>");
      sSecurityNoticesText.append("      <tr>");
      sSecurityNoticesText
          .append("      \t<td class=groupBoxData valign=\"TOP\" nowrap><b>"
              + rb.getString("DeviceName") + "</b>&nbsp;</td>");
      sSecurityNoticesText.append("      \t<td>"
          + InvalidCharCheck.transformHTML(deviceName) + " </td>");
      sSecurityNoticesText.append("      </tr>");
      sSecurityNoticesText.append("      </table>");
      sSecurityNoticesText.append("  </td>");
      sSecurityNoticesText.append("</tr>");
      sSecurityNoticesText.append("</table>");
    } else {
      // Without the privilege, no database query is made; the table only names the current user
      // and shows the no-rights message.
      super.getHTML(notice, output, locale, tz, user, msgType);

      // This is just to show a title for the caption.
      sSecurityNoticesText.append("<BR>");
      sSecurityNoticesText.append("");

      sSecurityNoticesText
          .append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=6 bordercolor='#000000'>");
      sSecurityNoticesText.append("<tr class=groupBoxHeader>");
      sSecurityNoticesText
          .append("  <td valign=\"TOP\"><SPAN class=groupBoxHeader >"
              + rb.getString("SecurityEventDetails") + "</SPAN></td>");
      sSecurityNoticesText.append("</tr>");
      sSecurityNoticesText.append("<tr>");
      sSecurityNoticesText.append("  <td valign=top>");
      sSecurityNoticesText
          .append("      <table border=\"1\" cellspacing=\"0\" cellpadding=\"0\"> ");
      sSecurityNoticesText.append("      <tr>");
      sSecurityNoticesText
          .append("        <td>" + rb.getString("User") + " <b>"
              + user.getNameString() + "</b> "
              + rb.getString("NoRightsMsg") + "</td>");
      sSecurityNoticesText.append("      </tr>");
      sSecurityNoticesText.append("      </table>");
      sSecurityNoticesText.append("  </td>");
      sSecurityNoticesText.append("</tr>");
      sSecurityNoticesText.append("</table>");
    }

    // The whole table is built first and written in one call; an IOException is only printed, so
    // the caller sees partial output with no error.
    try {
      output.write(sSecurityNoticesText.toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void getEmailText(AlertObject notice, Writer output, String language,
      MxUser user) {
    // The generic text is written regardless of privilege, so the security details are always
    // appended after it.
    super.getEmailText(notice, output, language, user);

    StringBuffer sSecurityNoticesText = new StringBuffer();

    // A null user falls into the else branch and prints "User " followed by an empty name.
    if (user != null
        && user.hasPrivilege(MxSubjectPrivilege.SECURITY_MODIFICATION_PRIVILEGE)) {
      getUserData(notice.getId());

      sSecurityNoticesText.append("\n\nSecurity Event Details\n");
      sSecurityNoticesText.append("User Name: ");
      // StringBuffer.append of a null String appends the text "null", so a notice with no stored
      // row shows "User Name: null" on a new instance.
      sSecurityNoticesText.append(userName);
      sSecurityNoticesText.append("\nIP Address: ");
      sSecurityNoticesText.append(ipAddress);
      sSecurityNoticesText.append("\nDevice Name: ");
      sSecurityNoticesText.append(deviceName);
    } else {
      sSecurityNoticesText.append("\n\nSecurity Event Details\n");
      sSecurityNoticesText.append("User ");
      sSecurityNoticesText.append(user != null ? user.getNameString() : "");
      sSecurityNoticesText
          .append(" does not have access rights to view the security event details.");
    }

    try {
      output.write(sSecurityNoticesText.toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void getPagingText(AlertObject notice, Writer output, int maxLength,
      String language, MxUser user) {
    // The paging text gets only ", userName" appended, and only for privileged users; others
    // receive the base text unchanged.
    super.getPagingText(notice, output, maxLength, language, user);
    try {
      if (user != null
          && user
              .hasPrivilege(MxSubjectPrivilege.SECURITY_MODIFICATION_PRIVILEGE)) {
        getUserData(notice.getId());

        output.write(",");
        output.write(userName);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void getRaw(AlertObject notice, Hashtable raw) {
    super.getRaw(notice, raw);
  }

  /**
   * Deletes the given notice.
   */
  public void deleteNotices(int noticeId) {
    super.deleteNotices(noticeId);
  }

  /**
   * Generates a particular security notice (one of those defined above).
   * The event is always written to the security log; whether it is also
   * added as an alert depends on the auditSetting global setting.
   * 
   * Also logs the successful login event.
   * 
   * @param securityNoticeType
   *          Name of the notice - This is one of the notices defined
   *          at the top of this class.
   * @param userName
   *          The name of the user whom the notice is referencing (the
   *          attempted login was made by this user).
   * @param ipAddress
   *          The ip address from which the login attempt was made.
   * @param deviceName
   *          The name of the device that was used to attempt the login.
   */
  public static void addNewSecurityNotice(String securityNoticeType,
      String userName, String ipAddress, String deviceName) {
    // Level 30 traces every call; failures elsewhere are reported at level 10.
    DebugOutput.log(securityNoticesDebug, 30,
        "Adding new security notice " + securityNoticeType + ", by user "
            + userName + " from " + ipAddress);

    String val = "";

    // The alert type's short description becomes the text of the log entry; any exception,
    // including an unknown type, leaves it empty and logging continues.
    try {
      AlertTypeObject alType = AlertController.getDefaultController()
          .getAlertType(securityNoticeType, Locale.getDefault());

      val = alType.getShortDescription();
    } catch (Exception ex) {
      // That's ok. Use empty string instead
      val = "";
    }

    // Update security log

    MxLogAction_t logAction = MxLogAction_t.MX_LOGIN;

    // Only LOGOUT maps to MX_LOGOUT; every other type, failures included, is logged as MX_LOGIN.
    if (securityNoticeType.equalsIgnoreCase(LOGOUT))
      logAction = MxLogAction_t.MX_LOGOUT;

    MxLog log = new MxLog(userName, logAction, MxLogType_t.MX_NONE, val);
    
    if (securityNoticeType.equalsIgnoreCase(LOGIN_SUCCESS)
        || securityNoticeType.equalsIgnoreCase(LOGOUT)) {
      log.setLogResult(MxLogResult_t.MX_SUCCESS);
      log.setLogLevel(MxLogLevel_t.MX_NOTE);

    } else {
      log.setLogResult(MxLogResult_t.MX_FAILURE);
      log.setLogLevel(MxLogLevel_t.MX_WARNING);
    }

    log.setLogCategory(MxLogCategory_t.MX_SESSION);

    MxLogSessionClient myLogSession = new MxLogSessionClientImpl(false, 3);

    // The log entry is added before the audit setting is read, so every event reaches the security
    // log whatever that setting says.
    myLogSession.addLogEntry(log);

    // Update the alerts table, if that's what the config file says

    try {
      // With no setting, "Failures" is used. For example, with that default, LOGIN_SUCCESS only
      // reaches the log, while FAILED_AUTH also becomes an alert. "All" alerts on every type, and
      // any other value alerts on none.
      String auditSetting = GlobalSettings.getProperty("auditSetting",
          "Failures");

      DebugOutput.log(securityNoticesDebug, 30, "Security audit setting: "
          + auditSetting);

      if (auditSetting.equalsIgnoreCase("All")) {
        reallyLogTheNotice(securityNoticeType, userName, ipAddress, deviceName);
      } else if (auditSetting.equalsIgnoreCase("Failures")) {
        if (securityNoticeType.equalsIgnoreCase(INVALID_USER)
            || securityNoticeType.equalsIgnoreCase(DISSALLOWED_IP)
            || securityNoticeType.equalsIgnoreCase(FAILED_AUTH)
            || securityNoticeType.equalsIgnoreCase(ACCOUNT_MODIFIED)) {
          reallyLogTheNotice(securityNoticeType, userName, ipAddress,
              deviceName);
        }
      }
    } catch (Exception e) {
      // Exceptions from reading the setting or from reallyLogTheNotice are logged and swallowed;
      // the log entry above has already been written.
      DebugOutput.log(securityNoticesDebug, 10,
          "addNewSecurityNotice : " + e.getMessage());
    }

  }

  /**
   * This is the method that actually adds the security notice to the database.
   * It is only called when the auditSetting asks for this notice type to be
   * recorded.
   */
  private static void reallyLogTheNotice(String securityNoticeType,
      String userName, String ipAddress, String deviceName) {
    DebugOutput.log(securityNoticesDebug, 30,
        "Really logging the security notice " + securityNoticeType
            + ", by user " + userName + " from " + ipAddress + " /"
            + deviceName);

    // Zero marks "no alert was created"; it stays zero if addNewAlert throws, which skips the
    // insert of the user data below.
    int noticeId = 0;

    try {

      try {
        if (securityNoticeType.equalsIgnoreCase(LOGIN_SUCCESS)
            || securityNoticeType.equalsIgnoreCase(LOGOUT)) {
          // Alerts are always attached to the local management server's device, not the device the
          // login came from; deviceName is kept only in securityNoticesData.
          noticeId = AlertController.getDefaultController().addNewAlert(
              securityNoticeType, AlertState.ACTIVE,
              AlertSeverity.INFORMATIONAL, DiscoverTheCMSLocalHost
                  .getTheXeDevice());
        } else {
          noticeId = AlertController.getDefaultController().addNewAlert(
              securityNoticeType, AlertState.ACTIVE, AlertSeverity.MAJOR,
              DiscoverTheCMSLocalHost.getTheXeDevice());
        }
      } catch (UndefinedAlertTypeException ne) {
        // An undefined alert type means no alert and no data row; only the security log keeps the
        // event.
        securityNoticesDebug.exception(ne);
        // no need to add the notices
      } catch (MxException mxe) {
        securityNoticesDebug.exception(mxe);
      }

      /*
       * This is for storing the username, ipaddr etc of who's/which device's
       * access attempt made this security notice.
       */
      if (noticeId != 0) {
        Connection c = null;
        Statement stmt = null;
        String cmd = "";

        try {

          c = DatabaseManager.getDefaultDatabase().getConnection(
              "SecurityLoggingNoticeHandler.reallyLogTheNotice()");

          stmt = c.createStatement();
          // Each string goes through sqlSafeThis before being placed inside quoted literals;
          // noticeId is numeric and inserted without quotes.
          String sqlUserName = InvalidCharCheck.sqlSafeThis(userName);
          String sqlIpAddress = InvalidCharCheck.sqlSafeThis(ipAddress);
          String sqlDeviceName = InvalidCharCheck.sqlSafeThis(deviceName);
          
          cmd = "insert into securityNoticesData\n (noticeId,userName,ipAddress,deviceName) values ("
                  + noticeId
                  + ",'"
                  + sqlUserName
                  + "','"
                  + sqlIpAddress
                  + "','" + sqlDeviceName + "')";

          // The row is keyed by the new alert id, which is how getUserData later finds it from
          // notice.getId().
          stmt.executeUpdate(cmd);
        } catch (SQLException sqle) {
          DebugOutput.log(securityNoticesDebug, 10, " Error:"
              + sqle.toString());
        } finally {
          // The statement is closed and the connection is returned even when the insert fails;
          // errors while closing are ignored.
          try {

            if (stmt != null)
              stmt.close();

            if (c != null)
              DatabaseManager.getDefaultDatabase().releaseConnection(c);

          } catch (SQLException s) {
          }
        }
      }
    } catch (Exception e) {
      // This outer catch keeps any runtime failure from reaching addNewSecurityNotice, which has
      // its own catch as well.
      DebugOutput.log(securityNoticesDebug, 10,
          "reallyLogTheNotice : " + e.getMessage());
    }

  }

  /**
   * Loads the user name, IP address and device name stored for the given
   * notice into the fields of this handler.
   */
  private void getUserData(int noticeId) {
    // The fields are overwritten only when a row is found, so callers reading them afterwards
    // cannot tell a fresh row from leftover values.
    Connection c = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      c = DatabaseManager.getDefaultDatabase().getConnection(
          "SecurityLoggingNoticeHandler.getUserData()");
      stmt = c.createStatement();

      // Only the first matching row is read; each notice id is expected to have one row, written
      // by reallyLogTheNotice.
      rs = stmt
          .executeQuery("select userName,ipAddress,deviceName from securityNoticesData where noticeId=\'"
              + noticeId + "\'");

      // If the query finds nothing or throws SQLException, the three fields are left unchanged and
      // no error is reported.
      if (rs.next()) {
        userName = rs.getString("userName");
        ipAddress = rs.getString("ipAddress");
        deviceName = rs.getString("deviceName");
      }

    } catch (SQLException sqle) {
    } finally {

      // The result set and statement are closed in their own try, so a failure there still lets
      // the second block return the connection.
      try {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (SQLException s) {
      }

      try {
        if (c != null)
          DatabaseManager.getDefaultDatabase().releaseConnection(c);
      } catch (SQLException s) {
      }

    }

  }

  /**
   * The DebugSubsystem used for this handler.
   */
  public static DebugSubsystem securityNoticesDebug = DebugOutput
      .getDebugSubsystem("SecurityNotices");

}
