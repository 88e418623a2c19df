<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.AssignDestinationsBean}"/>
<html>
<head><title>Assign Destinations</title></head>
<body>
<h2>Assign Destinations</h2>
<form method="post" action="/aldavio/config/assign_destinations/">
  <input type="hidden" name="selectedpage" value="1">
  <input type="hidden" name="action" value="select_user">
  User <select name="select_user">
    <c:forEach var="u" items="${b.userIDs}">
      <option value="<c:out value='${u}'/>" <c:if test="${u == b.userID}">selected</c:if>><c:out value="${u}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Select">
</form>
<c:if test="${b.showDestinations}">
  <c:if test="${not empty b.addedRemoved}"><p id="status">Changed: <c:out value="${b.addedRemoved}"/></p></c:if>
  <h3>Assigned to <c:out value="${b.userID}"/></h3>
  <form method="post" action="/aldavio/config/assign_destinations/">
    <input type="hidden" name="selectedpage" value="1">
    <input type="hidden" name="action" value="remove">
    <select name="remove" size="10" id="assigned">
      <c:forEach var="d" items="${b.assignedDestinations}"><option value="<c:out value='${d}'/>"><c:out value="${d}"/></option></c:forEach>
    </select>
    <input type="submit" value="Unassign">
  </form>
  <h3>Not assigned</h3>
  <form method="post" action="/aldavio/config/assign_destinations/">
    <input type="hidden" name="selectedpage" value="1">
    <input type="hidden" name="action" value="add">
    <select name="add" size="10" id="unassigned">
      <c:forEach var="d" items="${b.unassignedDestinations}"><option value="<c:out value='${d}'/>"><c:out value="${d}"/></option></c:forEach>
    </select>
    <input type="submit" value="Assign">
  </form>
</c:if>
</body>
</html>
