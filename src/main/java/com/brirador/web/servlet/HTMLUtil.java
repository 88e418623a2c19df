/*
 * Writes HTML fragments straight to a PrintWriter, one println per fragment. A page is built by
 * calling openHTML, then the form, table and field methods, then the matching close methods in
 * that order; nothing checks that tags are balanced. Text, labels, names and values pass through
 * esc before output, while the tags themselves are written as given.
 */
package com.brirador.web.servlet;

import java.io.PrintWriter;

/**
 * Writes the plain HTML fragments of the pages that servlets build themselves.
 */
public class HTMLUtil {

  private HTMLUtil() {
  }

  /** Escapes text for an HTML body or attribute; null gives "". */
  private static String esc(String s) {
    if (s == null) return "";
    // The input length is only the starting capacity; each escape grows the builder as needed.
    StringBuilder sb = new StringBuilder(s.length());
    // Maps four characters and copies every other one as it is, for example a<b&"c" becomes
    // a&lt;b&amp;&quot;c&quot;. A single quote is not escaped, which is why every attribute here
    // is written in double quotes.
    for (char c : s.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static void openHTML(PrintWriter out) {
    out.println("<html><head><title>Aldavio Configuration</title></head><body>");
  }

  public static void closeHTML(PrintWriter out) {
    out.println("</body></html>");
  }

  public static void openForm(String method, String action, PrintWriter out) {
    out.println("<form method=\"" + esc(method) + "\" action=\"" + esc(action) + "\">");
  }

  public static void openMultipartForm(String method, String action, PrintWriter out) {
    out.println("<form method=\"" + esc(method) + "\" action=\"" + esc(action) + "\" enctype=\"multipart/form-data\">");
  }

  public static void closeForm(PrintWriter out) {
    out.println("</form>");
  }

  public static void createHidden(String name, String value, PrintWriter out) {
    out.println("<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">");
  }

  public static void openTable(PrintWriter out) {
    out.println("<table>");
  }

  public static void closeTable(PrintWriter out) {
    out.println("</table>");
  }

  public static void openUnorderedList(PrintWriter out) {
    out.println("<ul>");
  }

  public static void addListItem(String item, PrintWriter out) {
    out.println("<li>" + esc(item) + "</li>");
  }

  public static void closeUnorderedList(PrintWriter out) {
    out.println("</ul>");
  }

  public static void hr(PrintWriter out) {
    out.println("<hr>");
  }

  public static void createMessage(String message, PrintWriter out) {
    createMessage(message, false, out);
  }

  public static void createMessage(String message, boolean bold, PrintWriter out) {
    // With bold the message is wrapped in b inside the paragraph; otherwise it is a plain
    // paragraph.
    out.println(bold ? "<p><b>" + esc(message) + "</b></p>" : "<p>" + esc(message) + "</p>");
  }

  /** Writes an error row; nothing when there is no error. */
  public static void createError(String error, PrintWriter out) {
    if (error == null) return;
    // The cell spans two columns so it sits above the label and input cells of the row that
    // createField writes next.
    out.println("<tr><td colspan=\"2\"><font color=\"red\">" + esc(error) + "</font></td></tr>");
  }

  /** Writes the exception and its stack trace; nothing for null. */
  public static void createException(Throwable t, PrintWriter out) {
    if (t == null) return;
    out.println("<pre>");
    // Builds the shape of a printed stack trace: the throwable's toString, then one tab-indented
    // "at" line per frame. Causes are not included.
    StringBuilder sb = new StringBuilder(t.toString());
    for (StackTraceElement e : t.getStackTrace()) {
      sb.append("\n\tat ").append(e);
    }
    // Escaped as one block inside pre, so the line breaks and tabs show as written.
    out.println(esc(sb.toString()));
    out.println("</pre>");
  }

  private static void createField(String error, String label, String type, String name, String value, PrintWriter out) {
    // Any error row comes first, directly above the field it belongs to.
    createError(error, out);
    // The type is not escaped; the public methods pass only the fixed values text, password or
    // file.
    out.println("<tr><td>" + esc(label) + "</td><td><input type=\"" + type + "\" name=\"" + esc(name)
        + "\" value=\"" + esc(value) + "\"></td></tr>");
  }

  public static void createTextField(String error, String label, String name, String value, PrintWriter out) {
    createField(error, label, "text", name, value, out);
  }

  public static void createPasswordField(String error, String label, String name, String value, PrintWriter out) {
    createField(error, label, "password", name, value, out);
  }

  /**
   * Same as the overload above but never writes an error row.
   */
  public static void createPasswordField(String label, String name, String value, PrintWriter out) {
    createField(null, label, "password", name, value, out);
  }

  public static void createFileField(String label, String name, String value, PrintWriter out) {
    createField(null, label, "file", name, value, out);
  }

  public static void createComboBox(String[] labels, String[] values, String caption, String name, String selectedValue, PrintWriter out) {
    out.println("<tr><td>" + esc(caption) + "</td><td><select name=\"" + esc(name) + "\">");
    for (int i = 0; i < values.length; i++) {
      // Marks each option whose value equals selectedValue; a null selectedValue marks none.
      // labels needs at least as many entries as values, or the loop throws
      // ArrayIndexOutOfBoundsException.
      String selected = values[i].equals(selectedValue) ? " selected" : "";
      out.println("<option value=\"" + esc(values[i]) + "\"" + selected + ">" + esc(labels[i]) + "</option>");
    }
    out.println("</select></td></tr>");
  }

  /** A submit button whose parameter name is <code>name</code> and whose value is its label. */
  public static void createSubmit(String label, String name, PrintWriter out) {
    out.println("<input type=\"submit\" name=\"" + esc(name) + "\" value=\"" + esc(label) + "\">");
  }
}
