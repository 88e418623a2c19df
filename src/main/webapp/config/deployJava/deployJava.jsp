<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.deployJavaBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p id="status" class="status${b.status}"><c:out value="${b.statusString}"/></p>
<form method="post" enctype="multipart/form-data" action="${b.formAction}">
  <input type="hidden" name="deployJavaBean.action" value="Add">
  <input type="file" name="file1"> <input type="file" name="file2"> <input type="file" name="file3">
  <input type="submit" value="Add">
</form>
<form method="post" action="${b.formAction}">
  <p>Files (<c:out value="${b.deployMapSize}"/>):</p>
  <c:forEach var="f" items="${b.deployMap}">
    <input type="checkbox" name="deployJavaBean.selectedFileNames" value="<c:out value='${f.key}'/>"> <c:out value="${f.key}"/><br>
  </c:forEach>
  <input type="submit" name="deployJavaBean.action" value="Remove">
  <input type="submit" name="deployJavaBean.action" value="Remove All">
  <p>FIX box password (needed when the FIX box is another host) <input type="password" name="deployJavaBean.fixPassword"></p>
  <input type="submit" name="deployJavaBean.action" value="Deploy">
  <input type="submit" name="deployJavaBean.action" value="Menu">
  <input type="submit" name="deployJavaBean.action" value="Logout">
</form>
<c:if test="${not empty b.deployOutput}"><pre id="output"><c:out value="${b.deployOutput}"/></pre></c:if>
</body>
</html>
