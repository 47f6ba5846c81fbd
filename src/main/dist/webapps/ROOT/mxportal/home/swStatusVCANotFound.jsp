<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Software Status</title></head><body><p>The version control agent was not found on the system.</p></body></html>
