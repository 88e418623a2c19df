package com.aldavio.utils.db.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens direct JDBC connections through the Oracle thin driver.
 */
public class DirectDBConnectionUtil {

  private static final String DRIVER = "oracle.jdbc.OracleDriver";

  /**
   * Checks the account by opening one connection, then returns a source of fresh connections to it.
   */
  public static IDirectDBConnection getDBConnection(final ConnectionDetails details) throws SQLException {
    try {
      Class.forName(DRIVER);
    } catch (ClassNotFoundException e) {
      throw new SQLException("JDBC driver not found: " + DRIVER, e);
    }
    IDirectDBConnection connection = new IDirectDBConnection() {
      public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(details.getUrl(), details.getUser(), details.getPassword());
      }
    };
    connection.getConnection().close();
    return connection;
  }
}
