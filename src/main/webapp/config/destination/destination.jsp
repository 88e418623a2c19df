<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.destinationBean}"/>
<c:set var="ro" value="${b.databaseUser == 'indigo' ? 'readonly' : ''}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p id="status" class="status${b.status}"><c:out value="${b.statusString}"/></p>
<form method="post" action="${b.formAction}">
  <select name="destinationBean.selectedName">
    <c:forEach var="n" items="${b.names}">
      <option value="<c:out value='${n}'/>" <c:if test="${n == b.selectedName}">selected</c:if>><c:out value="${n}"/></option>
    </c:forEach>
  </select>
  <input type="submit" name="destinationBean.action" value="View">
</form>
<form method="post" action="${b.formAction}">
  <input type="hidden" name="destinationBean.selectedName" value="<c:out value='${b.selectedName}'/>">
  <table>
    <tr><td>Name<c:if test="${b.nameError}"> (required)</c:if></td>
      <td><input type="text" name="destinationBean.name" value="<c:out value='${b.name}'/>" ${ro}></td></tr>
    <tr><td>Target comp ID<c:if test="${b.compIdError}"> (required)</c:if></td>
      <td><input type="text" name="destinationBean.compID" value="<c:out value='${b.compID}'/>" ${ro}></td></tr>
    <tr><td>Sender comp ID<c:if test="${b.senderCompIdError}"> (required)</c:if></td>
      <td><input type="text" name="destinationBean.senderCompID" value="<c:out value='${b.senderCompID}'/>" ${ro}></td></tr>
    <tr><td>Order direction<c:if test="${b.orderDirectionError}"> (required)</c:if></td>
      <td><select name="destinationBean.orderDirection">
        <option value=""></option>
        <c:forEach var="d" items="${b.orderDirections}">
          <option value="${d}" <c:if test="${d == b.orderDirection}">selected</c:if>>${d}</option>
        </c:forEach>
      </select></td></tr>
    <tr><td>Sub ID</td><td><input type="text" name="destinationBean.subID" value="<c:out value='${b.subID}'/>" ${ro}></td></tr>
    <tr><td>ExDestination</td><td><input type="text" name="destinationBean.exDestination" value="<c:out value='${b.exDestination}'/>" ${ro}></td></tr>
    <tr><td>Translator class</td><td><input type="text" name="destinationBean.translatorClass" value="<c:out value='${b.translatorClass}'/>"></td></tr>
    <tr><td>On behalf of comp ID</td><td><input type="text" name="destinationBean.onBehalf" value="<c:out value='${b.onBehalf}'/>" ${ro}></td></tr>
    <tr><td>Deliver to comp ID</td><td><input type="text" name="destinationBean.deliverTo" value="<c:out value='${b.deliverTo}'/>" ${ro}></td></tr>
    <tr><td>FIX account</td><td><input type="text" name="destinationBean.fixAccnt" value="<c:out value='${b.fixAccnt}'/>" ${ro}></td></tr>
    <tr><td>Group name</td><td><input type="text" name="destinationBean.groupName" value="<c:out value='${b.groupName}'/>" ${ro}></td></tr>
    <tr><td>Queue in FIX engine</td><td><input type="checkbox" name="destinationBean.queueInFixEngine" value="true" <c:if test="${b.queueInFixEngine}">checked</c:if>></td></tr>
    <tr><td>Hide</td><td><input type="checkbox" name="destinationBean.hide" value="true" <c:if test="${b.hide}">checked</c:if>></td></tr>
  </table>
  <input type="submit" name="destinationBean.action" value="Create/Replace">
  <input type="submit" name="destinationBean.action" value="Delete">
  <c:if test="${b.status == 3}"><input type="submit" name="destinationBean.action" value="Confirm Replace"></c:if>
  <c:if test="${b.status == 2}"><input type="submit" name="destinationBean.action" value="Confirm Delete"></c:if>
</form>
<form method="post" enctype="multipart/form-data" action="${b.formAction}">
  <input type="hidden" name="destinationBean.action" value="Deploy">
  Translator source <input type="file" name="destinationBean.translatorJavaFile">
  <input type="submit" value="Deploy">
</form>
</body>
</html>
