<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Export / Import Configuration</title></head>
<body>
<h2>Export / Import Configuration</h2>
<c:if test="${showMessage}"><div id="message">${sessionScope.exportimportmessage}</div></c:if>
<h3>Export</h3>
<form method="post" action="/aldavio/config/export_import/">
  <input type="hidden" name="selectedPage" value="1">
  <button type="submit" name="action" value="export_all">Export all users' configuration</button>
  <p>
    User <select name="select_user">
      <c:forEach var="u" items="${sessionScope.userIDArray}"><option value="<c:out value='${u}'/>"><c:out value="${u}"/></option></c:forEach>
    </select>
    <button type="submit" name="action" value="export_conf_user">Export the user's configuration</button>
    <button type="submit" name="action" value="export_cc_user">Export the user's custom columns</button>
  </p>
</form>
<h3>Import all users' configuration</h3>
<p>The configuration of all users is backed up under data/backup/ of the installation first.</p>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/export_import/?selectedPage=1">
  <input type="hidden" name="action" value="import_all">
  <input type="file" name="file">
  <input type="submit" value="Import all">
</form>
<h3>Import a user's configuration into users</h3>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/export_import/?selectedPage=1">
  <input type="hidden" name="action" value="import_conf_user">
  <c:forEach var="u" items="${sessionScope.userIDArray}">
    <label><input type="checkbox" name="oneuseridcheckbox" value="<c:out value='${u}'/>"> <c:out value="${u}"/></label><br>
  </c:forEach>
  <label><input type="checkbox" name="disableMe" value="true"> Leave the users' properties as they are</label><br>
  <input type="file" name="file">
  <input type="submit" value="Import configuration">
</form>
<h3>Import custom columns into users</h3>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/export_import/?selectedPage=1">
  <input type="hidden" name="action" value="import_cc_user">
  <c:forEach var="u" items="${sessionScope.userIDArray}">
    <label><input type="checkbox" name="twouseridcheckbox" value="<c:out value='${u}'/>"> <c:out value="${u}"/></label><br>
  </c:forEach>
  <input type="file" name="file">
  <input type="submit" value="Import custom columns">
</form>
</body>
</html>
