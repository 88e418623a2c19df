<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.configManagerBean}"/>
<html>
<head><title>Config Manager</title></head>
<body>
<h2>Config Manager</h2>
<form method="post" action="/aldavio/config/config_manager/">
  <input type="hidden" name="selectedPage" value="1">
  <input type="hidden" name="action" value="select option">
  <p>
    <label><input type="checkbox" name="viewOption" value="destinations" <c:if test="${b.viewDestinations}">checked</c:if>> Destinations</label>
    <label><input type="checkbox" name="viewOption" value="views" <c:if test="${b.viewViews}">checked</c:if>> Views</label>
    <label><input type="checkbox" name="viewOption" value="layouts" <c:if test="${b.viewLayouts}">checked</c:if>> Layouts</label>
    <label><input type="checkbox" name="viewOption" value="custom columns" <c:if test="${b.viewCustomColumns}">checked</c:if>> Custom columns</label>
    <label><input type="checkbox" name="viewOption" value="filters" <c:if test="${b.viewFilters}">checked</c:if>> Filters</label>
    <label><input type="checkbox" name="viewOption" value="profiles" <c:if test="${b.viewProfiles}">checked</c:if>> Profiles</label>
  </p>
  Source user <select name="sourceUserID">
    <c:forEach var="u" items="${b.sourceUserIDs}">
      <option value="<c:out value='${u}'/>" <c:if test="${u == b.sourceUserID}">selected</c:if>><c:out value="${u}"/></option>
    </c:forEach>
  </select>
  Destination user <select name="destinationUserID">
    <c:forEach var="u" items="${b.destinationUserIDs}">
      <option value="<c:out value='${u}'/>" <c:if test="${u == b.destinationUserID}">selected</c:if>><c:out value="${u}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Show">
</form>
<c:if test="${showLists}">
<p>* the other user has it too, so it is not copied.</p>
<form method="post" action="/aldavio/config/config_manager/">
  <input type="hidden" name="selectedPage" value="1">
  <table border="1">
    <tr><th>Source: <c:out value="${b.sourceUserID}"/></th><th>Destination: <c:out value="${b.destinationUserID}"/></th></tr>
    <c:if test="${b.viewDestinations}">
      <tr><th colspan="2">Destinations</th></tr>
      <tr><td><c:forEach var="d" items="${b.sourceDestinations}">
        <label><input type="checkbox" name="source_destinations" value="<c:out value='${d.remoteID}'/>"> <c:out value="${d.destName}"/><c:if test="${not d.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td>
      <td><c:forEach var="d" items="${b.destDestinations}">
        <label><input type="checkbox" name="dest_destinations" value="<c:out value='${d.remoteID}'/>"> <c:out value="${d.destName}"/><c:if test="${not d.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td></tr>
    </c:if>
    <c:if test="${b.viewViews}">
      <tr><th colspan="2">Views</th></tr>
      <tr><td><c:forEach var="v" items="${b.sourceViews}">
        <label><input type="checkbox" name="source_views" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td>
      <td><c:forEach var="v" items="${b.destViews}">
        <label><input type="checkbox" name="dest_views" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td></tr>
    </c:if>
    <c:if test="${b.viewLayouts}">
      <tr><th colspan="2">Layouts</th></tr>
      <tr><td><c:forEach var="v" items="${b.sourceLayouts}">
        <label><input type="checkbox" name="source_layouts" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td>
      <td><c:forEach var="v" items="${b.destLayouts}">
        <label><input type="checkbox" name="dest_layouts" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td></tr>
    </c:if>
    <c:if test="${b.viewCustomColumns}">
      <tr><th colspan="2">Custom columns</th></tr>
      <tr><td><c:forEach var="v" items="${b.sourceCustomColumns}">
        <label><input type="checkbox" name="source_customColumns" value="<c:out value='${v.toString}'/>"> <c:out value="${v.iptsdata} ${v.columnName}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td>
      <td><c:forEach var="v" items="${b.destCustomColumns}">
        <label><input type="checkbox" name="dest_customColumns" value="<c:out value='${v.toString}'/>"> <c:out value="${v.iptsdata} ${v.columnName}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td></tr>
    </c:if>
    <c:if test="${b.viewProfiles}">
      <tr><th colspan="2">Profiles</th></tr>
      <tr><td><c:forEach var="v" items="${b.sourceProfiles}">
        <label><input type="checkbox" name="source_profiles" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td>
      <td><c:forEach var="v" items="${b.destProfiles}">
        <label><input type="checkbox" name="dest_profiles" value="${v.id}"> <c:out value="${v.id} ${v.name}"/><c:if test="${not v.ableToCopy}"> *</c:if></label><br>
      </c:forEach></td></tr>
    </c:if>
  </table>
  <label><input type="checkbox" name="duplicable" value="true"> Duplicate (the copies get IDs of their own)</label><br>
  <input type="submit" name="action" value="copy to">
  <input type="submit" name="action" value="remove">
</form>
</c:if>
</body>
</html>
