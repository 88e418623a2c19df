<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="apps" value="<%= com.brirador.utils.properties.ConfigUtil.APPLICATION_MAP %>"/>
<html>
<head><title>Download / Delete Properties</title></head>
<body>
<h2>Download / Delete Properties</h2>
<form method="post" action="/aldavio/config/download_properties/">
  <input type="hidden" name="selectedPage" value="1">
  <select name="selected_index">
    <c:forEach var="p" items="${sessionScope.properties_bean}">
      <option value="${p.configID}"><c:out value="${p.description} (${apps[p.application]})"/></option>
    </c:forEach>
  </select>
  <button type="submit" name="action" value="download">Download</button>
  <button type="submit" name="action" value="delete">Delete</button>
</form>
</body>
</html>
