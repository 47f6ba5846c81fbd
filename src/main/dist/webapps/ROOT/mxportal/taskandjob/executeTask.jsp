<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.portal.taskandjob.*, com.hp.mx.html.core.MxHtmlUtil, com.hp.mx.utilities.InvalidCharCheck" %>
<%-- Runs a tool now on the systems named: ?toolGUID=<tool>&node=<name>[&node=...][&param=...]. A tool with a
     parameter page (client attribute custom-page-1) goes there first; that page hands the task its
     parameters and comes back here, without toolGUID, to run it. --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="actionList" class="com.hp.mx.portal.core.MxActionList" scope="session"/>
<jsp:useBean id="taskAndJob" class="com.hp.mx.portal.taskandjob.MxTaskAndJob" scope="session"/>
<jsp:useBean id="taskWizard" class="com.hp.mx.portal.taskandjob.MxTaskWizard" scope="session"/>
<%
    loginBean.login(request);
    actionList.setLoginBean(loginBean);
    taskWizard.setTaskAndJobBean(taskAndJob);
    int rc = MxTaskWizard.GENERIC_ERROR;
    if (request.getParameter("toolGUID") == null && taskWizard.getTaskUserParameters() != null) {
        rc = MxTaskWizard.NO_SAVE_ERROR;
    } else if (taskWizard.initializeNewTask(loginBean, actionList, loginBean.getSelectionBean(), request.getParameter("toolGUID"))) {
        String[] nodes = request.getParameterValues("node");
        loginBean.getSelectionBean().clear();
        try {
            for (int i = 0; nodes != null && i < nodes.length; i++) {
                loginBean.getSelectionBean().addNode(loginBean.getNodeCtlr().getNodeByNodeOrHostName(nodes[i], false));
            }
        } catch (com.hp.mx.core.nodemanager.MxUndefinedNodeException | com.hp.mx.core.nodemanager.MxInvalidNodeNameException e) { %>
<html><head><title>Run Tool</title></head><body><p id="error"><%= InvalidCharCheck.transformHTML(String.valueOf(e.getMessage())) %></p></body></html>
<%          return;
        }
        taskWizard.initTargetSelection(loginBean.getSelectionBean(), loginBean, true, MxTaskWizard.NO_MAX_TARGETS);
        rc = taskWizard.saveSelectedNodes();
        if (rc == MxTaskWizard.NO_SAVE_ERROR && taskWizard.getCustomParamPage() != null) {
            response.sendRedirect(taskWizard.getCustomParamPage());
            return;
        }
    }
    if (rc == MxTaskWizard.NO_SAVE_ERROR) {
        MxTaskScheduleParams schedule = new MxTaskScheduleParams(loginBean);
        schedule.setTaskName(taskWizard.getToolName() + " " + System.currentTimeMillis());
        schedule.setRunNow(true);
        String[] params = request.getParameterValues("param");
        if (params != null) schedule.setMxParameterStrings(params);
        rc = taskWizard.executeTask(schedule);
        taskWizard.setTaskUserParameters(null);
    }
%>
<html><head><title>Run Tool</title></head><body>
<% if (rc == MxTaskWizard.NO_SAVE_ERROR) { %>
<p id="job">Job <%= MxHtmlUtil.encodeHtmlEntities(taskWizard.getNewJobID()) %> started.</p>
<script language="JavaScript"><%= taskWizard.getWebLaunchScriptToLaunch() %></script>
<% } else { %>
<p id="error">The tool could not be run (<%= rc %>). <%= taskWizard.getException() %></p>
<% taskAndJob.getMessages().clear(); } %>
</body></html>
