<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Edit Destinations</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/SearchManager.js"></script>
<script src="/aldavio/dwr/interface/EditManager.js"></script>
<script src="/aldavio/config/createdestination/destination.js"></script>
<script>
function load() {
  SearchManager.searchDestination({}, false, false, function(l) {
    listDestinations('list', l, 'Save', function(r) { EditManager.editDestination(readDestination('r' + r + '.'), showStatus); });
  });
}
</script>
</head>
<body onload="load()">
<h2>Edit Destinations</h2>
<p>Change the fields of a destination and press its Save button.</p>
<pre id="status"></pre>
<input type="button" value="Reload" onclick="load()">
<table id="list"><%@ include file="../createdestination/header.jspf" %></table>
</body>
</html>
