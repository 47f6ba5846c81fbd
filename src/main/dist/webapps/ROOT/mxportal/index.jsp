<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<% loginBean.login(request); response.sendRedirect("MxPortal.jsp"); %>
