<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.portal.taskandjob.*, com.hp.mx.html.core.MxHtmlUtil, com.hp.mx.utilities.InvalidCharCheck" %>
<%-- Saves a task with its schedule: ?toolGUID=<tool>&node=<name>[&node=...] makes a new task of the tool on the
     systems named, ?task=<task> edits that task; the form posts back here (save) the task name, the systems (those
     taken, or the list listID), the schedule and its fields, and the task wizard saves the task. --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="actionList" class="com.hp.mx.portal.core.MxActionList" scope="session"/>
<jsp:useBean id="taskAndJob" class="com.hp.mx.portal.taskandjob.MxTaskAndJob" scope="session"/>
<jsp:useBean id="taskWizard" class="com.hp.mx.portal.taskandjob.MxTaskWizard" scope="session"/>
<%!
    // a form field, null when it was left empty
    static String field(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null || value.trim().length() == 0 ? null : value;
    }
%>
<%
    loginBean.login(request);
    actionList.setLoginBean(loginBean);
    taskWizard.setTaskAndJobBean(taskAndJob);
    boolean ready = true;
    int rc = MxTaskWizard.NO_SAVE_ERROR;
    if (request.getParameter("toolGUID") != null) {
        ready = taskWizard.initializeNewTask(loginBean, actionList, loginBean.getSelectionBean(), request.getParameter("toolGUID"));
        String[] nodes = request.getParameterValues("node");
        loginBean.getSelectionBean().clear();
        try {
            for (int i = 0; ready && nodes != null && i < nodes.length; i++) {
                loginBean.getSelectionBean().addNode(loginBean.getNodeCtlr().getNodeByNodeOrHostName(nodes[i], false));
            }
        } catch (com.hp.mx.core.nodemanager.MxUndefinedNodeException | com.hp.mx.core.nodemanager.MxInvalidNodeNameException e) { %>
<html><head><title>Schedule Task</title></head><body><p id="error"><%= InvalidCharCheck.transformHTML(String.valueOf(e.getMessage())) %></p></body></html>
<%          return;
        }
        if (ready) taskWizard.initTargetSelection(loginBean.getSelectionBean(), loginBean, true, MxTaskWizard.NO_MAX_TARGETS);
        if (ready) rc = taskWizard.saveSelectedNodes();
    } else if (request.getParameter("task") != null) {
        ready = taskWizard.initializeEditTask(loginBean, loginBean.getSelectionBean(), request.getParameter("task"));
        if (ready) taskWizard.saveSelectedNodesFromTask();
        if (ready) rc = taskWizard.saveSelectedNodes();
    } else if (request.getParameter("save") != null) {
        if (field(request, "listID") != null) {
            taskWizard.saveListSelection(true, null, request.getParameter("listID"));
            rc = taskWizard.saveSelectedNodes();
        }
        MxTaskScheduleParams schedule = new MxTaskScheduleParams(loginBean);
        String type = request.getParameter("scheduleType");
        boolean valid = true;
        schedule.setTaskName(String.valueOf(request.getParameter("taskName")));
        schedule.setScheduleType(type);
        try {
            // a run once is the periodical schedule of the dialog's last interval (run only once at)
            schedule.setIntervalType("once".equals(type) ? "5" : field(request, "intervalType"));
            schedule.setInterval(field(request, "interval"));
            schedule.setIntervalDOW(field(request, "intervalDOW"));
            schedule.setIntervalDOM(field(request, "intervalDOM"));
        } catch (NumberFormatException e) {
            valid = false;
        }
        if ("once".equals(type))
            valid &= schedule.setIntervalTime(field(request, "intervalDate"), field(request, "intervalTime"), field(request, "intervalAM"));
        else if (field(request, "intervalTime") != null)
            valid &= schedule.setIntervalTime(field(request, "intervalTime"), field(request, "intervalAM"));
        if (field(request, "runUntilDate") != null)
            valid &= schedule.setRunUntilDateTime(field(request, "runUntilDate"), field(request, "runUntilTime"), field(request, "runUntilAM"));
        if (field(request, "maxRuns") != null)
            valid &= schedule.setMaxRunCount(field(request, "maxRuns"));
        schedule.setFilterName(field(request, "filterName"));
        schedule.setStartWithCMS(request.getParameter("runOnStartup") != null);
        schedule.setRunNow(request.getParameter("runNow") != null);
        schedule.setTaskDisabled(request.getParameter("disableTask") != null);
        if (request.getParameterValues("param") != null) schedule.setMxParameterStrings(request.getParameterValues("param"));
        if (!valid) { %>
<html><head><title>Schedule Task</title></head><body><p id="error">A date, time or number of the schedule is not valid.</p>
<p><a href="javascript:history.back()">Back</a></p></body></html>
<%          return;
        }
        if (rc == MxTaskWizard.NO_SAVE_ERROR) rc = taskWizard.saveTask(schedule);
        if (rc == MxTaskWizard.NO_SAVE_ERROR) { %>
<html><head><title>Schedule Task</title></head><body>
<p id="saved">Task <%= MxHtmlUtil.encodeHtmlEntities(schedule.getTaskName()) %> saved.</p>
<% String job = taskWizard.getNewJobID(); if (job.length() > 0) { %><p id="job">Job <%= MxHtmlUtil.encodeHtmlEntities(job) %> started.</p><% } %>
<p><a href="allTasks.jsp?task=<%= taskWizard.getNewTaskID() %>">All tasks</a></p>
</body></html>
<%          return;
        }
    }
