<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.core.nodemanager.*, com.hp.mx.core.objectmodel.*, com.hp.mx.portal.bpv.*" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<% loginBean.login(request); %>
<html><head><title>Rack View</title></head><body>
<%
    MxNode node;
    try {
        node = loginBean.getNodeCtlr().getNode(new MxObjectID(new MxGUID(request.getParameter("target"))), false);
    } catch (MxUndefinedNodeException | MxInvalidGUIDError e) {
        out.println("<p id=\"error\">" + com.hp.mx.utilities.InvalidCharCheck.transformHTML(String.valueOf(e.getMessage())) + "</p></body></html>");
        return;
    }
    if ("Rack".equals(node.getDeviceType())) {
        new MxBPVRack(node, loginBean, loginBean.getSelectionBean()).render(out);
    } else {
        MxBPVRack.renderRackStart(out);
        MxBPVServerEnclosure.create(node, null, loginBean, loginBean.getSelectionBean()).render(out);
        MxBPVRack.renderRackEnd(out);
    }
%>
</body></html>
