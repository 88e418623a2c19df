package com.brirador.web.dwr.configmanager;

import com.brirador.web.dwr.DwrCall;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test users with GUI configurations, custom columns and a destination, straight in the database.
 * Users are named "cm" + a letter + a unique suffix; delete() removes everything they own.
 */
public class ConfigTestData {

  public final String suffix = Long.toString(System.nanoTime(), 36).toUpperCase();

  public String user(String letter) {
    return "cm" + letter + suffix;
  }

  public String destination() {
    return "CMT_" + suffix;
  }

  public void addUser(String user) throws SQLException {
    run("INSERT INTO userinfo (subid, loginid, compid) VALUES (?, ?, 'CMCOMP')", user, user);
  }

  /** Stores a config and returns its ID. */
  public int addConfig(String user, String type, String name, String value) throws SQLException {
    return Integer.parseInt(query("INSERT INTO config (user_id, type, name, value) VALUES (?, ?, ?, convert_to(?, 'UTF8')) RETURNING config_id",
        user, type, name, value));
  }

  public void addCustomColumn(String user, long iptsdata, String name, String formula) throws SQLException {
    run("INSERT INTO customcolumn (subid, compid, iptsdata, columnname, columnno, formula, groupformula, absvalue)"
        + " VALUES (?, 'CMCOMP', " + iptsdata + ", ?, 3, ?, 'sum', 'N')", user, name, formula);
  }

  /** Stores a destination assigned to the user and returns its remote ID. */
  public String addDestination(String user) throws SQLException {
    String remoteID = query("INSERT INTO remotetable (destname, subid, compid) VALUES (?, 'CMSUB', 'CMDEST') RETURNING remoteid",
        destination());
    run("INSERT INTO user_destination (userid, destname) VALUES (?, ?)", user, destination());
    return remoteID;
  }

  /** The first column of the first row, or null. */
  public String query(String sql, Object... params) throws SQLException {
    try (Connection con = DwrCall.db(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
  }

  public void run(String sql, Object... params) throws SQLException {
    try (Connection con = DwrCall.db(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ps.executeUpdate();
    }
  }

  public void delete() throws SQLException {
    String like = "cm_" + suffix;
    run("DELETE FROM config WHERE user_id LIKE ?", like);
    run("DELETE FROM customcolumn WHERE subid LIKE ?", like);
    run("DELETE FROM remotetable WHERE destname = ?", destination());
    run("DELETE FROM userinfo WHERE subid LIKE ?", like);
  }
}
