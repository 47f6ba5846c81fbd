<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.core.jobmanager.MxJobIDUtil, com.hp.mx.portal.taskandjob.MxTaskAndJob" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="taskAndJob" class="com.hp.mx.portal.taskandjob.MxTaskAndJob" scope="session"/>
<%! /** The selected job's ID in the full form the job list keeps, or "" when no job is selected. */
    static String selectedJob(MxTaskAndJob taskAndJob) {
        return taskAndJob.getSelectedJobID() == null ? "" : MxJobIDUtil.getFullJobID(taskAndJob.getSelectedJobID());
    } %>
<%
    loginBean.login(request);
    if (!taskAndJob.isTaskListShowing() && taskAndJob.getJobsTableController().checkUrlForControllerMessages(request)) {
        taskAndJob.selectJob();
    } else {
        taskAndJob.initializeAllJobs(loginBean, request.getParameter("job"));
        taskAndJob.selectJob();
    }
    // the action asked for acts on the job it names, only while that job is listed
    String action = request.getParameter("action");
    boolean named = selectedJob(taskAndJob).equals(request.getParameter("job"));
    if ("stop".equals(action) && named) taskAndJob.stopJob(false);
    if ("kill".equals(action) && named) taskAndJob.stopJob(true);
    if ("delete".equals(action) && named) taskAndJob.deleteJob();
%>
<html><head><title>All Jobs</title></head><body>
<h3>All Jobs (<%= taskAndJob.getNumJobs() %> of <%= taskAndJob.getTotalNumJobs() %>)</h3>
<% if (taskAndJob.getMessages().hasMessage()) { %>
<p id="message" class="message<%= taskAndJob.getMessages().getMessageType() %>"><%= taskAndJob.getMessages().getMessage() %></p>
<% taskAndJob.getMessages().clear(); } %>
<% taskAndJob.getJobsTableController().dumpHtml(out); %>
<p><a href="allJobs.jsp?action=stop&job=<%= selectedJob(taskAndJob) %>">Stop</a> <a href="allJobs.jsp?action=kill&job=<%= selectedJob(taskAndJob) %>">Kill</a>
   <a href="allJobs.jsp?action=delete&job=<%= selectedJob(taskAndJob) %>">Delete the selected job</a></p>
<h4>Selected job</h4>
<% taskAndJob.dumpJobFormatter(out); %>
</body></html>
