<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="bean" value="${sessionScope.selected_bean}"/>
<html>
<head><title>Edit Properties</title></head>
<body>
<h2>Edit Properties: <c:out value="${bean.description}"/></h2>
${sessionScope.propertystatusbean.statusString}
<c:if test="${not empty bean}">
<form method="post" action="/aldavio/config/edit_properties/">
  <input type="hidden" name="selectedPage" value="1">
  <input type="hidden" name="action" value="update">
  <table>
    <c:forEach var="k" items="${sessionScope.sorted_list_for_selected_bean}">
      <tr><td><c:out value="${k}"/></td>
        <td><input type="text" size="60" name="key:<c:out value='${k}'/>" value="<c:out value='${bean.properties[k]}'/>"></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Update">
</form>
<form method="post" action="/aldavio/config/edit_properties/">
  <input type="hidden" name="selectedPage" value="1">
  <input type="hidden" name="action" value="add">
  Tag <input type="text" name="new_tag"> Value <input type="text" name="new_value">
  <input type="submit" value="Add">
</form>
<form method="post" action="/aldavio/config/edit_properties/">
  <input type="hidden" name="selectedPage" value="1">
  <input type="hidden" name="action" value="delete">
  Tag <input type="text" name="delete_tag">
  <input type="submit" value="Delete">
</form>
</c:if>
<p><a href="/aldavio/config/edit_properties/">Choose another set</a></p>
</body>
</html>
