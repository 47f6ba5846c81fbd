<%@ page contentType="text/html; charset=UTF-8" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="jobTargets" class="com.hp.mx.core.jobmanager.MxDefaultJobFormatter" scope="session"/>
<%
    loginBean.login(request);
    if (request.getParameter("tab") != null) jobTargets.selectTab(request.getParameter("tab"));
%>
<html><head><title><%= jobTargets.getSelectedTargetName() %></title></head><body>
<p><%= jobTargets.getSelectedTargetName() %>: <%= jobTargets.getSelectedTargetStatus() %>,
   exit code <%= jobTargets.getSelectedTargetExitCode() %></p>
<p><a href="targetResults.jsp?tab=STDOUT">Output</a> <a href="targetResults.jsp?tab=STDERR">Errors</a>
   <a href="targetResults.jsp?tab=FILESCOPIED">Files copied</a></p>
<pre><% jobTargets.dumpSelectedOutput(out); %></pre>
</body></html>
