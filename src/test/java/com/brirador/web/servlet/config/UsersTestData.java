package com.brirador.web.servlet.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Users of the user and password tests, made and read straight in the database; every sub ID
 * starts with "usrt_" and ends with a unique suffix, and close() removes them.
 */
class UsersTestData implements AutoCloseable {

  final String suffix = Long.toString(System.nanoTime(), 36);

  private final Connection con;

  UsersTestData() throws SQLException {
    con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/aldavio", "aldavio", "aldavio");
  }

  /** A unique name: "usrt_" + name + the suffix of this test. */
  String name(String name) {
    return "usrt_" + name + "_" + suffix;
  }

  void insertUser(String subID, String compID, String password) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid, firstname, lastname, compid, usrlevel, email, password, roles, connect_to_bs)"
        + " VALUES (?, ?, 'First', 'Last', ?, '1', '', ?, 'Trader', 'N')", subID, subID + "l", compID, password);
  }

  /** The first column of the first row, or null. */
  String first(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    ResultSet rs = ps.executeQuery();
    String value = rs.next() ? rs.getString(1) : null;
    ps.close();
    return value;
  }

  void update(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    ps.executeUpdate();
    ps.close();
  }

  @Override
  public void close() throws SQLException {
    update("DELETE FROM userinfo WHERE subid LIKE ?", "usrt\\_%\\_" + suffix);
    con.close();
  }
}
