<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.deployJarBean}"/>
<html>
<head><title>Deploy Jars</title></head>
<body>
<h2>Deploy Jars</h2>
<c:if test="${b.status == 4}"><p><b>Refused (a hotfix jar's name must start with hotfix):<c:out value="${b.statusString}"/></b></p></c:if>
<form method="post" action="/aldavio/config/deploy_jar/">
  <input type="hidden" name="action" value="set upload option">
  Upload option:
  <select name="uploadOption">
    <c:forEach var="o" items="${['default', 'hotfix', 'client', 'external', 'translator', 'validator', 'marketdata']}">
      <option value="${o}" <c:if test="${o == b.uploadOption}">selected</c:if>><c:out value="${o}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Set">
</form>
<form method="post" action="/aldavio/config/deploy_jar/" enctype="multipart/form-data">
  Jar (<c:out value="${b.uploadOption}"/>): <input type="file" name="jar">
  <input type="submit" value="Upload">
</form>
<form method="post" action="/aldavio/config/deploy_jar/">
  <input type="hidden" name="action" value="jnlp">
  <input type="submit" value="Regenerate JNLP">
</form>
<c:forEach var="list" items="${[['Hotfix jars', b.hotFixBeans], ['Client jars', b.clientBeans], ['External jars', b.externalBeans], ['Plugin jars', b.pluginBeans]]}">
  <h3><c:out value="${list[0]}"/></h3>
  <table border="1">
    <tr><th>Jar</th><th>Last modified</th><th>Bytes</th></tr>
    <c:forEach var="j" items="${list[1]}">
      <tr><td><c:out value="${j.name}"/><c:if test="${j.deleted}"> (marked for deletion)</c:if></td>
      <td><c:out value="${j.lastModified}"/></td><td><c:out value="${j.length}"/></td></tr>
    </c:forEach>
  </table>
</c:forEach>
</body>
</html>
