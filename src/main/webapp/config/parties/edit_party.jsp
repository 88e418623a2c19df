<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pm" value="${sessionScope.partyFormModel}"/>
<html>
<head><title><c:out value="${pm.title}"/></title></head>
<body>
<form method="post" name="${pm.formName}" action="${pageContext.request.contextPath}/config/parties/">
  <input type="hidden" name="source" value="edit_party">
<c:forEach var="fm" items="${[pm, sessionScope.sessionFormModel, sessionScope.connectionFormModel, sessionScope.socketAdapterFormModel]}">
<%@ include file="/WEB-INF/cameron/webform.jspf" %>
</c:forEach>
  <button type="submit" name="action" value="execute"><c:out value="${pm.executeName}"/></button>
  <c:if test="${pm.showCancel}"><button type="submit" name="action" value="cancel">Cancel</button></c:if>
</form>
</body>
</html>
