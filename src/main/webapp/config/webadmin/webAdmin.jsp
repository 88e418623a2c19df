<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.webAdminBean}"/>
<c:set var="logs" value="${sessionScope.logFilesBean}"/>
<html>
<head><title>Web Admin</title></head>
<body>
<h2>Web Admin</h2>
<form method="post" action="/aldavio/config/webadmin/">
  App:
  <select name="webAdminBean.selectedAppName">
    <c:forEach var="n" items="${b.appNames}">
      <option value="${n}" <c:if test="${n == b.selectedAppName}">selected</c:if>><c:out value="${n}"/></option>
    </c:forEach>
  </select>
  <input type="submit" value="Select">
</form>
<p><c:out value="${b.selectedAppName}"/> is <b>${b.selectedAppRunning ? 'running' : 'stopped'}</b>.</p>
<form method="post" action="/aldavio/config/webadmin/">
  <input type="submit" name="webAdminBean.selectedAppAction" value="start">
  <input type="submit" name="webAdminBean.selectedAppAction" value="stop">
</form>
<h3>Log files</h3>
<c:if test="${not logs.containsNames}"><p>No log files.</p></c:if>
<ul>
  <c:forEach var="name" items="${logs.displayFileNames}" varStatus="s">
    <c:url var="u" value="/config/showlog/"><c:param name="fileName" value="${logs.completeFileNames[s.index]}"/></c:url>
    <li><a href="${u}"><c:out value="${name}"/></a></li>
  </c:forEach>
</ul>
</body>
</html>
