package com.brirador.web.dwr.configmanager;

import com.brirador.web.TestRows;

import java.sql.SQLException;

/**
 * Test users with GUI configurations, custom columns and a destination, straight in the database.
 * Users are named "cmt_" + a letter + a unique suffix; close() removes everything they own.
 */
public class ConfigTestData extends TestRows {

  public ConfigTestData() throws SQLException {
    super("cmt");
  }

  public String user(String letter) {
    return name(letter);
  }

  public String destination() {
    return name("dest");
  }

  public void addUser(String user) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid, compid) VALUES (?, ?, 'CMCOMP')", user, user);
  }

  /** Stores a config and returns its ID. */
  public int addConfig(String user, String type, String name, String value) throws SQLException {
    return Integer.parseInt(first("INSERT INTO config (user_id, type, name, value) VALUES (?, ?, ?, convert_to(?, 'UTF8')) RETURNING config_id",
        user, type, name, value));
  }

  public void addCustomColumn(String user, long iptsdata, String name, String formula) throws SQLException {
    update("INSERT INTO customcolumn (subid, compid, iptsdata, columnname, columnno, formula, groupformula, absvalue)"
        + " VALUES (?, 'CMCOMP', ?, ?, 3, ?, 'sum', 'N')", user, iptsdata, name, formula);
  }

  /** Stores a destination assigned to the user and returns its remote ID. */
  public String addDestination(String user) throws SQLException {
    String remoteID = first("INSERT INTO remotetable (destname, subid, compid) VALUES (?, 'CMSUB', 'CMDEST') RETURNING remoteid",
        destination());
    update("INSERT INTO user_destination (userid, destname) VALUES (?, ?)", user, destination());
    return remoteID;
  }

  protected void deleteRows(String like) throws SQLException {
    update("DELETE FROM config WHERE user_id LIKE ?", like);
    update("DELETE FROM customcolumn WHERE subid LIKE ?", like);
    update("DELETE FROM remotetable WHERE destname LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
  }
}
