<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="settingsBean" class="com.hp.mx.portal.settings.DeviceProtocolSettingsBean" scope="request"/>
<jsp:setProperty name="settingsBean" property="*"/>
<% loginBean.login(request);
   String devKey = request.getParameter("devKey") == null ? "-1" : request.getParameter("devKey");
   settingsBean.initialize(loginBean, null, devKey, request); %>
<html><head><title>Protocol Settings</title></head><body>
<h3>Protocol settings of <%= settingsBean.getDevName() %></h3>
<p id="status"><%= settingsBean.getPropertyStatusMsg() %></p>
<form method="post" action="protocolSettings.jsp">
<input type="hidden" name="devKey" value="<%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(devKey) %>">
<input type="hidden" name="postSent" value="yes">
<h4>ICMP</h4>
<input type="radio" name="icmpUseValsOrDefaults" value="default" checked> Use the defaults
<input type="radio" name="icmpUseValsOrDefaults" value="custom"> Use: timeout <input name="icmpTimeOut"> retries <input name="icmpRetries">
<h4>SNMP</h4>
<input type="radio" name="snmpUseValsOrDefaults" value="default" checked> Use the defaults
<input type="radio" name="snmpUseValsOrDefaults" value="custom"> Use: timeout <input name="snmpTimeOut" value="<%= settingsBean.getSnmpTimeOut() %>">
retries <input name="snmpRetries" value="<%= settingsBean.getSnmpRetries() %>">
read community <input name="snmpReadCommString" value="<%= settingsBean.getSnmpReadCommString() %>">
write community <input name="snmpWriteCommString" value="<%= settingsBean.getSnmpWriteCommString() %>">
<h4>WBEM</h4>
<input type="radio" name="wbemUseValsOrDefaults" value="default" checked> Use the defaults
<input type="radio" name="wbemUseValsOrDefaults" value="custom"> Use: user <input name="wbemUser" value="<%= settingsBean.getWbemUser() %>">
password <input type="password" name="wbemPass"> confirm <input type="password" name="wbemPassConfirm">
<p><input type="submit" value="OK"></p>
</form>
</body></html>
