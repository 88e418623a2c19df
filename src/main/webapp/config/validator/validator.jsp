<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.validatorBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p id="status" class="status${b.status}"><c:out value="${b.statusString}"/></p>
<form method="post" action="${b.formAction}">
  <p>Current validator class: <span id="old"><c:out value="${b.oldValidatorClass}"/></span></p>
  New validator class <input type="text" name="validatorBean.newValidatorClass" value="<c:out value='${b.newValidatorClass}'/>">
  <input type="submit" name="validatorBean.action" value="Update">
  <c:if test="${b.status == 5}"><input type="submit" name="validatorBean.action" value="Confirm Update"></c:if>
  <input type="submit" name="validatorBean.action" value="Menu">
  <input type="submit" name="validatorBean.action" value="Logout">
</form>
<form method="post" enctype="multipart/form-data" action="${b.formAction}">
  <input type="hidden" name="validatorBean.action" value="Deploy">
  Validator source <input type="file" name="validatorBean.validatorJavaFile">
  <input type="submit" value="Deploy">
</form>
</body>
</html>
