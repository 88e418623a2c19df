<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.SMFDataObjectSpecialOpsBean}"/>
<html>
<head><title>Security Master File</title></head>
<body>
<h2>Security Master File</h2>
<c:if test="${b.status == 3}"><p><c:out value="${b.statusString}"/></p></c:if>
<c:if test="${not empty requestScope.importResult}"><p>${requestScope.importResult}</p></c:if>
<p><a href="/aldavio/config/smf/">Back</a></p>
</body>
</html>
