<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Create Destinations from a CSV File</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/CreateManager.js"></script>
<script src="/aldavio/config/createdestination/destination.js"></script>
</head>
<body>
<h2>Create Destinations from a CSV File</h2>
<p>A header line, then one line per destination: name, target comp ID, sender comp ID, order direction,
queue in FIX engine (TRUE/FALSE), hide (TRUE/FALSE), group, sub ID, ExDestination, translator class,
on behalf of comp ID, deliver to comp ID, FIX account, and one more column.</p>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/uploadDestination">
  <input type="file" name="destinationFile">
  <input type="submit" value="Upload">
</form>
<pre id="status"></pre>
<c:if test="${not empty requestScope.upload_destination_bean}">
<table id="list">
<%@ include file="header.jspf" %>
<c:forEach var="d" items="${requestScope.upload_destination_bean}" varStatus="s">
  <tr><td><input type="checkbox" id="r${s.index}.chosen" checked></td>
    <td><input type="text" id="r${s.index}.name" value="<c:out value='${d.name}'/>"></td>
    <td><input type="text" id="r${s.index}.compID" value="<c:out value='${d.compID}'/>"></td>
    <td><input type="text" id="r${s.index}.senderCompID" value="<c:out value='${d.senderCompID}'/>"></td>
    <td><input type="text" id="r${s.index}.orderDir" value="<c:out value='${d.orderDir}'/>"></td>
    <td><input type="checkbox" id="r${s.index}.queueInFixEngine" <c:if test="${d.queueInFixEngine}">checked</c:if>></td>
    <td><input type="checkbox" id="r${s.index}.hide" <c:if test="${d.hide}">checked</c:if>></td>
    <td><input type="text" id="r${s.index}.groupName" value="<c:out value='${d.groupName}'/>"></td>
    <td><input type="text" id="r${s.index}.subID" value="<c:out value='${d.subID}'/>"></td>
    <td><input type="text" id="r${s.index}.exDest" value="<c:out value='${d.exDest}'/>"></td>
    <td><input type="text" id="r${s.index}.translatorClass" value="<c:out value='${d.translatorClass}'/>"></td>
    <td><input type="text" id="r${s.index}.onBehalf" value="<c:out value='${d.onBehalf}'/>"></td>
    <td><input type="text" id="r${s.index}.deliverTo" value="<c:out value='${d.deliverTo}'/>"></td>
    <td><input type="text" id="r${s.index}.fixAccnt" value="<c:out value='${d.fixAccnt}'/>"></td></tr>
</c:forEach>
</table>
<input type="button" value="Create all chosen" onclick="CreateManager.createMassiveDestination(chosenDestinations('list'), showStatus)">
</c:if>
</body>
</html>
