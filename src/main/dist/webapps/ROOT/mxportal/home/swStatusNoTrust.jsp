<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Software Status</title></head><body><p>The system does not trust this server.</p></body></html>
