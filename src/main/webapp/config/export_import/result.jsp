<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="showMessage" value="${true}" scope="request"/>
<%@ include file="export_import_config.jsp" %>
