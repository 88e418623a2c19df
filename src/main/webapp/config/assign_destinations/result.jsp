<%@ include file="assignDestinations.jsp" %>
