<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.UploadPropertiesServletError}"/>
<html>
<head><title>Upload Properties</title></head>
<body>
<h2>Upload Properties</h2>
<c:choose>
  <c:when test="${b.action == 'NO'}"><p class="messageStatus">Nothing was updated.</p></c:when>
  <c:otherwise>${b.statusString}</c:otherwise>
</c:choose>
<c:if test="${b.status == 6 and not empty sessionScope.TemporaryUploadPropertiesServletStore}">
<form method="post" action="/aldavio/config/upload_properties/">
  <input type="hidden" name="selectedPage" value="2">
  <input type="submit" name="UploadPropertiesServletError.action" value="MERGE">
  <input type="submit" name="UploadPropertiesServletError.action" value="REPLACE">
  <input type="submit" name="UploadPropertiesServletError.action" value="NO">
</form>
</c:if>
<p><a href="/aldavio/config/upload_properties/">Upload another file</a></p>
</body>
</html>
