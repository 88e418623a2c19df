package com.brirador.web.servlet.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows of one test, made and read straight in the database; every name starts with the test
 * data's prefix and ends with a unique suffix, and close() removes them.
 */
abstract class TestRows implements AutoCloseable {

  final String suffix = Long.toString(System.nanoTime(), 36);

  private final String prefix;

  private final Connection con;

  TestRows(String prefix) throws SQLException {
    this.prefix = prefix;
    con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/aldavio", "aldavio", "aldavio");
  }

  /** A unique name: the prefix, "_", name, "_" and the suffix of this test. */
  String name(String name) {
    return prefix + "_" + name + "_" + suffix;
  }

  ResultSet query(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps.executeQuery();
  }

  /** The first column of the first row, or null. */
  String first(String sql, Object... params) throws SQLException {
    ResultSet rs = query(sql, params);
    String value = rs.next() ? rs.getString(1) : null;
    rs.getStatement().close();
    return value;
  }

  int update(String sql, Object... params) throws SQLException {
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

  /** Deletes this test's rows, whose names are LIKE the pattern given. */
  abstract void deleteRows(String like) throws SQLException;

  @Override
  public void close() throws SQLException {
    deleteRows(prefix + "\\_%\\_" + suffix);
    con.close();
  }
}
