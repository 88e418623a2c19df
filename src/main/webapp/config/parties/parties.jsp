<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pb" value="${sessionScope.partiesBean}"/>
<html>
<head><title>FIX Parties</title></head>
<body>
<c:forEach var="side" items="buy,sell">
<c:set var="alive" value="${side == 'buy' ? pb.buyConnectionAlive : pb.sellConnectionAlive}"/>
<c:set var="m" value="${side == 'buy' ? sessionScope.buyPartyTableModel : sessionScope.sellPartyTableModel}"/>
<h2><c:out value="${side == 'buy' ? 'Buy' : 'Sell'}"/> Connections</h2>
<c:choose>
<c:when test="${not alive or empty m}"><p style="color:#FF0000">The <c:out value="${side}"/> engine is DOWN.</p></c:when>
<c:otherwise>
<form method="post" name="${m.formName}" action="${pageContext.request.contextPath}/config/parties/">
  <input type="hidden" name="source" value="parties">
  <input type="hidden" name="buyOrSell" value="${side}">
<%@ include file="/WEB-INF/cameron/webtable.jspf" %>
  <c:if test="${m.showActionButtons}">
    <button type="submit" name="action" value="add"><c:out value="${empty m.addTitle ? 'Add' : m.addTitle}"/></button>
    <button type="submit" name="action" value="modify"><c:out value="${empty m.modifyTitle ? 'Modify' : m.modifyTitle}"/></button>
    <button type="submit" name="action" value="advanced"><c:out value="${empty m.advancedTitle ? 'Advanced' : m.advancedTitle}"/></button>
    <button type="submit" name="action" value="delete"><c:out value="${empty m.deleteTitle ? 'Delete' : m.deleteTitle}"/></button>
  </c:if>
</form>
</c:otherwise>
</c:choose>
</c:forEach>
</body>
</html>
