/*
 * Test rows for the destination tests under the prefix destt: inserts destinations and users, and
 * deleteRows clears user_destination, remotetable and userinfo rows whose user or destination
 * column matches the given LIKE pattern.
 */
package com.brirador.web.servlet.config;

import com.brirador.web.TestRows;

import java.sql.SQLException;

/**
 * Rows of the destination console tests; every name starts with "destt_".
 */
class DestinationsTestData extends TestRows {

  DestinationsTestData() throws SQLException {
    super("destt");
  }

  void insertDestination(String name, String compID, String translatorClass) throws SQLException {
    // Sender comp ID S1 and direction IN are fixed; translatorClass may be null.
    update("INSERT INTO remotetable (destname, compid, sendercompid, orderdirection, translatorclass) VALUES (?, ?, 'S1', 'IN', ?)",
        name, compID, translatorClass);
  }

  void insertUser(String subID) throws SQLException {
    update("INSERT INTO userinfo (subid, loginid) VALUES (?, ?)", subID, subID);
  }

  protected void deleteRows(String like) throws SQLException {
    update("DELETE FROM user_destination WHERE userid LIKE ? OR destname LIKE ?", like, like);
    update("DELETE FROM remotetable WHERE destname LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
  }
}
