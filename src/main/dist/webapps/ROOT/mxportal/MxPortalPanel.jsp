<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="portalBeans.jspf" %>
<% portalBean.dumpHtmlPanel(Integer.parseInt(request.getParameter("panel")), loginBean, request, response, out); %>
