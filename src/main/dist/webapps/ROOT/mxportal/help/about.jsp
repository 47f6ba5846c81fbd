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
<% if (!aboutBox.isEmpty()) aboutBox.getTableController().dumpHtml(out); %>
<p><%= aboutBox.getCopyright() %> <%= aboutBox.getRights() %></p>
</body></html>
