<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Lockdown Status</title></head><body><p>The lockdown status of the system is not available.</p></body></html>
