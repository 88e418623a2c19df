<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Create Destination</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/CreateManager.js"></script>
<script src="/aldavio/config/createdestination/destination.js"></script>
</head>
<body>
<h2>Create Destination</h2>
<pre id="status"></pre>
<c:set var="orderDirOptions" value="IN,OUT"/>
<%@ include file="fields.jspf" %>
<input type="button" value="Create/Replace" onclick="CreateManager.createDestination(readDestination('d.'), showStatus)">
<p><a href="/aldavio/config/createdestination/createBatch.jsp">Create from a CSV file</a></p>
<h3>Destinations</h3>
<input type="button" value="List" onclick="CreateManager.getAllDestinations(function(l) { listDestinations('list', l); })">
<input type="button" value="Refresh" onclick="CreateManager.refreshCache(function() { CreateManager.getAllDestinations(function(l) { listDestinations('list', l); }); })">
<table id="list"><%@ include file="header.jspf" %></table>
</body>
</html>
