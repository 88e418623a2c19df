<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="res" value="${applicationScope['org.apache.struts.action.MESSAGE']}"/>
<html>
<head><title>Customer accounts</title></head>
<body>
<h2>Customer accounts</h2>
<c:forEach var="m" items="${requestScope['org.apache.struts.action.ERROR'].get()}">
  <p><c:out value="${empty m.values ? res.getMessage(m.key) : res.getMessage(m.key, m.values)}"/></p>
</c:forEach>
<p><a href="upload.jsp">Upload</a> | <a href="customerMain.do">Customer accounts</a></p>
</body>
</html>
