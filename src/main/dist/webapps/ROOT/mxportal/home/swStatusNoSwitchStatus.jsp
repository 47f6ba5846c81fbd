<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Software Status</title></head><body><p>No software status is available for the switch.</p></body></html>
