<%@ page contentType="text/html" %>
<html>
<head><title>Unassign Destinations</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/UnassignManager.js"></script>
<script src="/aldavio/dwr/interface/UserManager.js"></script>
<script src="/aldavio/config/editusers/lists.js"></script>
<script>
function destinationName(d) { return d.name; }
function beans(names) {
  var l = [];
  for (var i = 0; i < names.length; i++) l.push({name: names[i]});
  return l;
}
function showDestinations() {
  UnassignManager.searchDestination(chosenValues("users"), function(l) { fillList("destinations", l, destinationName); });
}
function showUsers() {
  UnassignManager.searchUsersWithADestination(document.getElementById("destination").value,
      function(l) { fillList("destUsers", l); });
}
</script>
</head>
<body onload="UserManager.getAllUsers(function(l) { fillList('users', l, function(u) { return u.userID; }); })">
<h2>Unassign Destinations</h2>
<pre id="status"></pre>
<h3>By user</h3>
<table>
  <tr><th>Users</th><th>Their destinations</th></tr>
  <tr><td><select id="users" multiple size="12"></select></td>
    <td><select id="destinations" multiple size="12"></select></td></tr>
</table>
<input type="button" value="Show their destinations" onclick="showDestinations()">
<input type="button" value="Unassign the chosen destinations from the chosen users"
  onclick="UnassignManager.massUnassignDestination(chosenValues('users'), beans(chosenValues('destinations')), function(s) { showStatus(s); showDestinations(); })">
<input type="button" value="Unassign the chosen destinations from all users"
  onclick="UnassignManager.massUnassignDestinationForAllUser(beans(chosenValues('destinations')), function(s) { showStatus(s); showDestinations(); })">
<h3>By destination</h3>
Destination <input type="text" id="destination">
<input type="button" value="Show its users" onclick="showUsers()"><br>
<select id="destUsers" multiple size="12"></select><br>
<input type="button" value="Unassign it from the chosen users"
  onclick="UnassignManager.massUnassignDestinationForSelectedUser({name: document.getElementById('destination').value}, chosenValues('destUsers'), function(s) { showStatus(s); showUsers(); })">
</body>
</html>
