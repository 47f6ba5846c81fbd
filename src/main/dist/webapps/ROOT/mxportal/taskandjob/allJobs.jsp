<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="taskAndJob" class="com.hp.mx.portal.taskandjob.MxTaskAndJob" scope="session"/>
<%
    loginBean.login(request);
    if (!taskAndJob.isTaskListShowing() && taskAndJob.getJobsTableController().checkUrlForControllerMessages(request)) {
        taskAndJob.selectJob();
    } else {
        taskAndJob.initializeAllJobs(loginBean, request.getParameter("job"));
        taskAndJob.selectJob();
    }
    String action = request.getParameter("action");
    if ("stop".equals(action)) taskAndJob.stopJob(false);
    if ("kill".equals(action)) taskAndJob.stopJob(true);
    if ("delete".equals(action)) taskAndJob.deleteJob();
%>
<html><head><title>All Jobs</title></head><body>
<h3>All Jobs (<%= taskAndJob.getNumJobs() %> of <%= taskAndJob.getTotalNumJobs() %>)</h3>
<% if (taskAndJob.getMessages().hasMessage()) { %>
<p id="message" class="message<%= taskAndJob.getMessages().getMessageType() %>"><%= taskAndJob.getMessages().getMessage() %></p>
<% taskAndJob.getMessages().clear(); } %>
<% taskAndJob.getJobsTableController().dumpHtml(out); %>
<p><a href="allJobs.jsp?action=stop">Stop</a> <a href="allJobs.jsp?action=kill">Kill</a>
   <a href="allJobs.jsp?action=delete">Delete the selected job</a></p>
<h4>Selected job</h4>
<% taskAndJob.dumpJobFormatter(out); %>
</body></html>
