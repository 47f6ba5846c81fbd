<%@ page contentType="text/html; charset=UTF-8" import="com.hp.mx.html.core.MxHtmlUtil" %>
<html><head><title><%= MxHtmlUtil.encodeHtmlEntities(request.getParameter("title")) %></title></head>
<frameset rows="*"><frame src="<%= MxHtmlUtil.encodeHtmlEntities(request.getParameter("url")) %>"></frameset></html>
