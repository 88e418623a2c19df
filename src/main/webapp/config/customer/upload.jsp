<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="res" value="${applicationScope['org.apache.struts.action.MESSAGE']}"/>
<html>
<head><title>Upload customer accounts</title></head>
<body>
<h2>Upload customer accounts</h2>
<c:forEach var="m" items="${requestScope['org.apache.struts.action.ACTION_MESSAGE'].get()}">
  <p><c:out value="${empty m.values ? res.getMessage(m.key) : res.getMessage(m.key, m.values)}"/></p>
</c:forEach>
<p>A text file with the header line SubID,CompID,Customer,Account and one account a line.</p>
<form method="post" action="upload.do" enctype="multipart/form-data">
  <input type="file" name="theFile">
  <input type="submit" value="Upload">
</form>
<p><a href="customerMain.do">Customer accounts</a></p>
</body>
</html>
