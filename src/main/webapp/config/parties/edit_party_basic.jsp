<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="fm" value="${sessionScope.destinationFormModel}"/>
<html>
<head><title><c:out value="${fm.title}"/></title></head>
<body>
<form method="post" name="${fm.formName}" action="${pageContext.request.contextPath}/config/parties/">
  <input type="hidden" name="source" value="edit_party_basic">
<%@ include file="/WEB-INF/cameron/webform.jspf" %>
  <button type="submit" name="action" value="execute"><c:out value="${fm.executeName}"/></button>
  <c:if test="${fm.showCancel}"><button type="submit" name="action" value="cancel">Cancel</button></c:if>
</form>
</body>
</html>
