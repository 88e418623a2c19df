<%@ page contentType="text/html" %>
<html>
<head><title>Classpath Versions</title>
<script src="/aldavio/dwr/engine.js"></script>
<script src="/aldavio/dwr/interface/CreateCPManager.js"></script>
<script src="/aldavio/dwr/interface/UserManager.js"></script>
<script src="/aldavio/config/editusers/lists.js"></script>
<script>
function versionId() { return document.getElementById("versionId").value; }
function loadVersions() { CreateCPManager.getAllVersions(function(l) { fillList("versions", l); }); }
function show() {
  CreateCPManager.getDataByVersion(chosenValues("versions")[0], function(b) {
    document.getElementById("versionId").value = b.versionId == null ? "" : b.versionId;
    document.getElementById("classPathData").value = b.classPathData == null ? "" : b.classPathData;
  });
}
function save() {
  var bean = {versionId: versionId(), classPathData: document.getElementById("classPathData").value};
  CreateCPManager.saveVersion(bean, function(s) { showStatus(s); loadVersions(); });
}
</script>
</head>
<body onload="loadVersions(); UserManager.getAllUsers(function(l) { fillList('users', l, function(u) { return u.userID; }); })">
<h2>Classpath Versions</h2>
<pre id="status"></pre>
<table>
  <tr><th>Versions</th><th>Version</th><th>Users</th></tr>
  <tr><td><select id="versions" size="12" onchange="show()"></select></td>
    <td><input type="text" id="versionId"><br><textarea id="classPathData" rows="12" cols="60"></textarea></td>
    <td><select id="users" multiple size="12"></select></td></tr>
</table>
<input type="button" value="Save" onclick="save()">
<input type="button" value="Delete" onclick="CreateCPManager.deleteVersion(versionId(), function(s) { showStatus(s); loadVersions(); })">
<input type="button" value="Assign to the chosen users" onclick="CreateCPManager.assignVersion(chosenValues('users'), versionId(), showStatus)">
</body>
</html>
