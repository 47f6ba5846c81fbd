<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Home</title></head><body>
<ul>
<li><a href="/mxportal/taskandjob/allTasks.jsp">All tasks</a></li>
<li><a href="/mxportal/taskandjob/allJobs.jsp">All jobs</a></li>
<li><a href="/mxportal/discovery/manualDiscovery.jsp">Add a system</a></li>
<li><a href="/mxportal/help/about.jsp">About</a></li>
</ul>
</body></html>
