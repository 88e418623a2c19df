<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Error</title></head>
<body>
<h2>An error occurred</h2>
<p><c:out value="${requestScope.errorMessage}"/></p>
<p><a href="/aldavio/config/">Back to the menu</a></p>
</body>
</html>
