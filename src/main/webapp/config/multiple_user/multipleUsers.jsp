<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.multipleUserBean}"/>
<c:set var="url" value="${pageContext.request.contextPath}/config/multiple_user/"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<c:if test="${b.status == 1 || b.statusMultiUsers == 6}"><p id="error">${b.statusString}</p></c:if>
<c:if test="${b.status == 4 || b.status == 7}"><p id="success">${b.statusSuccessString}</p></c:if>
<c:if test="${b.statusExistUsers == 5}"><p id="replaced">${b.statusReplaceString}</p></c:if>
<c:if test="${b.statusMissingFields == 3}"><p id="missing">${b.statusMissingFieldsString}</p></c:if>
<form method="post" enctype="multipart/form-data" action="${url}">
  CSV file <input type="file" name="csvfile">
  <input type="submit" value="Load">
</form>
<form method="post" action="${url}">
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
  <input type="submit" name="multipleUserBean.action" value="search">
</form>
<form method="post" action="${url}">
  <select name="user_selection">
    <c:forEach var="id" items="${sessionScope.userIDArray}">
      <option value="<c:out value='${id}'/>"><c:out value="${id}"/></option>
    </c:forEach>
  </select>
  <input type="submit" name="multipleUserBean.action" value="select">
</form>
<p><a href="${url}?multipleUserBean.action=delete_search">Search and delete users</a></p>
<c:if test="${b.viewUserInfo}">
<form method="post" action="${url}">
  <table>
    <tr><th></th><th>Login ID</th><th>First name</th><th>Last name</th><th>Sub ID</th><th>Comp ID</th><th>Email</th>
      <th>UserAuth</th><th>Password</th><th>Confirm password</th><th>Properties</th><th>Roles</th><th>Connect to BS</th></tr>
    <c:forEach var="u" items="${b.userInfoList}" varStatus="s">
      <c:set var="i" value="${s.index}"/>
      <tr>
        <td><input type="checkbox" name="source_users" value="${i}"></td>
        <td><input type="text" name="loginID${i}" value="<c:out value='${u.loginID}'/>"></td>
        <td><input type="text" name="fName${i}" value="<c:out value='${u.firstName}'/>"></td>
        <td><input type="text" name="lName${i}" value="<c:out value='${u.lastName}'/>"></td>
        <td><input type="text" name="subID${i}" value="<c:out value='${u.subID}'/>"></td>
        <td><input type="text" name="compID${i}" value="<c:out value='${u.compID}'/>"></td>
        <td><input type="text" name="email${i}" value="<c:out value='${u.email}'/>"></td>
        <td><input type="text" name="usrLevel${i}" value="<c:out value='${u.usrLevel}'/>"></td>
        <td><input type="password" name="password${i}" value="<c:out value='${u.password}'/>"></td>
        <td><input type="password" name="confirmPassword${i}" value="<c:out value='${u.confirmPassword}'/>"></td>
        <td><select name="propertiesConfigID${i}">
          <option value="-1"></option>
          <c:forEach var="p" items="${sessionScope.properties_bean}">
            <option value="${p.configID}" <c:if test="${p.configID == u.propertiesConfigID}">selected</c:if>><c:out value="${p.description}"/></option>
          </c:forEach>
        </select></td>
        <td><select name="roles${i}" multiple>
          <c:forEach var="r" items="${sessionScope.rolesArray}">
            <c:set var="has" value="false"/>
            <c:forEach var="ur" items="${u.roles}"><c:if test="${ur == r}"><c:set var="has" value="true"/></c:if></c:forEach>
            <option value="<c:out value='${r}'/>" <c:if test="${has}">selected</c:if>><c:out value="${r}"/></option>
          </c:forEach>
        </select></td>
        <td><input type="checkbox" name="ConnectToBS${i}" value="true" <c:if test="${u.basketServerClient}">checked</c:if>></td>
      </tr>
    </c:forEach>
  </table>
  <input type="submit" name="actionAddRow" value="Add Row">
  <input type="submit" name="actionDeleteRow" value="Delete Row">
  <input type="submit" name="CreateUser" value="Create Users">
  <input type="submit" name="multipleUserBean.action" value="update">
</form>
</c:if>
</body>
</html>
