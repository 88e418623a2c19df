<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.contentDeliveryBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p>Database user: <c:out value="${b.databaseUser}"/></p>
<form method="post" action="${b.formAction}">
  <input type="submit" name="contentDeliveryBean.action" value="Home">
  <input type="submit" name="contentDeliveryBean.action" value="Logout">
</form>
<ul>
</ul>
<c:if test="${not empty b.showPage}">
  <iframe name="page" src="${pageContext.request.contextPath}${b.showPage}" width="100%" height="700"></iframe>
</c:if>
</body>
</html>
