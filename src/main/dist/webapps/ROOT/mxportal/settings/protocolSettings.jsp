<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="settingsBean" class="com.hp.mx.portal.settings.DeviceProtocolSettingsBean" scope="request"/>
<jsp:useBean id="taskWizard" class="com.hp.mx.portal.taskandjob.MxTaskWizard" scope="session"/>
<jsp:setProperty name="settingsBean" property="*"/>
<%! /** The message of a range check's error code (the bean's ERR_NOT_NUMBER, ERR_OUT_OF_RANGE), or "". */
    static String rangeError(int err, int min, int max) {
        return err == 1 ? " <span class=\"error\">Enter a number.</span>"
             : err == 2 ? " <span class=\"error\">Enter a number from " + min + " to " + max + ".</span>" : "";
    } %>
<% loginBean.login(request);
   String devKey = request.getParameter("devKey") == null ? "-1" : request.getParameter("devKey");
   // ?task=yes: the parameter step of the protocol settings task, whose systems get the settings
   boolean task = request.getParameter("task") != null;
   if (task) settingsBean.setConfigObj(new com.hp.mx.core.tools.protocolsettings.ProtocolSettingsConfigObject()); %>
<html><head><title>Protocol Settings</title></head><body>
<% boolean known;
   try {
       settingsBean.initialize(loginBean, null, devKey, request);
       // outside the task the settings go to the system the key names (no name: none)
       known = task || settingsBean.getDevName().length() > 0;
   } catch (NumberFormatException e) {
       known = false;
   }
   if (!known) { %>
<p id="error">No system has the key <%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(devKey) %>.</p></body></html>
<%     return;
   } %>
<% if (task && settingsBean.wasPost() && settingsBean.updateConfigObj()) {
       taskWizard.setTaskUserParameters(settingsBean.getConfigObj()); %>
<jsp:forward page="/mxportal/taskandjob/executeTask.jsp"/>
<% } %>
<h3>Protocol settings of <%= settingsBean.getDevName() %></h3>
<p id="status"><%= settingsBean.getPropertyStatusMsg() %></p>
<form method="post" action="protocolSettings.jsp">
<input type="hidden" name="devKey" value="<%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(devKey) %>">
<input type="hidden" name="postSent" value="yes">
<% if (task) { %><input type="hidden" name="task" value="yes"><% } %>
<h4>ICMP</h4>
<input type="radio" name="icmpUseValsOrDefaults" value="default" <%= settingsBean.getIcmpUseDefault() %>> Use the defaults
<input type="radio" name="icmpUseValsOrDefaults" value="custom" <%= settingsBean.getIcmpUseCustom() %>> Use: timeout <input name="icmpTimeOut" value="<%= settingsBean.getIcmpTimeOut() %>"><%= rangeError(settingsBean.getIcmpTimeoutError(), settingsBean.ICMP_TIMEOUT_MIN, settingsBean.ICMP_TIMEOUT_MAX) %>
retries <input name="icmpRetries" value="<%= settingsBean.getIcmpRetries() %>"><%= rangeError(settingsBean.getIcmpRetriesError(), settingsBean.ICMP_RETRIES_MIN, settingsBean.ICMP_RETRIES_MAX) %>
<h4>SNMP</h4>
<input type="radio" name="snmpUseValsOrDefaults" value="default" <%= settingsBean.getSnmpUseDefault() %>> Use the defaults
<input type="radio" name="snmpUseValsOrDefaults" value="custom" <%= settingsBean.getSnmpUseCustom() %>> Use: timeout <input name="snmpTimeOut" value="<%= settingsBean.getSnmpTimeOut() %>"><%= rangeError(settingsBean.getSnmpTimeoutError(), settingsBean.SNMP_TIMEOUT_MIN, settingsBean.SNMP_TIMEOUT_MAX) %>
retries <input name="snmpRetries" value="<%= settingsBean.getSnmpRetries() %>"><%= rangeError(settingsBean.getSnmpRetriesError(), settingsBean.SNMP_RETRIES_MIN, settingsBean.SNMP_RETRIES_MAX) %>
read community <input name="snmpReadCommString" value="<%= settingsBean.getSnmpReadCommString() %>">
write community <input name="snmpWriteCommString" value="<%= settingsBean.getSnmpWriteCommString() %>">
<h4>WBEM</h4>
<input type="radio" name="wbemUseValsOrDefaults" value="default" <%= settingsBean.getWbemUseDefault() %>> Use the defaults
<input type="radio" name="wbemUseValsOrDefaults" value="custom" <%= settingsBean.getWbemUseCustom() %>> Use: user <input name="wbemUser" value="<%= settingsBean.getWbemUser() %>">
password <input type="password" name="wbemPass"> confirm <input type="password" name="wbemPassConfirm">
<%= new String[] { "", " <span class=\"error\">Enter a user name.</span>", " <span class=\"error\">Enter a password.</span>",
    " <span class=\"error\">The passwords do not match.</span>" }[settingsBean.getWbemCredentialError()] %>
<p><input type="submit" value="OK"></p>
</form>
</body></html>
