<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays, java.util.Vector, java.util.concurrent.ArrayBlockingQueue, java.util.concurrent.BlockingQueue, java.util.concurrent.TimeUnit, com.hp.mx.core.automation.*, com.hp.mx.portal.applet.utilities.XeJspUtil" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<% loginBean.login(request); %>
<html><head><title>Delete Events</title></head><body>
<%
    // the event list's delete request: [function 2, count, alert ids, view model id]; the reply holds the error code, if any
    String[] ids = request.getParameterValues("alertId");
    Integer[] alertIds = new Integer[ids.length];
    for (int i = 0; i < ids.length; i++) alertIds[i] = Integer.valueOf(ids[i].trim());
    NetAutomationEventRequest deleteRequest = new NetAutomationEventRequest(this, "compaq.DeleteEventList",
        new Vector(Arrays.asList(new Object[] { Integer.valueOf(2), Integer.valueOf(alertIds.length), alertIds, Integer.valueOf(0) })));
    deleteRequest.setSession(((XeJspUtil) session.getAttribute(XeJspUtil.SESSION_ATTRIBUTE)).getUserSession());
    BlockingQueue replies = new ArrayBlockingQueue(1);
    AutomationListener sink = e -> { if (((NetAutomationEventReply) e).getRequest() == deleteRequest) replies.offer(e); };
    InterconnectEngine.maEngine.addEventSink(sink, "compaq.DeleteEventListResponse");
    AutomationEvent reply;
    try {
        InterconnectEngine.maEngine.fireEvent(deleteRequest);
        reply = (AutomationEvent) replies.poll(60, TimeUnit.SECONDS);
    } finally {
        InterconnectEngine.maEngine.removeEventSink(sink, "compaq.DeleteEventListResponse");
    }
    Vector errors = reply == null ? null : (Vector) reply.getData();
%>
<p id="result"><%= errors == null ? "No answer to the delete request." : errors.isEmpty() ? "The events were deleted."
    : "The events could not all be deleted (error " + errors.get(0) + ")." %></p>
</body></html>
