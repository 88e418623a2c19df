<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.multipleUserBean}"/>
<c:set var="url" value="${pageContext.request.contextPath}/config/multiple_user/"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/>: delete users</h2>
<c:if test="${b.status == 1 || b.statusMultiUsers == 6}"><p id="error">${b.statusString}</p></c:if>
<c:if test="${b.status == 7}"><p id="success">${b.statusSuccessString}</p></c:if>
<form method="post" action="${url}">
  <input type="hidden" name="multipleUserBean.action" value="delete_search">
  <table>
    <tr><td>Login ID</td><td><input type="text" name="multipleUserBean.loginID" value="<c:out value='${b.loginID}'/>"></td></tr>
    <tr><td>First name</td><td><input type="text" name="multipleUserBean.firstName" value="<c:out value='${b.firstName}'/>"></td></tr>
    <tr><td>Last name</td><td><input type="text" name="multipleUserBean.lastName" value="<c:out value='${b.lastName}'/>"></td></tr>
    <tr><td>Sub ID</td><td><input type="text" name="multipleUserBean.subID" value="<c:out value='${b.subID}'/>"></td></tr>
    <tr><td>Comp ID</td><td><input type="text" name="multipleUserBean.compID" value="<c:out value='${b.compID}'/>"></td></tr>
    <tr><td>UserAuth</td><td><input type="text" name="multipleUserBean.usrLevel" value="<c:out value='${b.usrLevel}'/>"></td></tr>
    <tr><td>Email</td><td><input type="text" name="multipleUserBean.email" value="<c:out value='${b.email}'/>"></td></tr>
    <tr><td>Properties</td><td><select name="multipleUserBean.propertiesConfigID">
      <option value="-1"></option>
      <c:forEach var="p" items="${sessionScope.properties_bean}">
        <option value="${p.configID}" <c:if test="${p.configID == b.propertiesConfigID}">selected</c:if>><c:out value="${p.description}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Roles</td><td><input type="hidden" name="multipleUserBean.roles" value=""><select name="multipleUserBean.roles" multiple>
      <c:forEach var="r" items="${sessionScope.rolesArray}">
        <option value="<c:out value='${r}'/>"><c:out value="${r}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Sub IDs (comma separated)</td><td><input type="text" name="source_users_1" value=""></td></tr>
    <tr><td>Comp IDs (comma separated)</td><td><input type="text" name="source_compids_1" value=""></td></tr>
  </table>
  <%@ include file="/config/editusers/userPicker.jspf" %>
  <input type="submit" name="action_delete" value="search">
  <c:if test="${b.viewDeleteButton}">
    <table>
      <tr><th></th><th>Sub ID</th><th>Login ID</th><th>First name</th><th>Last name</th><th>Comp ID</th></tr>
      <c:forEach var="u" items="${b.userInfoList}" varStatus="s">
        <tr>
          <td><input type="checkbox" name="source_users" value="${s.index}"></td>
          <td><c:out value="${u.subID}"/></td><td><c:out value="${u.loginID}"/></td><td><c:out value="${u.firstName}"/></td>
          <td><c:out value="${u.lastName}"/></td><td><c:out value="${u.compID}"/></td>
        </tr>
      </c:forEach>
    </table>
    <input type="submit" name="multipleUserBean.hidden" value="delete">
  </c:if>
</form>
<p><a href="${url}">Back to multiple users</a></p>
</body>
</html>
