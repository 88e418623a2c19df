package com.brirador.web.servlet.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows of the destination console tests, made and read straight in the database; every name
 * starts with "destt_" and a unique suffix, and close() removes them.
 */
class DestinationsTestData implements AutoCloseable {

  final String suffix = Long.toString(System.nanoTime(), 36);

  private final Connection con;

  DestinationsTestData() throws SQLException {
    con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/aldavio", "aldavio", "aldavio");
  }

  /** A unique name: "destt_" + name + the suffix of this test. */
  String name(String name) {
    return "destt_" + name + "_" + suffix;
  }

  void insertDestination(String name, String compID, String translatorClass) throws SQLException {
    update("INSERT INTO remotetable (destname, compid, sendercompid, orderdirection, translatorclass) VALUES (?, ?, 'S1', 'IN', ?)",
        name, compID, translatorClass);
  }

  void insertUser(String subID) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid) VALUES (?, ?)", subID, subID);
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

  int update(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    int n = ps.executeUpdate();
    ps.close();
    return n;
  }

  @Override
  public void close() throws SQLException {
    String like = "destt\\_%\\_" + suffix;
    update("DELETE FROM user_destination WHERE userid LIKE ? OR destname LIKE ?", like, like);
    update("DELETE FROM remotetable WHERE destname LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
    con.close();
  }
}
