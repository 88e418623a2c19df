<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Search Destinations</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/SearchManager.js"></script>
<script src="/aldavio/config/createdestination/destination.js"></script>
<script>
function search() {
  SearchManager.searchDestination(readDestination('d.'), document.getElementById('countInQueue').checked,
      document.getElementById('countInHide').checked, function(l) { listDestinations('list', l); });
}
</script>
</head>
<body>
<h2>Search Destinations</h2>
<p>Empty fields match any value; the queue and hide flags count only when their "filter" box is ticked.</p>
<c:set var="orderDirOptions" value="NONE,IN,OUT"/>
<%@ include file="../createdestination/fields.jspf" %>
<input type="checkbox" id="countInQueue"> filter on queue in FIX engine
<input type="checkbox" id="countInHide"> filter on hide
<input type="button" value="Search" onclick="search()">
<pre id="status"></pre>
<p>Tick the destinations, change their fields if need be, then update or delete them.</p>
<input type="button" value="Update chosen" onclick="SearchManager.massUpdateDestination(chosenDestinations('list'), function(s) { showStatus(s); search(); })">
<input type="button" value="Delete chosen" onclick="if (confirm('Delete the chosen destinations?')) SearchManager.massDeleteDestination(chosenDestinations('list'), function(s) { showStatus(s); search(); })">
<table id="list"><%@ include file="../createdestination/header.jspf" %></table>
</body>
</html>
