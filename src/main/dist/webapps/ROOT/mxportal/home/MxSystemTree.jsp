<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.core.querymanager.criteria.*, com.hp.mx.html.core.MxDefaultTag, com.hp.mx.portal.core.*, java.util.Enumeration, javax.swing.tree.*" %>
<%-- The workspace's system tree: the systems grouped by type as the device name criteria groups them;
     selecting systems makes them the selections the workspace starts tools on. --%>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="systemTree" class="com.hp.mx.html.tree.MxTreeController" scope="session"/>
<jsp:useBean id="systemTreeView" class="com.hp.mx.html.tree.MxTreeView" scope="session"/>
<jsp:useBean id="systemTreeSelection" class="javax.swing.tree.DefaultTreeSelectionModel" scope="session"/>
<%
    loginBean.login(request);
    if (systemTree.isFirstTime()) {
        systemTreeView.setId("systems");
        systemTreeView.setUrlHandler("MxSystemTree.jsp");
        systemTree.setTreeView(systemTreeView);
        systemTree.setLocale(loginBean.getLocale());
        systemTree.setExpansionModel(new com.hp.mx.html.tree.MxTreeExpansionModel());
        systemTree.setSelectionModel(systemTreeSelection);
    }
    MxObjSelections selections = loginBean.getSelectionBean();
    if (systemTree.checkUrlForControllerMessages(request, out)) {
        selections.clearByType(MxObj.NODE);
        TreePath[] paths = systemTreeSelection.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            String name = ((MxDefaultTag) ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject()).getAttr("name");
            selections.addNode(loginBean.getNodeCtlr().getNodeByNodeOrHostName(name, false));
        }
        return;
    }
    DeviceNameDataObject devices = new DeviceNameDataObject();
    devices.setCriteriaValueSelectionTree(loginBean.getLocale());
    DefaultMutableTreeNode root = devices.getCriteriaValueSelectionTree();
    java.util.List selected = new java.util.ArrayList();
    for (int i = 0; i < selections.getNodes().size(); i++) selected.add(selections.getNodes().get(i).getName().toString());
    java.util.List paths = new java.util.ArrayList();
    for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
        if (node.getUserObject() instanceof DeviceObject) {
            DeviceObject device = (DeviceObject) node.getUserObject();
            MxDefaultTag tag = new MxDefaultTag("node" + device.getDeviceId(), device.getDeviceName(), null);
            tag.setAttr("name", device.getDeviceName());
            tag.setAttr("type", device.getDeviceType());
            node.setUserObject(tag);
            if (selected.contains(device.getDeviceName())) paths.add(new TreePath(node.getPath()));
        } else if (node != root) {
            MxDefaultTag first = (MxDefaultTag) ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject();
            node.setUserObject(new MxDefaultTag("type" + first.getAttr("type"), String.valueOf(node.getUserObject()), null));
        }
    }
    systemTree.setTreeModel(new DefaultTreeModel(root));
    systemTreeSelection.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
%>
<html><head><title>Systems</title><% systemTreeView.dumpHeadContent(out); %></head><body>
<% systemTreeView.dumpExpansionButtons(out); systemTreeView.dumpTree(out); %>
</body></html>
