<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.userBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p id="status" class="status${b.status}">${b.statusString}</p>
<form method="post" action="${pageContext.request.contextPath}/config/user/">
  <select name="user_selection">
    <c:forEach var="id" items="${sessionScope.userIDArray}">
      <option value="<c:out value='${id}'/>" <c:if test="${id == b.subID}">selected</c:if>><c:out value="${id}"/></option>
    </c:forEach>
  </select>
  <input type="submit" name="userBean.action" value="select">
  <input type="submit" name="userBean.action" value="delete">
</form>
<form method="post" action="${pageContext.request.contextPath}/config/user/">
  <table>
    <tr><td>Sub ID</td><td><input type="text" name="userBean.subID" value="<c:out value='${b.subID}'/>"></td></tr>
    <tr><td>Login ID</td><td><input type="text" name="userBean.loginID" value="<c:out value='${b.loginID}'/>"></td></tr>
    <tr><td>First name</td><td><input type="text" name="userBean.firstName" value="<c:out value='${b.firstName}'/>"></td></tr>
    <tr><td>Last name</td><td><input type="text" name="userBean.lastName" value="<c:out value='${b.lastName}'/>"></td></tr>
    <tr><td>Comp ID</td><td><input type="text" name="userBean.compID" value="<c:out value='${b.compID}'/>"></td></tr>
    <tr><td>UserAuth</td><td><input type="text" name="userBean.usrLevel" value="<c:out value='${b.usrLevel}'/>"></td></tr>
    <tr><td>Email</td><td><input type="text" name="userBean.email" value="<c:out value='${b.email}'/>"></td></tr>
    <tr><td>Password</td><td><input type="password" name="userBean.password" value=""></td></tr>
    <tr><td>Confirm password</td><td><input type="password" name="userBean.confirmPassword" value=""></td></tr>
    <tr><td>Properties</td><td><select name="userBean.propertiesConfigID">
      <option value="-1"></option>
      <c:forEach var="p" items="${sessionScope.properties_bean}">
        <option value="${p.configID}" <c:if test="${p.configID == b.propertiesConfigID}">selected</c:if>><c:out value="${p.description}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Roles</td><td><select name="userBean.roles" multiple>
      <c:forEach var="r" items="${sessionScope.rolesArray}">
        <c:set var="has" value="false"/>
        <c:forEach var="ur" items="${b.roles}"><c:if test="${ur == r}"><c:set var="has" value="true"/></c:if></c:forEach>
        <option value="<c:out value='${r}'/>" <c:if test="${has}">selected</c:if>><c:out value="${r}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Connect to BS</td><td><input type="checkbox" name="userBean.basketServerClient" value="true" <c:if test="${b.basketServerClient}">checked</c:if>></td></tr>
  </table>
  <input type="submit" name="userBean.action" value="Create Replace User">
</form>
<c:if test="${b.viewMultipleUserLink}">
  <p><a href="${pageContext.request.contextPath}/config/multiple_user/">Multiple users</a></p>
</c:if>
</body>
</html>
