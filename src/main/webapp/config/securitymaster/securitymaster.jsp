<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.securityMasterBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<c:if test="${b.status != 0}"><p><c:out value="${b.statusString}"/></p></c:if>
<form method="post" action="${b.formAction}">
  <table>
    <tr><td>New SMF password</td><td><input type="password" name="securityMasterBean.newPassword"></td></tr>
    <tr><td>Confirm password</td><td><input type="password" name="securityMasterBean.confirmPassword"></td></tr>
  </table>
  <input type="submit" name="securityMasterBean.action" value="Update Password">
  <input type="submit" name="securityMasterBean.action" value="Menu">
  <input type="submit" name="securityMasterBean.action" value="Logout">
</form>
</body>
</html>
