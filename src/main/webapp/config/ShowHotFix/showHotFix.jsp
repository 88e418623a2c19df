<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Hot Fixes</title></head>
<body>
<h2>Hot Fixes</h2>
<p>Database user: <c:out value="${sessionScope.curr_dbUser}"/></p>
<h3>Plugin versions</h3>
<table border="1">
  <tr><th>Plugin</th><th>Jar</th><th>Title</th><th>Version</th></tr>
  <c:forEach var="p" items="${sessionScope.PluginVersionMeta_List}">
    <tr><td><c:out value="${p.plugin}"/></td><td><c:out value="${p.jarName}"/></td>
    <td><c:out value="${p.title}"/></td><td><c:out value="${p.version}"/></td></tr>
  </c:forEach>
</table>
<form method="post" action="/aldavio/config/ShowHotFix/">
  <input type="hidden" name="action" value="plugin_refresh">
  <input type="submit" value="Refresh plugin versions">
</form>
<form method="post" action="/aldavio/config/ShowHotFix/">
  <input type="hidden" name="action" value="select member">
  <input type="hidden" name="selectedpage" value="1">
  Show:
  <select name="membername">
    <c:forEach var="m" items="${['META-INF/hotfix-manifest.xml', 'META-INF/ALDAVIO.SF', 'META-INF/MANIFEST.MF', 'META-INF/INDEX.LIST']}">
      <option value="${m}" <c:if test="${m == sessionScope.Show_Hotfix_View}">selected</c:if>><c:out value="${m}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Show">
</form>
<jsp:include page="result.jsp"/>
</body>
</html>
