<%-- The page that JSPDirector.msg, err and displayMsg forward to: the message in its colour. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<div style="background-color: #${msgColor}">${msg}</div>
</body>
</html>
