// Lists of the DWR manager pages: fills a select with values and reads the chosen ones.

/** Fills the select with one option per value; label(value) gives its text, if given. */
function fillList(id, values, label) {
  var select = document.getElementById(id);
  select.options.length = 0;
  for (var i = 0; i < values.length; i++) {
    var v = values[i];
    select.options[select.options.length] = new Option(label ? label(v) : v, label ? label(v) : v);
  }
}

/** The values of the chosen options. */
function chosenValues(id) {
  var values = [], options = document.getElementById(id).options;
  for (var i = 0; i < options.length; i++) {
    if (options[i].selected) values.push(options[i].value);
  }
  return values;
}

/** Shows a manager's answer; its lines are separated by a backslash and n. */
function showStatus(text) {
  document.getElementById("status").textContent = text == null ? "" : String(text).split("\\n").join("\n");
}
