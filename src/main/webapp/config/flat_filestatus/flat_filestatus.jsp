<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Flat File Status</title></head>
<body>
<h2>Flat File Status</h2>
<table border="1">
  <tr><th>File</th><th>Pointer</th><th>Size on disk</th><th>Cache ID</th><th>Date</th><th>Status</th></tr>
  <c:forEach var="f" items="${sessionScope.flatfileMeta_List}">
    <tr><td><c:out value="${f.fileName}"/></td><td><c:out value="${f.filePointer}"/></td><td><c:out value="${f.flatFileSizeOS}"/></td>
      <td><c:out value="${f.cacheID}"/></td><td><c:out value="${f.lastModified}"/></td><td><c:out value="${f.message}"/></td></tr>
  </c:forEach>
</table>
<p><a href="${pageContext.request.contextPath}/config/flat_filestatus/">Refresh</a></p>
</body>
</html>
