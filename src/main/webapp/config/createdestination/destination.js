// Reads and shows the fields of a DestinationBean on the destination pages (DWR managers).
var destinationFields = ["name", "compID", "senderCompID", "orderDir", "queueInFixEngine", "hide", "groupName",
    "subID", "exDest", "translatorClass", "onBehalf", "deliverTo", "fixAccnt"];
var destinationFlags = {queueInFixEngine: true, hide: true};

/** The bean held by the inputs whose ids are prefix + field name. */
function readDestination(prefix) {
  var bean = {};
  for (var i = 0; i < destinationFields.length; i++) {
    var f = destinationFields[i], e = document.getElementById(prefix + f);
    bean[f] = destinationFlags[f] ? e.checked : e.value;
  }
  return bean;
}

/** Shows a manager's answer; its lines are separated by a backslash and n. */
function showStatus(text) {
  document.getElementById("status").textContent = text == null ? "" : String(text).split("\\n").join("\n");
}

/**
 * Shows the destinations in the table, one row of inputs (ids "r" + row + "." + field) each,
 * with a checkbox to choose the row and, if a label is given, a button that calls action(row).
 */
function listDestinations(tableId, beans, label, action) {
  var table = document.getElementById(tableId);
  while (table.rows.length > 1) table.deleteRow(1);
  for (var r = 0; r < beans.length; r++) {
    var tr = table.insertRow(-1);
    tr.insertCell(-1).innerHTML = '<input type="checkbox" id="r' + r + '.chosen">';
    for (var i = 0; i < destinationFields.length; i++) {
      var f = destinationFields[i], input = document.createElement("input");
      input.id = "r" + r + "." + f;
      if (destinationFlags[f]) {
        input.type = "checkbox";
        input.checked = beans[r][f];
      } else {
        input.type = "text";
        input.value = beans[r][f] == null ? "" : beans[r][f];
      }
      tr.insertCell(-1).appendChild(input);
    }
    if (label) {
      var button = document.createElement("input");
      button.type = "button";
      button.value = label;
      button.onclick = (function(row) { return function() { action(row); }; })(r);
      tr.insertCell(-1).appendChild(button);
    }
  }
}

/** The beans of the table rows whose checkbox is ticked. */
function chosenDestinations(tableId) {
  var beans = [];
  for (var r = 0; r < document.getElementById(tableId).rows.length - 1; r++) {
    if (document.getElementById("r" + r + ".chosen").checked) beans.push(readDestination("r" + r + "."));
  }
  return beans;
}
