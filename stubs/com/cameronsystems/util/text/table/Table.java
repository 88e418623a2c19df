/*
 * Stand-in for a table of text returned by a FIX engine's command line, which cannot be had here.
 */
package com.cameronsystems.util.text.table;

import java.io.Serializable;

public class Table implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String[] columnNames;
  private final String[][] data;

  /** columnNames may be null for a table of plain lines. */
  public Table(String[] columnNames, String[][] data) {
    this.columnNames = columnNames;
    this.data = data;
  }

  /** The data rows, without the heading. */
  public String[][] getData() {
    return data;
  }

  /** The heading and the rows, each column padded to its widest cell. */
  public String toString() {
    int columns = columnNames == null ? 0 : columnNames.length;
    for (String[] row : data) columns = Math.max(columns, row.length);
    int[] width = new int[columns];
    if (columnNames != null) measure(columnNames, width);
    for (String[] row : data) measure(row, width);
    StringBuilder sb = new StringBuilder();
    if (columnNames != null) append(sb, columnNames, width);
    for (String[] row : data) append(sb, row, width);
    return sb.toString();
  }

  private static void measure(String[] row, int[] width) {
    for (int i = 0; i < row.length; i++) width[i] = Math.max(width[i], String.valueOf(row[i]).length());
  }

  private static void append(StringBuilder sb, String[] row, int[] width) {
    for (int i = 0; i < row.length; i++) {
      String cell = String.valueOf(row[i]);
      sb.append(cell);
      if (i < row.length - 1) {
        for (int n = cell.length(); n <= width[i]; n++) sb.append(' ');
      }
    }
    sb.append(System.getProperty("line.separator"));
  }
}
