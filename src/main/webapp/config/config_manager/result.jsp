<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="showLists" value="${true}" scope="request"/>
<%@ include file="configManager.jsp" %>
