/*
 * Inserts userinfo rows for the user tests through TestRows with the prefix "usrt". insertUser
 * sets loginID to subID plus "l", the names to First and Last, the role to Trader and
 * connect_to_bs to N. deleteRows deletes the rows whose subid matches the given LIKE pattern.
 */
package com.brirador.web.servlet.config;

import com.brirador.web.TestRows;

import java.sql.SQLException;

/**
 * Users of the user and password tests; every sub ID starts with "usrt_".
 */
class UsersTestData extends TestRows {

  UsersTestData() throws SQLException {
    super("usrt");
  }

  void insertUser(String subID, String compID, String password) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid, firstname, lastname, compid, usrlevel, email, password, roles, connect_to_bs)"
        + " VALUES (?, ?, 'First', 'Last', ?, '1', '', ?, 'Trader', 'N')", subID, subID + "l", compID, password);
  }

  protected void deleteRows(String like) throws SQLException {
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
  }
}
