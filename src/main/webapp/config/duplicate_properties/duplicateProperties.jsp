<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="apps" value="<%= com.brirador.utils.properties.ConfigUtil.APPLICATION_MAP %>"/>
<html>
<head><title>Duplicate Properties</title></head>
<body>
<h2>Duplicate Properties</h2>
${sessionScope.duplicatemessage}
<form method="post" action="/aldavio/config/duplicate_properties/">
  <input type="hidden" name="action" value="duplicate">
  Source <select name="selected_index">
    <c:forEach var="p" items="${sessionScope.properties_bean}">
      <option value="${p.configID}"><c:out value="${p.description} (${apps[p.application]})"/></option>
    </c:forEach>
  </select>
  New description <input type="text" name="new_name" value="<c:out value='${sessionScope.new_name}'/>">
  <input type="submit" value="Duplicate">
</form>
</body>
</html>
