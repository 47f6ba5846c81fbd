<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="deviceBean" class="com.hp.mx.portal.device.MxDeviceBean" scope="request"/>
<% loginBean.login(request);
   int rc = deviceBean.initialize(request.getParameter("nodeId"), loginBean);
   // opened by a tool's run (jobId): only as the portal launched it, for the user who ran it
   String jobId = request.getParameter("jobId");
   com.hp.mx.portaljob.MxPortalJobData job = com.hp.mx.portaljob.MxPortalJobManager.getJobData(jobId); %>
<html><head><title>System Page</title></head><body>
<% if (jobId != null && (job == null || !com.hp.mx.portaljob.MxPortalJobManager.isAuthorized(jobId, String.valueOf(job.getUser()), request))) { %>
<p id="error">The portal opened no such page for you.</p>
<% } else if (rc != 0) { %>
<p id="error"><%= rc == 1 ? "No system has the id " + com.hp.mx.utilities.InvalidCharCheck.transformHTML(String.valueOf(request.getParameter("nodeId"))) + "."
                         : "The system could not be shown (" + rc + ")." %></p>
<% } else { %>
<table border="1" cellspacing="0" cellpadding="3">
<tr><td>System name</td><td id="name"><%= deviceBean.getSystemName() %></td></tr>
<tr><td>DNS name</td><td><%= deviceBean.getDNSName() %></td></tr>
<tr><td>IP address</td><td id="ip"><%= deviceBean.getIPAddress() %></td></tr>
<tr><td>System type</td><td><%= deviceBean.getSystemType() %></td></tr>
<tr><td>Serial number</td><td><%= deviceBean.getSerialNumber() %></td></tr>
<tr><td>Server role</td><td><%= deviceBean.getServerRole() %></td></tr>
<tr><td>Status</td><td><img src="<%= deviceBean.getOverallStatus() %>"></td></tr>
<tr><td>Software status</td><td><% if (deviceBean.getSWStatus().length() > 0) { %><a href="<%= deviceBean.getSWStatusUrl() %>"><img src="<%= deviceBean.getSWStatus() %>"></a><% } %></td></tr>
<tr><td>Home page</td><td><a href="<%= deviceBean.getHomePageUrl() %>"><%= deviceBean.getHomePageUrl() %></a></td></tr>
</table>
<% } %>
</body></html>
