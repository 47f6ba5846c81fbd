<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="aboutBox" class="com.hp.mx.portal.help.MxAboutBox" scope="request"/>
<% loginBean.login(request);
   aboutBox.initialize(loginBean, new com.hp.mx.portal.res.MxResourceBean(loginBean.getLocale(), "MxAboutBox"));
   aboutBox.getTableController().setTableModel(aboutBox.getMxAboutBoxModel()); %>
<html><head><title><%= aboutBox.getTitle() %></title></head><body>
<h3><%= aboutBox.getTitle() %></h3>
<table>
<tr><td>User</td><td id="user"><%= aboutBox.getUserName() %></td></tr>
<tr><td>Version</td><td id="version"><%= aboutBox.getDisplayVersion() %></td></tr>
<tr><td>Build</td><td><%= aboutBox.getBuildVersion() %> <%= aboutBox.getBuildDate() %></td></tr>
<tr><td>Host</td><td id="host"><%= aboutBox.getHostname() %></td></tr>
<tr><td>Operating system</td><td><%= aboutBox.getOSname() %> <%= aboutBox.getOsversion() %></td></tr>
</table>
<%-- the browser's own facts, read from the CimXeDebugInfo applet where the browser runs it --%>
<applet name="debugInfo" code="com.hp.mx.portal.applet.utilities.CimXeDebugInfo.class" codebase="/ui/classes/" width="1" height="1"></applet>
<table id="browser"></table>
<script type="text/javascript">
var info = document.debugInfo;
if (info && info.getJvmLongDesc) {
  var facts = [["Browser Java", info.getJvmLongDesc()], ["Browser operating system", info.getOsLongDesc()],
               ["Browser locale", info.getMyLocale()], ["Browser time", info.getDateAndTime()],
               ["Browser time zone", info.getDefaultTimeZone()], ["Daylight saving time", info.defaultTimeZoneInDst()]];
  for (var i = 0; i < facts.length; i++) {
    var row = document.getElementById("browser").insertRow(-1);
    row.insertCell(-1).innerHTML = facts[i][0];
    row.insertCell(-1).innerHTML = facts[i][1];
  }
}
</script>
<% if (!aboutBox.isEmpty()) aboutBox.getTableController().dumpHtml(out); %>
<p><%= aboutBox.getCopyright() %> <%= aboutBox.getRights() %></p>
</body></html>
