<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.environmentBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<c:if test="${b.status == 1}"><p><b>Error: <c:out value="${b.statusString}"/></b></p></c:if>
<c:if test="${b.status == 2}"><p><c:out value="${b.statusString}"/></p></c:if>
<form method="post" action="${b.formAction}">
<table>
<c:forEach var="p" items="${b.properties}">
  <tr><td><c:out value="${p.key}"/></td>
  <td><input type="text" size="60" name="environmentBean.properties.<c:out value="${p.key}"/>" value="<c:out value="${p.value}"/>"></td></tr>
</c:forEach>
</table>
<input type="submit" name="environmentBean.action" value="Update">
<input type="submit" name="environmentBean.action" value="Revert">
</form>
</body>
</html>
