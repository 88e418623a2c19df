<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="apps" value="<%= com.brirador.utils.properties.ConfigUtil.APPLICATION_MAP %>"/>
<html>
<head><title>Upload Properties</title></head>
<body>
<h2>Upload Properties</h2>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/upload_properties/?selectedPage=1">
  File <input type="file" name="file">
  Application <select name="application">
    <c:forEach var="a" items="${apps}">
      <option value="<c:out value='${a.value}'/>"><c:out value="${a.value}"/></option>
    </c:forEach>
  </select>
  Description <input type="text" name="description">
  <input type="submit" value="Upload">
</form>
</body>
</html>
