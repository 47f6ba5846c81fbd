<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="taskAndJob" class="com.hp.mx.portal.taskandjob.MxTaskAndJob" scope="session"/>
<jsp:useBean id="taskWizard" class="com.hp.mx.portal.taskandjob.MxTaskWizard" scope="session"/>
<%
    loginBean.login(request);
    // a sort or select link of the table once a list is loaded (its table has a model), else (re)load the list;
    // then the action asked for on the task it names
    if (taskAndJob.isTaskListShowing() && taskAndJob.getTasksTableController().getSortingModelOrNull() != null
            && taskAndJob.getTasksTableController().checkUrlForControllerMessages(request)) {
        taskAndJob.selectTask();
    } else {
        try {
            taskAndJob.initializeAllTasks(loginBean, request.getParameter("task"));
        } catch (com.hp.mx.core.objectmodel.MxInvalidGUIDError e) { %>
<html><head><title>All Tasks</title></head><body><p id="error"><%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(String.valueOf(e.getMessage())) %></p></body></html>
<%          return;
        }
        taskAndJob.selectTask();
    }
    boolean named = taskAndJob.getSelectedTaskID().equals(request.getParameter("task"));
    if ("delete".equals(request.getParameter("action")) && named) {
        taskAndJob.deleteTask();
    }
    if ("run".equals(request.getParameter("action")) && named) {
        taskAndJob.runTaskNow(taskWizard);
    }
%>
<html><head><title>All Tasks</title></head><body>
<h3>All Tasks (<%= taskAndJob.getNumTasks() %> of <%= taskAndJob.getTotalNumTasks() %>)</h3>
<% if (taskAndJob.getMessages().hasMessage()) { %>
<p id="message" class="message<%= taskAndJob.getMessages().getMessageType() %>"><%= taskAndJob.getMessages().getMessage() %></p>
<% taskAndJob.getMessages().clear(); } %>
<% taskAndJob.getTasksTableController().dumpHtml(out); %>
<p><a href="allTasks.jsp?action=run&task=<%= taskAndJob.getSelectedTaskID() %>">Run the selected task now</a>
<a href="allTasks.jsp?action=delete&task=<%= taskAndJob.getSelectedTaskID() %>">Delete the selected task</a>
<a href="scheduleTask.jsp?task=<%= taskAndJob.getSelectedTaskID() %>">Edit the selected task</a></p>
<h4>Selected task</h4>
<% taskAndJob.dumpTaskResultInfo(out); %>
<h4>Its jobs</h4>
<% taskAndJob.getJobsTableController().dumpHtml(out); %>
</body></html>
