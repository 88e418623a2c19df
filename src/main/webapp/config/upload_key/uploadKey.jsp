<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.uploadKeyBean}"/>
<c:set var="url" value="${pageContext.request.contextPath}/config/upload_key/"/>
<html>
<head><title>Upload Licence Key</title></head>
<body>
<h2>Upload Licence Key</h2>
<c:if test="${b.status != 2 && not empty b.statusString}"><p><c:out value="${b.statusString}"/></p></c:if>
<form method="post" action="${url}">
  <table>
    <tr><td>Login ID</td><td><input type="text" name="uploadKeyBean.loginID" value="<c:out value='${b.loginID}'/>"></td></tr>
    <tr><td>First name</td><td><input type="text" name="uploadKeyBean.firstName" value="<c:out value='${b.firstName}'/>"></td></tr>
    <tr><td>Last name</td><td><input type="text" name="uploadKeyBean.lastName" value="<c:out value='${b.lastName}'/>"></td></tr>
    <tr><td>Sub ID</td><td><input type="text" name="uploadKeyBean.subID" value="<c:out value='${b.subID}'/>"></td></tr>
    <tr><td>Comp ID</td><td><input type="text" name="uploadKeyBean.compID" value="<c:out value='${b.compID}'/>"></td></tr>
    <tr><td>UserAuth</td><td><input type="text" name="uploadKeyBean.usrLevel" value="<c:out value='${b.usrLevel}'/>"></td></tr>
    <tr><td>Email</td><td><input type="text" name="uploadKeyBean.email" value="<c:out value='${b.email}'/>"></td></tr>
    <tr><td>Properties</td><td><select name="uploadKeyBean.propertiesConfigID">
      <option value="-1"></option>
      <c:forEach var="p" items="${sessionScope.properties_bean}">
        <option value="${p.configID}" <c:if test="${p.configID == b.propertiesConfigID}">selected</c:if>><c:out value="${p.description}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Roles</td><td><input type="hidden" name="uploadKeyBean.roles" value=""><select name="uploadKeyBean.roles" multiple>
      <c:forEach var="r" items="${sessionScope.rolesArray}">
        <option value="<c:out value='${r}'/>"><c:out value="${r}"/></option>
      </c:forEach>
    </select></td></tr>
    <tr><td>Sub IDs (comma separated)</td><td><input type="text" name="source_users_1" value=""></td></tr>
    <tr><td>Comp IDs (comma separated)</td><td><input type="text" name="source_compids_1" value=""></td></tr>
  </table>
  <%@ include file="/config/editusers/userPicker.jspf" %>
  <input type="submit" name="search" value="search">
</form>
<form method="post" enctype="multipart/form-data" action="${url}">
  <c:if test="${b.viewUserInfo}">
    <table>
      <tr><th></th><th>Sub ID</th><th>Login ID</th><th>First name</th><th>Last name</th><th>Comp ID</th></tr>
      <c:forEach var="u" items="${b.userInfoList}">
        <tr><td><input type="checkbox" name="source_users" value="<c:out value='${u.subID}'/>"></td>
          <td><c:out value="${u.subID}"/></td><td><c:out value="${u.loginID}"/></td><td><c:out value="${u.firstName}"/></td>
          <td><c:out value="${u.lastName}"/></td><td><c:out value="${u.compID}"/></td></tr>
      </c:forEach>
    </table>
  </c:if>
  Licence file <input type="file" name="license_file">
  <input type="submit" value="Upload">
</form>
</body>
</html>
