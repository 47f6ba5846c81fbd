<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Log in</title></head>
<body>
<% if (request.getParameter("error") != null) { %><p id="error">The user name or password is not valid.</p><% } %>
<%-- the realm takes the password as "<address>;<password>" --%>
<form method="post" action="j_security_check" onsubmit="this.j_password.value = this.addr.value + ';' + this.pw.value;">
<input type="hidden" name="addr" value="<%= request.getRemoteAddr() %>">
<input type="hidden" name="j_password">
User name: <input type="text" name="j_username"><br>
Password: <input type="password" name="pw"><br>
<input type="submit" value="Log in">
</form>
</body></html>
