<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.passwordBean}"/>
<c:set var="url" value="${pageContext.request.contextPath}/config/password/"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p id="status" class="status${b.status}"><c:out value="${b.statusString}"/></p>
<c:if test="${not empty requestScope.userIDArray}">
<form method="post" action="${url}">
  <select name="passwordBean.selectedUserID">
    <c:forEach var="u" items="${requestScope.userIDArray}">
      <option value="<c:out value='${u[0]}'/>"><c:out value="${u[0]} (${u[1]})"/></option>
    </c:forEach>
  </select>
  New password <input type="password" name="passwordBean.newPassword" value="">
  Confirm password <input type="password" name="passwordBean.confirmPassword" value="">
  <input type="submit" name="passwordBean.action" value="Update Password">
</form>
</c:if>
<form method="post" action="${url}">
  <table>
    <tr><td>Login ID</td><td><input type="text" name="passwordBean.loginID" value="<c:out value='${b.loginID}'/>"></td></tr>
    <tr><td>First name</td><td><input type="text" name="passwordBean.firstName" value="<c:out value='${b.firstName}'/>"></td></tr>
    <tr><td>Last name</td><td><input type="text" name="passwordBean.lastName" value="<c:out value='${b.lastName}'/>"></td></tr>
    <tr><td>Sub ID</td><td><input type="text" name="passwordBean.subID" value="<c:out value='${b.subID}'/>"></td></tr>
    <tr><td>Comp ID</td><td><input type="text" name="passwordBean.compID" value="<c:out value='${b.compID}'/>"></td></tr>
    <tr><td>UserAuth</td><td><input type="text" name="passwordBean.usrLevel" value="<c:out value='${b.usrLevel}'/>"></td></tr>
    <tr><td>Email</td><td><input type="text" name="passwordBean.email" value="<c:out value='${b.email}'/>"></td></tr>
    <tr><td>Properties</td><td><select name="passwordBean.propertiesConfigID">
      <option value="-1"></option>
      <c:forEach var="p" items="${sessionScope.properties_bean}">
        <option value="${p.configID}" <c:if test="${p.configID == b.propertiesConfigID}">selected</c:if>><c:out value="${p.description}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Roles</td><td><input type="hidden" name="passwordBean.roles" value=""><select name="passwordBean.roles" multiple>
      <c:forEach var="r" items="${sessionScope.rolesArray}">
        <option value="<c:out value='${r}'/>"><c:out value="${r}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Sub IDs (comma separated)</td><td><input type="text" name="source_users_1" value=""></td></tr>
    <c:if test="${b.viewCompIds}">
    <tr><td>Comp IDs</td><td><select name="source_compids_1">
      <option value=""></option>
      <c:forEach var="id" items="${b.compIDs}">
        <option value="<c:out value='${id}'/>"><c:out value="${id}"/></option>
      </c:forEach>
    </select></td></tr>
    </c:if>
  </table>
  <%@ include file="/config/editusers/userPicker.jspf" %>
  <input type="submit" name="passwordBean.action" value="search">
</form>
<c:if test="${b.viewUserIDs}">
<form method="post" action="${url}">
  <table>
    <tr><th></th><th>Sub ID</th><th>Login ID</th><th>First name</th><th>Last name</th><th>Comp ID</th></tr>
    <c:forEach var="u" items="${b.userInfoList}">
      <tr>
        <td><input type="checkbox" name="source_userids" value="<c:out value='${u.subID}'/>"></td>
        <td><c:out value="${u.subID}"/></td><td><c:out value="${u.loginID}"/></td><td><c:out value="${u.firstName}"/></td>
        <td><c:out value="${u.lastName}"/></td><td><c:out value="${u.compID}"/></td>
      </tr>
    </c:forEach>
  </table>
  New password <input type="password" name="passwordBean.newPassword" value="">
  Confirm password <input type="password" name="passwordBean.confirmPassword" value="">
  <input type="submit" name="passwordBean.action" value="Update Password">
</form>
</c:if>
</body>
</html>
