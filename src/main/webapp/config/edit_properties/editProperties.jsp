<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="apps" value="<%= com.brirador.utils.properties.ConfigUtil.APPLICATION_MAP %>"/>
<html>
<head><title>Edit Properties</title></head>
<body>
<h2>Edit Properties</h2>
<form method="post" action="/aldavio/config/edit_properties/">
  <input type="hidden" name="selectedPage" value="1">
  <input type="hidden" name="action" value="select_user">
  <select name="selected_index">
    <c:forEach var="p" items="${sessionScope.properties_bean}">
      <option value="${p.configID}"><c:out value="${p.description} (${apps[p.application]})"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Select">
</form>
</body>
</html>
