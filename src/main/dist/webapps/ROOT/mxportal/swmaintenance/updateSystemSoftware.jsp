<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, javax.swing.tree.*, com.hp.mx.core.controllers.VCRepositoryController, com.hp.mx.core.daemon.MxCoreTransaction, com.hp.mx.core.nodemanager.MxNode, com.hp.mx.html.core.MxHtmlUtil, com.hp.mx.utilities.InvalidCharCheck" %>
<%-- The parameter step of a software deployment task: the components of a repository system
     (?repository=<system>) to install in order, reboot and wake-up, for the systems chosen in the
     task wizard. Posted, the bean's model goes to the task, which executeTask.jsp runs. --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="taskWizard" class="com.hp.mx.portal.taskandjob.MxTaskWizard" scope="session"/>
<jsp:useBean id="swBean" class="com.hp.mx.core.tools.swmaintenance.UpdateSystemSoftwareBean" scope="request"/>
<%
    loginBean.login(request);
    swBean.initialize(loginBean, null);
    String repository = request.getParameter("repository") == null ? "" : request.getParameter("repository");
    String error = null;
    DefaultMutableTreeNode root = null;
    if (repository.length() > 0) {
        try {
            MxNode repo = loginBean.getNodeCtlr().getNodeByNodeOrHostName(repository, false);
            root = VCRepositoryController.getDefaultController().getRepositoryDataForUser(
                new MxCoreTransaction(loginBean.getMxUser().getObjectID()), repo, false, 0, null).getRoot();
        }
        catch (Exception e) {
            error = "The repository " + repository + " could not be read: " + e.getMessage();
        }
    }
    if ("POST".equals(request.getMethod()) && error == null) {
        String[] chosen = request.getParameterValues("component");
        DefaultTreeSelectionModel selection = new DefaultTreeSelectionModel();
        for (int i = 0; root != null && chosen != null && i < chosen.length; i++) {
            TreePath path = MxHtmlUtil.getPathFromId(new DefaultTreeModel(root), chosen[i]);
            if (path != null) selection.addSelectionPath(path);
        }
        if (selection.getSelectionCount() > 0) swBean.processPost(request, repository, selection);
        swBean.setReboot(request.getParameter("reboot") != null);
        swBean.setWakeUp(request.getParameter("wakeUp") != null);
        if (swBean.getNumComponents() == 0) error = "Choose a repository and one or more of its components.";
        else {
            taskWizard.setTaskUserParameters(swBean.getTaskUserParameters()); %>
<jsp:forward page="/mxportal/taskandjob/executeTask.jsp"/>
<%      }
    }
%>
<html><head><title>Software Deployment</title></head><body>
<% if (error != null) { %><p id="error"><%= InvalidCharCheck.transformHTML(error) %></p><% } %>
<p>Systems: <% for (int i = 0; i < taskWizard.getNumNodesSelected(); i++) { %><%= i > 0 ? ", " : "" %><%= InvalidCharCheck.transformHTML(String.valueOf(taskWizard.getNodeHostName(i))) %><% } %></p>
<form method="get" action="updateSystemSoftware.jsp">
Repository: <input name="repository" value="<%= InvalidCharCheck.transformHTML(repository) %>"> <input type="submit" value="Show components">
</form>
<form method="post" action="updateSystemSoftware.jsp">
<input type="hidden" name="repository" value="<%= InvalidCharCheck.transformHTML(repository) %>">
<input type="hidden" name="treeItemSelected" value="true">
<% for (Enumeration e = root == null ? null : root.preorderEnumeration(); e != null && e.hasMoreElements();) {
       DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
       if (node.isLeaf() && node.getLevel() == 3) { %>
<input type="checkbox" name="component" value="<%= InvalidCharCheck.transformHTML(MxHtmlUtil.convertTreeNode(node).getAttr("id")) %>">
<%= InvalidCharCheck.transformHTML(node.getParent().toString()) %> <%= InvalidCharCheck.transformHTML(node.toString()) %><br>
<%     } else if (node.getLevel() == 1) { %><h4><%= InvalidCharCheck.transformHTML(node.toString()) %></h4><% }
   } %>
<p><input type="checkbox" name="reboot"> Reboot the systems when needed
<input type="checkbox" name="wakeUp"> Wake systems that do not answer</p>
<p><input type="submit" value="Deploy"></p>
</form>
</body></html>
