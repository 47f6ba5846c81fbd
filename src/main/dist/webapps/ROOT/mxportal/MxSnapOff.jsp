<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.utilities.InvalidCharCheck" %>
<html><head><title><%= InvalidCharCheck.transformHTML(String.valueOf(request.getParameter("title"))) %></title></head>
<frameset rows="*"><frame src="<%= InvalidCharCheck.transformHTML(String.valueOf(request.getParameter("url"))) %>"></frameset></html>
