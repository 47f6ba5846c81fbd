<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="jobTargets" class="com.hp.mx.core.jobmanager.MxDefaultJobFormatter" scope="session"/>
<%
    loginBean.login(request);
    // the job list embeds this page with the job it shows (jobID, msgType, init=1): load that job first
    if (request.getParameter("jobID") != null) {
        if (!jobTargets.initialize(request.getParameter("jobID"), loginBean.getLocale(), loginBean.getTimeZone(),
                                   loginBean.getMxUser(), request.getParameter("msgType"))) { %>
<html><head><title>Job</title></head><body><p id="error">No job has the id <%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(request.getParameter("jobID")) %>.</p></body></html>
<%          return;
        }
        jobTargets.selectTarget();
    }
    if (request.getParameter("tab") != null) jobTargets.selectTab(request.getParameter("tab"));
%>
<html><head><title><%= jobTargets.getSelectedTargetName() %></title></head><body>
<p><%= jobTargets.getSelectedTargetName() %>: <%= jobTargets.getSelectedTargetStatus() %>,
   exit code <%= jobTargets.getSelectedTargetExitCode() %></p>
<p><a href="targetResults.jsp?tab=STDOUT">Output</a> <a href="targetResults.jsp?tab=STDERR">Errors</a>
   <a href="targetResults.jsp?tab=FILESCOPIED">Files copied</a></p>
<pre><% jobTargets.dumpSelectedOutput(out); %></pre>
</body></html>
