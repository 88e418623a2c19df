<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.SMFDataObjectSpecialOpsBean}"/>
<html>
<head><title>Security Master File: Log In</title></head>
<body>
<h2>Log in to schema <c:out value="${b.schemaName}"/></h2>
<c:if test="${b.status == 12}"><p><c:out value="${b.statusString}"/></p></c:if>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="login">
  User name <input type="text" name="db_user_name" value="<c:out value='${b.schemaName}'/>">
  Password <input type="password" name="db_password">
  <input type="submit" value="Log In">
</form>
<p><a href="/aldavio/config/smf/">Back</a></p>
</body>
</html>