%>
<html><head><title>Schedule Task</title>
<script language="JavaScript">
// shows the fields of the schedule picked (and of its interval), the only ones the form then sends
function show(id, on) {
    var block = document.getElementById(id), fields = block.querySelectorAll('input,select');
    block.style.display = on ? '' : 'none';
    for (var i = 0; i < fields.length; i++) fields[i].disabled = !on;
}
function displayMorePeriodical() {
    var type = document.getElementById('intervalType').value;
    show('days', type == 2); show('weeks', type == 3); show('months', type == 4);
}
function pickSchedule() {
    show('once', document.getElementById('runOnceBtn').checked);
    show('periodical', document.getElementById('runPeriodicallyBtn').checked);
    if (document.getElementById('runPeriodicallyBtn').checked) displayMorePeriodical();
}
</script></head><body>
<% if (taskAndJob.getMessages().hasMessage()) { %>
<p id="message" class="message<%= taskAndJob.getMessages().getMessageType() %>"><%= InvalidCharCheck.transformHTML(taskAndJob.getMessages().getMessage()) %></p>
<% taskAndJob.getMessages().clear(); } %>
<% if (!ready || rc != MxTaskWizard.NO_SAVE_ERROR) { %>
<p id="error">The task could not be saved<%= ready ? " (" + rc + ")." : ". " + taskWizard.getException() %></p>
<% } %>
<% if (ready && !taskWizard.isToolSchedulable()) { %>
<p id="error">The tool <%= MxHtmlUtil.encodeHtmlEntities(taskWizard.getToolName()) %> cannot be scheduled.</p>
<% } else if (ready) { %>
<h3>Schedule Task: <%= MxHtmlUtil.encodeHtmlEntities(taskWizard.getToolName()) %></h3>
<% taskWizard.dumpEditTaskMessage(out); %>
<form method="post" action="scheduleTask.jsp"><input type="hidden" name="save" value="yes">
<p>Task name: <input name="taskName" size="60" value="<%= MxHtmlUtil.encodeHtmlEntities(request.getParameter("save") != null ? String.valueOf(request.getParameter("taskName")) : taskWizard.getUniqueTaskName()) %>"></p>
<p>Systems:</p>
<div><input type="radio" name="listID" value=""<%= taskWizard.isListSelected() ? "" : " checked" %>>
<% if (taskWizard.isListSelected()) { %>The list <%= MxHtmlUtil.encodeHtmlEntities(taskWizard.getListName()) %><% } else {
       for (int i = 0; i < taskWizard.getNumNodesSelected(); i++) { %><%= MxHtmlUtil.encodeHtmlEntities(taskWizard.getNodeHostName(i)) %> <% } } %></div>
<% taskWizard.initializeViewTree(); taskWizard.dumpViewList(out, "device"); %>
<p>Schedule:</p>
<div><input type="radio" name="scheduleType" value="once" id="runOnceBtn" onclick="pickSchedule()"> Once
<span id="once">on <input name="intervalDate" id="runOnceDate" size="10"> at <input name="intervalTime" id="runOnceTime" size="5">
<select name="intervalAM" id="ampmRunOnce"><option>AM</option><option>PM</option></select></span></div>
<div><input type="radio" name="scheduleType" value="periodical" id="runPeriodicallyBtn" onclick="pickSchedule()"> Periodically
<span id="periodical">every <input name="interval" id="interval" size="3">
<select name="intervalType" id="intervalType" onchange="displayMorePeriodical()"><option value="0">minutes</option><option value="1">hours</option>
<option value="2">days</option><option value="3">weeks</option><option value="4">months</option></select>
<span id="days">at <input name="intervalTime" id="timeDays" size="5"> <select name="intervalAM" id="ampmDays"><option>AM</option><option>PM</option></select></span>
<span id="weeks">on <select name="intervalDOW" id="DOW"><option value="1">Sunday</option><option value="2">Monday</option><option value="3">Tuesday</option>
<option value="4">Wednesday</option><option value="5">Thursday</option><option value="6">Friday</option><option value="7">Saturday</option></select>
at <input name="intervalTime" id="timeWeeks" size="5"> <select name="intervalAM" id="ampmWeeks"><option>AM</option><option>PM</option></select></span>
<span id="months">on day <input name="intervalDOM" id="DOM" size="2"> at <input name="intervalTime" id="timeMonths" size="5">
<select name="intervalAM" id="ampmMonths"><option>AM</option><option>PM</option></select></span>
<br><input type="checkbox" id="runUntil"> until (date, time) <input name="runUntilDate" id="runUntilDate" size="10"> <input name="runUntilTime" id="runUntilTime" size="5">
<select name="runUntilAM" id="ampmRunUntil"><option>AM</option><option>PM</option></select>
<br><input type="checkbox" id="maxRun"> at most <input name="maxRuns" id="maxRunValue" size="3"> runs</span></div>
<div><input type="radio" name="scheduleType" value="meetCriteria" id="meetCriteriaBtn" onclick="pickSchedule()"> When a system is added to the list</div>
<div><input type="radio" name="scheduleType" value="notMeetCriteria" id="notMeetCriteriaBtn" onclick="pickSchedule()"> When a system leaves the list</div>
<div><input type="radio" name="scheduleType" value="manual" id="manualBtn" onclick="pickSchedule()"> Manually</div>
<p>Time filter: <input name="filterName" size="30"></p>
<p><input type="checkbox" name="runOnStartup" id="runOnStartup"> Run when the CMS starts
<input type="checkbox" name="runNow" id="runNow"> Run now
<input type="checkbox" name="disableTask" id="disableTask"> Disabled</p>
<p><input type="submit" value="Save"></p>
</form>
<script language="JavaScript"><% taskWizard.dumpSelectedScheduleTypeRadioButton(request, out); taskWizard.dumpCheckBoxSelections(request, out); %></script>
<% } %>
</body></html>
