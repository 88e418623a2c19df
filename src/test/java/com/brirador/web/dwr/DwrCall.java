package com.brirador.web.dwr;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls a DWR manager as the pages' engine.js does (plain call, one call per request) and reads
 * and writes the rows straight in the database. Test destinations, users and classpath versions
 * are named "DWRT_" + a name + a unique suffix, and close() removes them.
 */
public class DwrCall extends TestRows {

  private final TestWebApp app;

  private final List<String> elements = new ArrayList<String>();

  public DwrCall(TestWebApp app) throws SQLException {
    super("DWRT");
    this.app = app;
  }

  public String string(String value) throws UnsupportedEncodingException {
    return "string:" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
  }

  public String bool(boolean value) {
    return "boolean:" + value;
  }

  /** A bean from field, value pairs; a value is a String or a Boolean. */
  public String bean(Object... fieldValues) throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder("Object_Object:{");
    for (int i = 0; i < fieldValues.length; i += 2) {
      Object v = fieldValues[i + 1];
      String encoded = v instanceof Boolean ? bool((Boolean) v) : string((String) v);
      sb.append(i > 0 ? ", " : "").append(fieldValues[i]).append(':').append(element(encoded));
    }
    return sb.append('}').toString();
  }

  /** An array (a Java collection) of encoded values. */
  public String array(String... values) {
    StringBuilder sb = new StringBuilder("Array:[");
    for (int i = 0; i < values.length; i++) {
      sb.append(i > 0 ? "," : "").append(element(values[i]));
    }
    return sb.append(']').toString();
  }

  private String element(String encoded) {
    String name = "c0-e" + (elements.size() / 2 + 1);
    elements.add(name);
    elements.add(encoded);
    return "reference:" + name;
  }

  /** Calls script.method with encoded parameters and returns DWR's reply script. */
  public String call(String script, String method, String... params) throws IOException {
    List<String> fields = new ArrayList<String>();
    String[] head = {"callCount", "1", "page", "/aldavio/config/", "httpSessionId", String.valueOf(app.cookie("JSESSIONID")),
        "scriptSessionId", "DWRTEST", "c0-scriptName", script, "c0-methodName", method, "c0-id", "0"};
    for (String s : head) fields.add(s);
    for (int i = 0; i < params.length; i++) {
      fields.add("c0-param" + i);
      fields.add(params[i]);
    }
    fields.addAll(elements);
    fields.add("batchId");
    fields.add("0");
    elements.clear();
    return app.post("/aldavio/dwr/call/plaincall/" + script + "." + method + ".dwr", fields.toArray(new String[0]));
  }

  /** The text of a string reply (the managers separate lines by a backslash and n: two characters). */
  public static String text(String reply) {
    int start = reply.indexOf("_remoteHandleCallback('0','0',\"");
    if (start < 0) {
      throw new AssertionError("no string reply: " + reply);
    }
    String s = reply.substring(start + 31, reply.lastIndexOf("\");"));
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '\\') {
        ch = s.charAt(++i);
        if (ch == 'u') {
          ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
          i += 4;
        } else if (ch == 'n') {
          ch = '\n';
        } else if (ch == 'r') {
          ch = '\r';
        } else if (ch == 't') {
          ch = '\t';
        }
      }
      sb.append(ch);
    }
    return sb.toString();
  }

  /** The values of a bean property in a reply, in the order of the beans. */
  public static List<String> values(String reply, String property) {
    List<String> values = new ArrayList<String>();
    Matcher m = Pattern.compile("\\." + property + "=\"([^\"]*)\"").matcher(reply);
    while (m.find()) {
      values.add(m.group(1));
    }
    return values;
  }

  /** The strings of an array reply, in order. */
  public static List<String> strings(String reply) {
    List<String> values = new ArrayList<String>();
    String array = reply.substring(reply.indexOf("_remoteHandleCallback('0','0',["), reply.lastIndexOf("]);"));
    Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(array);
    while (m.find()) {
      values.add(m.group(1));
    }
    return values;
  }

  /** One column of the destination of this name, or null if there is no such destination. */
  public String column(String destName, String column) throws SQLException {
    return first("SELECT " + column + " FROM remotetable WHERE destname = ?", destName);
  }

  /** Stores a destination straight in the table. */
  public void insert(String name, String compID, String orderDir, int queue, int hide, String group) throws SQLException {
    update("INSERT INTO remotetable (destname, compid, orderdirection, queueinfixengine, hide, groupname) VALUES (?, ?, ?, ?, ?, ?)",
        name, compID, orderDir, queue, hide, group);
  }

  /** Stores a user straight in the table. */
  public void insertUser(String subID, String compID) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid, compid) VALUES (?, ?, ?)", subID, subID, compID);
  }

  protected void deleteRows(String like) throws SQLException {
    update("DELETE FROM remotetable WHERE destname LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
    update("DELETE FROM classpath_version WHERE versionid LIKE ?", like);
  }
}
