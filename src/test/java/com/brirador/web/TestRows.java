package com.brirador.web;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' one way into the database: a connection of its own, queries and updates with their
 * values bound as parameters, and the rows of one test. Every name of those rows starts with the
 * test data's prefix and ends with a unique suffix, and close() removes them through deleteRows;
 * it also puts back the rows that keep() was given.
 */
public class TestRows implements AutoCloseable {

  public final String suffix = Long.toString(System.nanoTime(), 36).toUpperCase();

  private final String prefix;

  private final Connection con;

  /** Of each keep(): the table, the condition, its values and the copy of its rows. */
  private final List<Object[]> kept = new ArrayList<Object[]>();

  public TestRows(String prefix) throws SQLException {
    this.prefix = prefix;
    con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/aldavio", "aldavio", "aldavio");
  }

  /** A unique name: the prefix, "_", name, "_" and the suffix of this test. */
  public String name(String name) {
    return prefix + "_" + name + "_" + suffix;
  }

  public ResultSet query(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps.executeQuery();
  }

  /** The first column of the first row, or null. */
  public String first(String sql, Object... params) throws SQLException {
    List<String> values = list(sql, params);
    return values.isEmpty() ? null : values.get(0);
  }

  /** The first column of each row. */
  public List<String> list(String sql, Object... params) throws SQLException {
    ResultSet rs = query(sql, params);
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(1));
    }
    rs.getStatement().close();
    return values;
  }

  public int update(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      return ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /** Keeps the rows of a table that the condition picks as they are now: close() puts them back. */
  public void keep(String table, String where, Object... params) throws SQLException {
    String copy = "kept" + kept.size();
    update("CREATE TEMP TABLE " + copy + " (LIKE " + table + ")");
    update("INSERT INTO " + copy + " SELECT * FROM " + table + " WHERE " + where, params);
    kept.add(new Object[] {table, where, params, copy});
  }

  /** Deletes this test's rows, whose names are LIKE the pattern given; the test data's own tables. */
  protected void deleteRows(String like) throws SQLException {
  }

  @Override
  public void close() throws SQLException {
    deleteRows(prefix + "\\_%\\_" + suffix);
    for (int i = kept.size() - 1; i >= 0; i--) {
      Object[] k = kept.get(i);
      update("DELETE FROM " + k[0] + " WHERE " + k[1], (Object[]) k[2]);
      update("INSERT INTO " + k[0] + " SELECT * FROM " + k[3]);
    }
    con.close();
  }
}
