<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.core.alertmanager.AlertObject, com.hp.mx.core.alertmanager.UndefinedAlertException, com.hp.mx.core.controllers.AlertController, com.hp.mx.portal.alerts.handlers.GenericNoticeHandler" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<% loginBean.login(request); %>
<html><head><title>Event Details</title></head><body>
<%
    AlertObject alert;
    try {
        alert = AlertController.getDefaultController().getAlert(Integer.parseInt(request.getParameter("alertId")));
    } catch (UndefinedAlertException | NumberFormatException e) {
        out.println("<p id=\"error\">No alert has the id " + com.hp.mx.utilities.InvalidCharCheck.transformHTML(String.valueOf(request.getParameter("alertId"))) + ".</p></body></html>");
        return;
    }
    alert.getAlertTypeObj().getHandlerClass().getHTML(alert, out, loginBean.getLocale(), loginBean.getTimeZone(),
        loginBean.getMxUser(), GenericNoticeHandler.HTML_MSG_BROWSER_LINKS);
%>
<form method="post" action="deleteAlerts.jsp"><input type="hidden" name="alertId" value="<%= alert.getAlertId() %>"><input type="submit" value="Delete"></form>
</body></html>
