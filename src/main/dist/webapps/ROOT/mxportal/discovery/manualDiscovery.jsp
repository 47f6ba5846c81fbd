<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator" %>
<jsp:useBean id="loginBean" class="com.hp.mx.portal.ui.MxLoginBean" scope="session"/>
<jsp:useBean id="discoveryBean" class="com.hp.mx.portal.discovery.ManualDiscoveryBean" scope="request"/>
<jsp:setProperty name="discoveryBean" property="*"/>
<% loginBean.login(request);
   discoveryBean.initialize(loginBean);
   boolean added = "POST".equals(request.getMethod()) && discoveryBean.addSystem(); %>
<html><head><title>Add a System</title></head><body>
<% if (added) { %><p id="added">The system was added.</p><% } %>
<% for (Iterator i = discoveryBean.getErrorMessages().iterator(); i.hasNext();) { %>
<p class="error"><%= discoveryBean.htmlSafe((String) i.next()) %></p>
<% } %>
<form method="post" action="manualDiscovery.jsp">
<input type="radio" name="ipOrName" value="name" <%= "ip".equals(discoveryBean.getIpOrName()) ? "" : "checked" %>> System name:
<input name="sysName" value="<%= discoveryBean.getSysName() %>"><br>
<input type="radio" name="ipOrName" value="ip" <%= "ip".equals(discoveryBean.getIpOrName()) ? "checked" : "" %>> IP address:
<input name="sysIp" value="<%= discoveryBean.getSysIp() %>"><br>
System type: <select name="productType"><% discoveryBean.displaySystemTypeTags(out); %></select><br>
System subtype: <select name="productSubType"><% discoveryBean.displaySystemSubTypeTags(out); %></select><br>
Model: <input name="productModel" value="<%= discoveryBean.getProductModel() %>"><br>
<input type="hidden" name="wbemUserDefaultOrCustom" value="default">
<input type="hidden" name="wbemPwdDefaultOrCustom" value="default">
<input type="hidden" name="snmpTimeoutDefaultOrCustom" value="default">
<input type="hidden" name="snmpRetriesDefaultOrCustom" value="default">
<input type="hidden" name="snmpReadStringDefaultOrCustom" value="default">
<input type="hidden" name="snmpWriteStringDefaultOrCustom" value="default">
<input type="submit" value="Add System">
</form>
</body></html>
