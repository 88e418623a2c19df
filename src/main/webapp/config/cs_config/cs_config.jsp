<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>CS Configuration</title></head>
<body>
<h2>CS Configuration</h2>
${sessionScope.csconfigmessage}
<form method="post" action="${pageContext.request.contextPath}/config/cs_config/">
  <input type="hidden" name="action" value="update">
  <textarea name="config" rows="30" cols="100"><c:out value="${sessionScope.CSConfigBean.xml}"/></textarea><br>
  <input type="submit" value="Update">
</form>
</body>
</html>
