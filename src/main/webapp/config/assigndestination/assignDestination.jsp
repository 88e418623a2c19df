<%@ page contentType="text/html" %>
<html>
<head><title>Assign Destinations to Users</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/AssignManager.js"></script>
<script src="/aldavio/config/editusers/lists.js"></script>
<script>
function destName(d) { return d.destName; }
function userName(u) { return u.userName; }
function fillDestinations(l) { fillList("destinations", l, destName); }
function fillUsers(l) { fillList("users", l, userName); }
function load() {
  AssignManager.getAllRemoteCompIds(function(l) { fillList("destCompIds", l); });
  AssignManager.getAllCompIds(function(l) { fillList("userCompIds", l); });
  AssignManager.getAllDestinations(fillDestinations);
  AssignManager.getAllUsers(fillUsers);
}
function assign() {
  var dests = chosenValues("destinations"), users = chosenValues("users"), d = [], u = [];
  for (var i = 0; i < dests.length; i++) d.push({destName: dests[i]});
  for (var i = 0; i < users.length; i++) u.push({userName: users[i]});
  AssignManager.assignDestinations(d, u, showStatus);
}
</script>
</head>
<body onload="load()">
<h2>Assign Destinations to Users</h2>
<pre id="status"></pre>
<table>
  <tr><th>Destination comp IDs</th><th>Destinations</th><th>User comp IDs</th><th>Users</th></tr>
  <tr><td><select id="destCompIds" multiple size="12"></select></td>
    <td><select id="destinations" multiple size="12"></select></td>
    <td><select id="userCompIds" multiple size="12"></select></td>
    <td><select id="users" multiple size="12"></select></td></tr>
  <tr><td><input type="button" value="Filter" onclick="AssignManager.getDestinationsWithRemoteCompIds(chosenValues('destCompIds'), fillDestinations)">
      <input type="button" value="All" onclick="AssignManager.getAllDestinations(fillDestinations)"></td><td></td>
    <td><input type="button" value="Filter" onclick="AssignManager.getUsersWithCompIds(chosenValues('userCompIds'), fillUsers)">
      <input type="button" value="All" onclick="AssignManager.getAllUsers(fillUsers)"></td><td></td></tr>
</table>
<input type="button" value="Assign the chosen destinations to the chosen users" onclick="assign()">
</body>
</html>
