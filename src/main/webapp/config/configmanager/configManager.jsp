<%@ page contentType="text/html" %>
<html>
<head><title>Config Manager (users' GUI configurations)</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/ConfigManager.js"></script>
<script>
var lists = {};
function text(s) { return String(s).split('\\n').join('\n'); }
function showStatus(s) { document.getElementById('status').textContent = text(s); }
function source() { return document.getElementById('source').value; }
function targets() {
  var users = [];
  var parts = document.getElementById('targets').value.split(',');
  for (var i = 0; i < parts.length; i++) { if (parts[i].replace(/\s/g, '') != '') users.push(parts[i].replace(/\s/g, '')); }
  return users;
}
function show(kind, items, label) {
  lists[kind] = items;
  var div = document.getElementById(kind);
  div.innerHTML = '';
  for (var i = 0; i < items.length; i++) {
    var l = document.createElement('label');
    var box = document.createElement('input');
    box.type = 'checkbox';
    box.name = kind;
    box.value = i;
    l.appendChild(box);
    l.appendChild(document.createTextNode(' ' + label(items[i])));
    div.appendChild(l);
    div.appendChild(document.createElement('br'));
  }
}
function chosen(kind) {
  var result = [];
  var boxes = document.getElementsByName(kind);
  for (var i = 0; i < boxes.length; i++) { if (boxes[i].checked) result.push(lists[kind][boxes[i].value]); }
  return result;
}
function configLabel(c) { return c.type + ' ' + c.name + ' (' + c.id + ')'; }
function list() {
  var u = source();
  ConfigManager.getViewWithUser(u, function(l) { show('views', l, configLabel); });
  ConfigManager.getLayoutWithUser(u, function(l) { show('layouts', l, configLabel); });
  ConfigManager.getProfileWithUser(u, function(l) { show('profiles', l, configLabel); });
  ConfigManager.getCustomColumnsWithUser(u, function(l) { show('customColumns', l, function(c) { return c.blottername + ' ' + c.columnname; }); });
  ConfigManager.getDestinationWithUser(u, function(l) { show('destinations', l, function(d) { return d.destinationName; }); });
}
function configs() { return chosen('views').concat(chosen('layouts'), chosen('profiles')); }
function details(o) {
  var s = '';
  for (var k in o) { if (o[k] != null && typeof o[k] != 'function') s += k + ': ' + o[k] + '\n'; }
  return s;
}
function customColumnDetails() {
  var c = chosen('customColumns')[0];
  if (c) ConfigManager.getCustomColumnDetails(null, c.subid, c.iptsdata, c.columnname, function(b) { showStatus(details(b) + details(b.detail)); });
}
function destinationDetails() {
  var d = chosen('destinations')[0];
  if (d) ConfigManager.getDestinationDetails(d.remoteID, d.destinationName, function(b) { showStatus(details(b) + details(b.detail)); });
}
function loggedIn() {
  ConfigManager.isUserLoggedIn(targets(), function(b) { showStatus(b ? 'A chosen user is logged in.' : 'No chosen user is logged in.'); });
}
</script>
</head>
<body>
<h2>Config Manager</h2>
User <input id="source"> <input type="button" value="List" onclick="list()">
<table border="1">
  <tr><th>Views</th><th>Layouts</th><th>Profiles</th><th>Custom columns</th><th>Destinations</th></tr>
  <tr valign="top"><td id="views"></td><td id="layouts"></td><td id="profiles"></td><td id="customColumns"></td><td id="destinations"></td></tr>
</table>
<p>
  <input type="button" value="Custom column details" onclick="customColumnDetails()">
  <input type="button" value="Destination details" onclick="destinationDetails()">
  <input type="button" value="Delete chosen configs from the user" onclick="ConfigManager.deleteConfigs([source()], configs(), showStatus)">
  <input type="button" value="Delete chosen custom columns" onclick="ConfigManager.deleteCustomColumns(chosen('customColumns'), showStatus)">
</p>
<p>
  Target users (comma-separated) <input id="targets" size="40">
  <input type="button" value="Logged in?" onclick="loggedIn()">
  <input type="button" value="Duplicate chosen configs to them" onclick="ConfigManager.duplicateConfigs(targets(), configs(), showStatus)">
  <input type="button" value="Duplicate chosen custom columns to them" onclick="ConfigManager.duplicateCustomColumns(targets(), chosen('customColumns'), showStatus)">
</p>
<pre id="status"></pre>
</body>
</html>
