<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, java.nio.file.*, com.hp.mx.core.nodemanager.Device, com.hp.mx.core.tools.comparison.*, com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations, com.hp.mx.core.tools.datacollection.persistencelayer.databean.NodeSnapshot, com.hp.mx.utilities.InvalidCharCheck" %>
<%-- Compares collected snapshots of systems: ?devKey=<key>[&devKey=...] lists their snapshots; the posted
     snapshot=<key>:<snapshot id> values (two or more, the first the baseline) and category=<data table>
     values run the difference report, whose file the page shows. --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<%
    loginBean.login(request);
    String[] keys = request.getParameterValues("devKey");
    Map snapshots = new LinkedHashMap();
    for (int i = 0; keys != null && i < keys.length; i++) {
        Device dev;
        try {
            dev = Device.getDeviceById(Integer.valueOf(keys[i]));
        } catch (NumberFormatException e) { %>
<html><head><title>Snapshot Comparison</title></head><body><p id="error">No system has the key <%= InvalidCharCheck.transformHTML(keys[i]) %>.</p></body></html>
<%          return;
        }
        if (dev == null) continue;
        NodeSnapshot node = new NodeSnapshot();
        node.setNodeID(new Long(dev.getDeviceDbKey()));
        Object[] rows = new DataOperations().read(node);
        for (int j = 0; j < rows.length; j++) {
            NodeSnapshot s = (NodeSnapshot) rows[j];
            long time = s.getCollectionDateTime() == null ? 0 : s.getCollectionDateTime().longValue();
            snapshots.put(s.getNodeID() + ":" + s.getSnapshotID(), new MxNodeSnapshot(dev.getDeviceName(),
                s.getNodeID().longValue(), s.getSnapshotID().longValue(), time, ""));
        }
    }
    String report = null, error = null;
    int sessionID = Math.abs((int) loginBean.getMxSessionManager().nextTransaction().getSessionID());
    if ("POST".equals(request.getMethod())) {
        String[] chosen = request.getParameterValues("snapshot");
        String[] categories = request.getParameterValues("category");
        MxDiffReportParams params = new MxDiffReportParams();
        for (int i = 0; chosen != null && i < chosen.length; i++)
            if (snapshots.get(chosen[i]) != null) params.getSnapshots().add(snapshots.get(chosen[i]));
        if (params.getSnapshots().size() < 2 || categories == null)
            error = "Choose two or more snapshots and a category.";
        else {
            params.setCategories(new Vector(Arrays.asList(categories)));
            params.setLocale(loginBean.getLocale());
            new MxDiffReport(params).run(sessionID);
            report = new String(Files.readAllBytes(Paths.get(MxDiffReportOutputEngine.getOutputPath(sessionID), "report.txt")), "UTF-8");
        }
    }
%>
<html><head><title>Snapshot Comparison</title></head><body>
<% if (error != null) { %><p id="error"><%= error %></p><% } %>
<% if (report != null) { %>
<p><a href="/mxportal/reports/<%= sessionID %>/report.txt">report.txt</a></p>
<pre id="report"><%= InvalidCharCheck.transformHTML(String.valueOf(report)) %></pre>
<% } %>
<form method="post" action="snapshotComparison.jsp">
<% for (int i = 0; keys != null && i < keys.length; i++) { %><input type="hidden" name="devKey" value="<%= InvalidCharCheck.transformHTML(keys[i]) %>"><% } %>
<h4>Snapshots (the first chosen is the baseline)</h4>
<% for (Iterator i = snapshots.entrySet().iterator(); i.hasNext();) {
       Map.Entry e = (Map.Entry) i.next();
       MxNodeSnapshot s = (MxNodeSnapshot) e.getValue(); %>
<input type="checkbox" name="snapshot" value="<%= e.getKey() %>"> <%= InvalidCharCheck.transformHTML(String.valueOf(s.getNodeName())) %>
<%= new Date(s.getCollectionDateTime()) %> (<%= s.getSnapshotID() %>)<br>
<% } %>
<h4>Categories</h4>
<% String[] tables = { "CIM_ComputerSystem", "CIM_OperatingSystem", "CIM_Processor", "CIM_PhysicalMemory", "CIM_LogicalDisk",
       "CIM_NetworkAdapter", "CIM_SoftwareElement" };
   for (int i = 0; i < tables.length; i++) { %>
<input type="checkbox" name="category" value="<%= tables[i] %>"> <%= tables[i] %><br>
<% } %>
<p><input type="submit" value="Compare"></p>
</form>
</body></html>
