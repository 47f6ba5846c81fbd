<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Log in</title>
<%-- the testApplet below calls this once the browser's Java has started it --%>
<script type="text/javascript">function showLogonScreen() { document.getElementById("logon").style.display = ""; document.forms[0].j_username.focus(); }</script>
</head>
<body>
<% if (request.getParameter("error") != null) { %><p id="error">The user name or password is not valid.</p><% } %>
<%-- the realm takes the password as "<address>;<password>" --%>
<form id="logon" method="post" action="j_security_check" onsubmit="this.j_password.value = this.addr.value + ';' + this.pw.value;">
<input type="hidden" name="addr" value="<%= request.getRemoteAddr() %>">
<input type="hidden" name="j_password">
User name: <input type="text" name="j_username"><br>
Password: <input type="password" name="pw"><br>
<input type="submit" value="Log in">
</form>
<applet code="com.hp.mx.portal.applet.baseapplet.testApplet.class" codebase="/ui/classes/" width="1" height="1"></applet>
</body></html>
