<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="jobTargets" class="com.hp.mx.core.jobmanager.MxDefaultJobFormatter" scope="session"/>
<%
    loginBean.login(request);
    if (request.getParameter("jobID") != null) {
        if (!jobTargets.initialize(request.getParameter("jobID"), loginBean.getLocale(), loginBean.getTimeZone(),
                                   loginBean.getMxUser(), request.getParameter("msgType"))) { %>
<html><head><title>Job</title></head><body><p id="error">No job has the id <%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(request.getParameter("jobID")) %>.</p></body></html>
<%          return;
        }
    } else {
        jobTargets.getJobTargetTableController().checkUrlForControllerMessages(request);
    }
    jobTargets.selectTarget();
%>
<html><head><title>Job <%= jobTargets.getJobID() %></title></head><body>
<p><%= jobTargets.getTaskSummary() %></p>
<% jobTargets.getJobTargetTableController().dumpHtml(out); %>
<iframe name="results" style="width:100%; height:400" frameborder="0" src="targetResults.jsp?tab=STDOUT"></iframe>
</body></html>
