/*
 * Stand-in for the output of a FIX engine's command line (a list of text tables), which cannot
 * be had here.
 */
package com.cameronsystems.util.text.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableSet implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<Table> tables = new ArrayList<Table>();

  public void add(Table table) {
    tables.add(table);
  }

  /** The table at index i, or null if there is none. */
  public Table get(int i) {
    return i >= 0 && i < tables.size() ? tables.get(i) : null;
  }

  /** The text of every table, one after another. */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Table table : tables) sb.append(table);
    return sb.toString();
  }
}
