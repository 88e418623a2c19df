<%@ page contentType="text/html" %>
<html>
<head><title>Download / Delete Properties</title></head>
<body>
<h2>Download / Delete Properties</h2>
${sessionScope.deletemessage}
<p><a href="/aldavio/config/download_properties/">Back</a></p>
</body>
</html>
