package com.brirador.web.servlet.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Rows of the properties tests, made and read straight in the database; every name starts
 * with "props_" and a unique suffix, and close() removes them.
 */
class PropertiesTestData implements AutoCloseable {

  final String suffix = Long.toString(System.nanoTime(), 36);

  private final Connection con;

  PropertiesTestData() throws SQLException {
    con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/aldavio", "aldavio", "aldavio");
  }

  /** A unique name: "props_" + name + the suffix of this test. */
  String name(String name) {
    return "props_" + name + "_" + suffix;
  }

  /** Stores a set with key, value, key, value... and returns its config ID. */
  int insertSet(String description, String application, String... keyValues) throws SQLException {
    ResultSet rs = query("INSERT INTO properties_set (description, application) VALUES (?, ?) RETURNING config_id", description, application);
    rs.next();
    int id = rs.getInt(1);
    for (int i = 0; i < keyValues.length; i += 2) {
      update("INSERT INTO property_value (config_id, key, value) VALUES (?, ?, ?)", id, keyValues[i], keyValues[i + 1]);
    }
    return id;
  }

  /** The values of a set. */
  Properties values(int configID) throws SQLException {
    Properties props = new Properties();
    ResultSet rs = query("SELECT key, value FROM property_value WHERE config_id = ?", configID);
    while (rs.next()) {
      props.setProperty(rs.getString(1), rs.getString(2));
    }
    return props;
  }

  /** The first column of the first row, or null. */
  String first(String sql, Object... params) throws SQLException {
    ResultSet rs = query(sql, params);
    return rs.next() ? rs.getString(1) : null;
  }

  void insertUser(String subID, Integer configID) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid, properties_config_id) VALUES (?, ?, ?)", subID, subID, configID);
  }

  ResultSet query(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps.executeQuery();
  }

  void update(String sql, Object... params) throws SQLException {
    PreparedStatement ps = con.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    ps.executeUpdate();
    ps.close();
  }

  public void close() throws SQLException {
    String like = "props\\_%\\_" + suffix;
    update("DELETE FROM config WHERE user_id LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
    update("DELETE FROM properties_set WHERE description ILIKE ?", like);
    con.close();
  }
}
