<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="portalBeans.jspf" %>
<html><head><title>Portal</title></head>
<body>
<div id="user">User: <%= com.hp.mx.html.core.MxHtmlUtil.encodeHtmlEntities(loginBean.getUser()) %></div>
<% portalBean.dumpHtml(loginBean, request, response, out); %>
</body></html>
