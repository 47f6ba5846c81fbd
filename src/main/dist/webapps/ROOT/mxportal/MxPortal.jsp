<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="portalBeans.jspf" %>
<html><head><title>Portal</title>
<script>
// MxPortalCmd.jsp, in the hidden frame, calls these when a command changed only one side
function p_MxPortalRefreshSide(i) {
    var r = new XMLHttpRequest();
    r.open('GET', 'MxPortalPanel.jsp?panel=' + i, false);
    r.send(null);
    document.getElementById('MxPortalPanel' + i).innerHTML = r.responseText;
}
function p_MxPortalRefreshLeftSide() { p_MxPortalRefreshSide(0); }
function p_MxPortalRefreshRightSide() { p_MxPortalRefreshSide(1); }
</script></head>
<body>
<div id="user">User: <%= com.hp.mx.utilities.InvalidCharCheck.transformHTML(String.valueOf(loginBean.getUser())) %></div>
<% portalBean.dumpHtml(loginBean, request, response, out); %>
</body></html>
