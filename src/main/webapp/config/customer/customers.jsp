<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="res" value="${applicationScope['org.apache.struts.action.MESSAGE']}"/>
<html>
<head><title>Customer accounts</title></head>
<body>
<h2>Customer accounts</h2>
<form method="post" action="customerMain.do">
<table border="1">
  <tr><th></th><th>SubID</th><th>CompID</th><th>Customer</th><th>Account</th></tr>
  <c:forEach var="a" items="${requestScope.CAK}" varStatus="s">
    <tr>
      <td><input type="checkbox" name="indexes" value="${s.index}"></td>
      <td><c:out value="${a.subID}"/></td>
      <td><c:out value="${a.compID}"/></td>
      <td><c:out value="${a.customer}"/></td>
      <td><c:out value="${a.account}"/></td>
    </tr>
  </c:forEach>
</table>
<input type="submit" name="method" value="${res.getMessage('button.Delete')}">
<input type="submit" name="method" value="${res.getMessage('button.Cancel')}">
<input type="submit" name="method" value="${res.getMessage('button.Menu')}">
<input type="submit" name="method" value="${res.getMessage('button.Logout')}">
</form>
<p><a href="download.do">Download</a> | <a href="upload.jsp">Upload</a></p>
</body>
</html>
