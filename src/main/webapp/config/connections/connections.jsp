<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Connection Statistics</title></head>
<body>
<c:forEach var="side" items="buy,sell">
<c:set var="cb" value="${side == 'buy' ? sessionScope.buyConnectionsBean : sessionScope.sellConnectionsBean}"/>
<c:set var="m" value="${cb.webTableModel}"/>
<h2><c:out value="${m.tableTitle}"/></h2>
<c:if test="${not cb.connectionAlive}"><p style="color:#FF0000">The <c:out value="${side}"/> engine is DOWN.</p></c:if>
<form method="post" name="${m.formName}" action="${pageContext.request.contextPath}/config/connections/">
  <input type="hidden" name="source" value="${side}">
<%@ include file="/WEB-INF/cameron/webtable.jspf" %>
  <c:if test="${m.showCommands}">
    <select name="commandIndex">
      <c:forEach var="cmd" items="${m.commands}" varStatus="i"><option value="${i.index}"><c:out value="${cmd}"/></option></c:forEach>
    </select>
    <button type="submit" name="action" value="command">Send to chosen session</button>
  </c:if>
  <button type="submit" name="action" value="help">Help</button>
</form>
<form method="post" action="${pageContext.request.contextPath}/config/connections/">
  <input type="hidden" name="source" value="${side}">
  <input type="text" name="${side}ConnectionsBean.commandInput" size="40" value="<c:out value='${cb.commandInput}'/>">
  <button type="submit" name="action" value="execute">Send command</button>
</form>
<pre id="${side}Output"><c:out value="${cb.commandOutput}"/></pre>
</c:forEach>
</body>
</html>
