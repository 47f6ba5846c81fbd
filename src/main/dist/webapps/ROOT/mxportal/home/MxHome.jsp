<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.core.toolmanager.*, com.hp.mx.portal.core.MxObjList, com.hp.mx.portal.ui.MxPortalRender, com.hp.mx.utilities.InvalidCharCheck, java.net.URLEncoder, java.util.Iterator" %>
<%-- The home page: the portal's pages, and the tools the user may run, each started on the systems selected in
     the workspace: a web-launch tool in the workspace, any other (?run=<tool>) through the task wizard, which also
     saves it as a scheduled task (?schedule=yes&run=<tool>). --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<%
    loginBean.login(request);
    if (request.getParameter("run") != null) {
        StringBuffer url = new StringBuffer(request.getParameter("schedule") != null ? "/mxportal/taskandjob/scheduleTask.jsp?toolGUID=" : "/mxportal/taskandjob/executeTask.jsp?toolGUID=").append(URLEncoder.encode(request.getParameter("run"), "UTF-8"));
        MxObjList nodes = loginBean.getSelectionBean().getNodes();
        for (int i = 0; i < nodes.size(); i++) url.append("&node=").append(URLEncoder.encode(nodes.get(i).getName().toString(), "UTF-8"));
        response.sendRedirect(url.toString());
        return;
    }
%>
<html><head><title>Home</title></head><body>
<ul>
<li><a href="/mxportal/taskandjob/allTasks.jsp">All tasks</a></li>
<li><a href="/mxportal/taskandjob/allJobs.jsp">All jobs</a></li>
<li><a href="/mxportal/discovery/manualDiscovery.jsp">Add a system</a></li>
<li><a href="/mxportal/help/about.jsp">About</a></li>
</ul>
<h4>Tools (on the selected systems)</h4>
<ul id="tools">
<% for (Iterator i = loginBean.getToolCtlr().getToolsForSessionUserAndNodes(null).iterator(); i.hasNext();) {
       MxTool tool = (MxTool) i.next(); %>
<li><a <%= tool instanceof MxWebLaunchTool ? "target=\"" + MxPortalRender.HIDDEN_FRAME + "\" href=\"/mxportal/MxPortalCmd.jsp?cmd=start&amp;winAction=reset&amp;actionId=" : "href=\"MxHome.jsp?run=" %><%= tool.getGUID() %>"><%= InvalidCharCheck.transformHTML(tool.getNameString()) %></a><%= tool instanceof MxWebLaunchTool ? "" : " <a href=\"MxHome.jsp?schedule=yes&amp;run=" + tool.getGUID() + "\">(schedule)</a>" %></li>
<% } %>
</ul>
</body></html>
